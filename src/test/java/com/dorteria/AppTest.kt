/*
 * Robolectric tests of the app's start. They check that the application restores saved cookies and
 * registers its component, and that MainActivity fetches the site address from SiteStub's server.
 * They also cover retries after failed fetches and an address that arrives after the activity
 * stopped. tearDown shuts the server down and restores MAIN_URL, because tests change that shared
 * static.
 */
package com.dorteria

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.dorteria.activity.MainActivity
import com.dorteria.fragment.WebViewComponent
import com.dorteria.webHelper.CookiePool
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import studio.cyrono.framework666.RuntimeBuildConfig
import studio.cyrono.framework666.componentX.ComponentXMap
import stubs.SiteStub
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The address the server answers with; MAIN_URL and DOMAIN are expected to be derived from it.
     */
    private val stub = SiteStub("https://app-site.example/m/")

    @After
    fun tearDown() {
        stub.shutdown()
        MyApplication.MAIN_URL = "https://app-site.example/"
    }

    @Test
    fun appStartRestoresSavedCookiesAndRegistersTheWebComponent() {
        val application = RuntimeEnvironment.getApplication() as MyApplication
        // commit writes synchronously, so onCreate below finds the saved string. The string splits
        // into the two pairs that the map assertion expects.
        application.getSharedPreferences("web", Context.MODE_PRIVATE).edit().putString("cookie", "sid=1; theme=dark").commit()
        CookiePool.clear()
        // onCreate is called again by hand so that it runs after the preference is saved and the
        // pool is cleared.
        application.onCreate()
        assertEquals(mapOf("sid" to "1", "theme" to "dark"), CookiePool.toMap())
        assertEquals(BuildConfig.APPLICATION_ID, RuntimeBuildConfig.APPLICATION_ID)
        assertTrue(ComponentXMap.go(WebViewComponent.tag) is WebViewComponent)
    }

    @Test
    fun mainScreenTakesTheFetchedAddressAndShowsTheWebComponent() {
        stub.start()
        val activity = startMainActivity().get()
        assertEquals("https://app-site.example/m/", MyApplication.MAIN_URL)
        assertEquals("app-site.example", MyApplication.DOMAIN)
        // takeRequest returns the first request the server received, here the address fetch.
        assertEquals("/app/address", stub.server.takeRequest().path)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is WebViewComponent)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.overlay).visibility)
        assertEquals(ResourcesCompat.getColor(activity.resources, R.color.colorPrimary, activity.theme), activity.window.statusBarColor)
    }

    @Test
    fun failedFetchKeepsTheOverlayAndATapTriesAgain() {
        // The server has not been started, so the address fetch cannot reach it and fails.
        val activity = startMainActivity().get()
        val overlay = activity.findViewById<View>(R.id.overlay)
        assertEquals("地址获取失败", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer))

        stub.start()
        // With the server up but answering 503, the fetch still fails and MAIN_URL keeps its
        // earlier value.
        stub.failure = MockResponse().setResponseCode(503).setBody("<html>busy</html>")
        ShadowToast.reset()
        overlay.performClick()
        awaitAddress(activity)
        assertEquals("地址获取失败", ShadowToast.getTextOfLatestToast())
        assertEquals("https://app-site.example/", MyApplication.MAIN_URL)
        assertEquals(View.VISIBLE, overlay.visibility)

        stub.failure = null
        // While isGetDomain is true, a tap starts no fetch, so the count stays at the single 503
        // request.
        activity.isGetDomain = true
        overlay.performClick()
        assertEquals(1, stub.server.requestCount)

        activity.isGetDomain = false
        overlay.performClick()
        awaitAddress(activity)
        // The second request succeeds, and the overlay is hidden.
        assertEquals(2, stub.server.requestCount)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun anAddressThatComesAfterTheScreenStoppedStillShowsTheWebComponent() {
        stub.start()
        val dispatcher = stub.server.dispatcher
        val stopped = CountDownLatch(1)
        // This dispatcher holds every request until the latch opens, so the address arrives only
        // after the activity has saved its state and stopped.
        stub.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = stopped.await().let { dispatcher.dispatch(request) }
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause().saveInstanceState(Bundle()).stop()
        stopped.countDown()
        awaitAddress(controller.get())
        controller.restart().resume()
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) is WebViewComponent)
    }
}
