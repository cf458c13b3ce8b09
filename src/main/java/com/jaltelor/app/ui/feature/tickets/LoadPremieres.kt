package com.jaltelor.app.ui.feature.tickets

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.TitleDetail

/** Premieres list; any failure yields an empty list. */
suspend fun loadPremieres(container: AppContainer): List<TitleDetail> =
    runCatching { container.premieresApi.list() }.getOrElse { emptyList() }
