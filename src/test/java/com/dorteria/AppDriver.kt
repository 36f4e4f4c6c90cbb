package com.dorteria

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.dorteria.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts MainActivity as the launcher does and lets its address fetch and the overlay's fade run.
 */
fun startMainActivity(): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    awaitAddress(controller.get())
    return controller
}

/**
 * Waits until the address fetch has ended, then runs what it posted to the main thread and the
 * overlay's fade.
 */
fun awaitAddress(activity: MainActivity) {
    while (activity.isGetDomain) {
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/**
 * A request as the web view hands it to its client.
 */
fun webRequest(url: String, method: String = "GET", headers: Map<String, String> = mapOf()) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = method
    override fun getRequestHeaders() = headers
}
