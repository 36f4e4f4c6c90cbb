package com.dorteria.webHelper

import android.content.SharedPreferences

import java.util.HashMap

import studio.cyrono.framework666.debug

object CookiePool : HashMap<String, String>() {
    const val SAVE_KEY = "cookie"


    // The bridge, the request threads and the main thread all use the pool, so writes and reads
    // of the whole pool hold its lock.
    @Synchronized
    fun addCookie(cookieString: String) {

        if (!cookieString.contains("=")) {
            return
        }

        val index = cookieString.indexOf("=")
        val key = cookieString.substring(0, index)
        val value = cookieString.subSequence(index + 1, cookieString.length)
        // only the part before ';' is kept as the cookie value
        put(
            key, if (value.contains(";")) {
                value.subSequence(0, value.indexOf(";"))
            } else {
                value
            }.toString()
        )
    }

    fun save(editor: SharedPreferences.Editor) {
        editor.putString(SAVE_KEY, this.toString())
        editor.commit()
        debug("cookie saved")
    }

    @Synchronized
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        entries.forEach {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("; ")
            }
            stringBuilder.append(it.key)
            stringBuilder.append("=")
            stringBuilder.append(it.value)
        }
        return stringBuilder.toString()
    }
}
