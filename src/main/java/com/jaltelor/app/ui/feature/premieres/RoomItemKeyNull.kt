/*
 * Supplies a key function that gives every chat message a null key.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.ChatMessage

internal object RoomItemKeyNull : (ChatMessage) -> Any? {
  override fun invoke(msg: ChatMessage): Any? = null
}
