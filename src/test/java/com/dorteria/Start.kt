package com.dorteria

import android.view.View
import android.webkit.WebView
import com.dorteria.fragment.WebViewComponent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.SiteStub

/**
 * The app's start, run by the README's start command alone (mvn test -Dtest=Start): Robolectric
 * creates MyApplication and MainActivity against the stand-in servers, and this prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val stub = SiteStub().start()
        try {
            val activity = startMainActivity().get()
            val component = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            val visibility = when (activity.findViewById<View>(R.id.overlay).visibility) {
                View.GONE -> "GONE"
                View.VISIBLE -> "VISIBLE"
                else -> "INVISIBLE"
            }
            println("overlay: $visibility")
            println("component in fragmentContainer: ${component?.javaClass?.simpleName}")
            println("web view loaded: ${(component as? WebViewComponent)?.view?.findViewById<WebView>(R.id.webView)?.let { shadowOf(it).lastLoadedUrl }}")
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        } finally {
            stub.shutdown()
        }
    }
}
