package com.jaldetor

import org.json.JSONObject

/** A chat line plus its (optional) command payload. */
data class ChatItem(val msg: JSONObject) {
    /**
     * A JSON null command counts as absent, so the item renders as a plain bubble.
     */
    val isCommand: Boolean get() = msg.has("command") && !msg.isNull("command")
    val command: JSONObject? get() = msg.optJSONObject("command")
}
