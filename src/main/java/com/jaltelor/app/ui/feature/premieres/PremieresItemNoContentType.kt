/*
 * Gives every title the same null content type.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.TitleDetail

internal object PremieresItemNoContentType : (TitleDetail) -> Any? {
  override fun invoke(item: TitleDetail): Any? = null
}
