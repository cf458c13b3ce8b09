/*
 * Draws the chat message at a given list index as a ChatRow; the index must lie within items.
 */
package com.jaltelor.app.ui.feature.premieres

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jaltelor.app.core.network.dto.ChatMessage

internal class RoomItemContent(
  private val items: List<ChatMessage>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val msg = items[index]
    ChatRow(message = msg)
  }
}
