/*
 * Gives each index the key that the key function returns for its title.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.TitleSummary

class PosterRowKey(
  private val key: ((Any?) -> Any?),
  private val items: List<TitleSummary>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
