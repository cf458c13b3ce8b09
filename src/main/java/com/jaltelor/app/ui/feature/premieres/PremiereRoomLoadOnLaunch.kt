/*
 * Forwards the title id and the room, error and loading states unchanged to loadRoom, so a
 * launch-time caller uses the same loading path.
 */
package com.jaltelor.app.ui.feature.premieres

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.PremiereRoom

internal suspend fun loadRoomOnLaunch(
  container: AppContainer,
  titleId: String,
  room: MutableState<PremiereRoom?>,
  roomError: MutableState<String?>,
  loading: MutableState<Boolean>,
) {
  loadRoom(container, titleId, room, roomError, loading)
}
