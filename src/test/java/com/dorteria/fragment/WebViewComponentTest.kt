/*
 * Tests WebViewComponent inside a started MainActivity: the web view's settings and clients,
 * pull-to-refresh, back presses through the page history, the spinner and cookie saving around
 * page loads, and the declined file chooser. The lazy properties start the activity on first use,
 * after setUp has started the server, so the address fetch reaches it.
 */
package com.dorteria.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorteria.MyApplication
import com.dorteria.R
import com.dorteria.startMainActivity
import com.dorteria.webHelper.CookiePool
import com.dorteria.webHelper.JavaScriptBridge
import com.dorteria.webHelper.MyWebChromeClient
import com.dorteria.webHelper.MyWebViewClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.SiteStub

@RunWith(RobolectricTestRunner::class)
class WebViewComponentTest {
    private val stub = SiteStub()
    private val controller by lazy { startMainActivity() }
    private val webView by lazy { controller.get().findViewById<WebView>(R.id.webView) }
    private val swipeRefreshLayout by lazy { controller.get().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) }

    @Before
    fun setUp() {
        stub.start()
    }

    @After
    fun tearDown() {
        stub.shutdown()
    }

    @Test
    fun webViewIsSetUpAndLoadsTheSite() {
        val shadow = shadowOf(webView)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadow.webViewClient is MyWebViewClient)
        assertTrue(shadow.webChromeClient is MyWebChromeClient)
        assertTrue(shadow.getJavascriptInterface("acgke") is JavaScriptBridge)
        assertEquals(MyApplication.MAIN_URL, shadow.lastLoadedUrl)

        // SwipeRefreshLayout has no getter for its refresh listener, so the listener is read from
        // the private mListener field by reflection. Calling it acts as a pull gesture.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        assertEquals(1, shadow.reloadInvocations)
    }

    @Test
    fun backGoesBackInThePageHistoryThenLeaves() {
        val activity = controller.get()
        // Two history entries let the first back press go back in the web view. The second press
        // has nothing to go back to, so it reaches the normal back press and finishes the
        // activity.
        shadowOf(webView).pushEntryToHistory(MyApplication.MAIN_URL)
        shadowOf(webView).pushEntryToHistory(MyApplication.MAIN_URL + "page")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageLoadTogglesTheSpinnerAndSavesCookies() {
        val preferences = controller.get().getSharedPreferences("web", Context.MODE_PRIVATE)
        CookiePool.clear()
        CookiePool.addCookie("sid=1")
        // Reset first, so that the true seen after onPageStarted can only come from the client.
        swipeRefreshLayout.isRefreshing = false
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, MyApplication.MAIN_URL, null)
        assertTrue(swipeRefreshLayout.isRefreshing)
        client.onPageFinished(webView, MyApplication.MAIN_URL)
        assertFalse(swipeRefreshLayout.isRefreshing)
        // onPageFinished saved the pool's string under the cookie preference.
        assertEquals("sid=1", preferences.getString("cookie", null))

        CookiePool.addCookie("theme=dark")
        // theme=dark was added after the last page load. Running the screen to destroyed must save
        // the whole pool again.
        controller.pause().stop().destroy()
        assertEquals(CookiePool.toString(), preferences.getString("cookie", null))
    }

    @Test
    fun fileUploadIsOff() {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // The activity declines the request: the call answers false and shows the toast asserted
        // below.
        val chosen = shadowOf(webView).webChromeClient.onShowFileChooser(webView, { _: Array<Uri>? -> }, params)
        assertFalse(chosen)
        assertEquals("上传文件功能已关闭", ShadowToast.getTextOfLatestToast())
    }
}
