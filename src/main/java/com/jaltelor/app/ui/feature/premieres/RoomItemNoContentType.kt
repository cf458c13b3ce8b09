/*
 * Gives every chat message the same null content type.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.ChatMessage

internal object RoomItemNoContentType : (ChatMessage) -> Any? {
  override fun invoke(msg: ChatMessage): Any? = null
}
