/*
 * Adapts a per-message key function to an index-based one; an index outside items throws.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.ChatMessage

internal class RoomItemKey(
  private val key: (ChatMessage) -> Any?,
  private val items: List<ChatMessage>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
