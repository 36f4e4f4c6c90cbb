/*
 * Receives form posts from page script. It feeds the page's cookie string into CookiePool and
 * stores the encoded post in PostDataPool under its target url.
 */
package com.dorteria.webHelper

import android.content.Context
import android.webkit.JavascriptInterface

import com.dorteria.webHelper.request.UrlEncodePostRequestData

import studio.cyrono.framework666.debug

class JavaScriptBridge(val context: Context) {

    @JavascriptInterface
    fun doFormPost(windowLocation: String, cookies: String?, url: String, data: String) {
        val urlEncodePostRequestData = UrlEncodePostRequestData(cookies, windowLocation, data)

        debug("cookie from page:" + if (cookies.isNullOrBlank()) "none" else "present")

        if (cookies != null && !cookies.isBlank()) {
            // Splitting on spaces yields pieces like "a=1;". addCookie stores "a" as "1" and
            // ignores pieces without "=".
            cookies.split(" ").forEach {
                CookiePool.addCookie(it)
            }
        }

        PostDataPool.put(url, urlEncodePostRequestData)
    }

}
