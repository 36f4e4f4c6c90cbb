/*
 * Sets up the process at startup: starts Bugly, copies BuildConfig values into the framework's
 * RuntimeBuildConfig, registers WebViewComponent with ComponentXMap, and restores saved cookies
 * into CookiePool before any screen is shown.
 */
package com.dorteria

import android.content.Context
import com.dorteria.fragment.WebViewComponent
import com.dorteria.webHelper.CookiePool
import com.tencent.bugly.Bugly
import studio.cyrono.framework666.ApplicationX
import studio.cyrono.framework666.RuntimeBuildConfig
import studio.cyrono.framework666.componentX.ComponentXMap

class MyApplication : ApplicationX() {
    companion object{
        var DOMAIN="app-site.example"
        var MAIN_URL = "https://${DOMAIN}/"
        const val IMAGE_URL = "https://static.media-cdn.example"
        const val IMAGE_URL2 = "https://i.loli.net"
        /**
         * Built once, when the companion is first used, so it keeps the MAIN_URL of that moment;
         * later assignments to MAIN_URL leave this list unchanged.
         */
        val MY_URL_PREFIX= arrayListOf(MAIN_URL, IMAGE_URL, IMAGE_URL2)
    }
    override fun onCreate() {
        super.onCreate()
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
        RuntimeBuildConfig.DEBUG=BuildConfig.DEBUG
        RuntimeBuildConfig.APPLICATION_ID=BuildConfig.APPLICATION_ID
        RuntimeBuildConfig.BUILD_TYPE=BuildConfig.BUILD_TYPE
        RuntimeBuildConfig.FLAVOR=BuildConfig.FLAVOR
        RuntimeBuildConfig.VERSION_CODE=BuildConfig.VERSION_CODE
        RuntimeBuildConfig.VERSION_NAME=BuildConfig.VERSION_NAME
        markComponents()
        // Reads the "web" file that MainActivity.onDestroy writes; the stored string is split on
        // "; " and each piece goes to CookiePool.addCookie, while a missing key restores nothing.
        getSharedPreferences("web", Context.MODE_PRIVATE).apply {
            val cookie = getString(CookiePool.SAVE_KEY, null)
            if (cookie != null) {
                cookie.split("; ").forEach { CookiePool.addCookie(it) }
            }
        }
    }
    private fun markComponents() {
        ComponentXMap.mark(WebViewComponent)
    }
}
