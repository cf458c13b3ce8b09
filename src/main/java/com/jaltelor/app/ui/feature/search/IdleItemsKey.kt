/*
 * Maps a grid index to the key the key function gives that item.
 */
package com.jaltelor.app.ui.feature.search

internal class IdleItemsKey(
  private val key: (Any?) -> Any,
  private val items: List<*>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
