/*
 * Turns a per-message content-type function into an index-based one by reading items at that
 * index.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.ChatMessage

internal class RoomItemContentType(
  private val contentType: (ChatMessage) -> Any?,
  private val items: List<ChatMessage>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
