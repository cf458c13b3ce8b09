/*
 * Supplies a key function that gives every title a null key.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.TitleDetail

internal object PremieresItemKeyNull : (TitleDetail) -> Any? {
  override fun invoke(item: TitleDetail): Any? = null
}
