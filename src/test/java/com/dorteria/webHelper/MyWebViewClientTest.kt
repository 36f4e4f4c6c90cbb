/*
 * Tests how MyWebViewClient routes navigations and requests. Off-site links open in a custom tab,
 * and static files go through OkHttp with the site's headers and cookies. Other requests are left
 * to the web view, HTML answers get the asset style and script added, and form posts handed over
 * by JavaScriptBridge are sent with their body. setUp starts the server, starts the activity by
 * touching client, and consumes the address request, so later takeRequest calls see only the
 * client's requests.
 */
package com.dorteria.webHelper

import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat
import com.dorteria.MyApplication
import com.dorteria.R
import com.dorteria.startMainActivity
import com.dorteria.webRequest
import okhttp3.mockwebserver.MockResponse
import okio.ByteString.Companion.encodeUtf8
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SiteStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyWebViewClientTest {
    private val stub = SiteStub()
    private val activity by lazy { startMainActivity().get() }
    private val webView by lazy { activity.findViewById<WebView>(R.id.webView) }
    private val client by lazy { shadowOf(webView).webViewClient }
    private val site = MyApplication.MAIN_URL

    @Before
    fun setUp() {
        stub.start()
        CookiePool.clear()
        // Touching the lazy property starts MainActivity and its address fetch.
        client
        // The address request is consumed here, so the next takeRequest returns a request the
        // client sent.
        stub.server.takeRequest()
    }

    @After
    fun tearDown() {
        stub.shutdown()
    }

    @Test
    fun siteLinksStayAndOtherLinksOpenInACustomTab() {
        // A same-site link answers false, so the web view loads it itself and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, webRequest(site + "page")))
        assertNull(shadowOf(activity).nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(webView, webRequest("https://other.example/page")))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://other.example/page", intent.dataString)
        // The custom tab's toolbar takes the app's colorPrimary.
        assertEquals(ResourcesCompat.getColor(activity.resources, R.color.colorPrimary, activity.theme), intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
    }

    @Test
    fun staticFilesComeThroughOkHttpWithTheSiteHeadersAndCookies() {
        CookiePool.addCookie("sid=abc")
        val url = "https://media.example/images/logo.png"
        // The page's accept header is passed on, and the client adds the dnt, origin and referer
        // headers checked below.
        val response = client.shouldInterceptRequest(webView, webRequest(url, headers = mapOf("accept" to "image/*")))!!
        assertEquals("image/png", response.mimeType)
        assertEquals("utf-8", response.encoding)
        assertArrayEquals(File("stubs/site/images/logo.png").readBytes(), response.data.readBytes())

        val sent = stub.server.takeRequest()
        assertEquals("1", sent.getHeader("dnt"))
        assertEquals("https://app-site.example", sent.getHeader("origin"))
        assertEquals(site, sent.getHeader("referer"))
        // No cookie header goes to this host. The answer still sets a file cookie whose expected
        // value is the MD5 hex of the path, and it must reach both CookiePool and CookieManager
        // for that URL.
        assertNull(sent.getHeader("cookie"))
        assertEquals("image/*", sent.getHeader("accept"))
        val cookie = "/images/logo.png".encodeUtf8().md5().hex()
        assertEquals(cookie, CookiePool["file"])
        assertEquals("file=$cookie", CookieManager.getInstance().getCookie(url))

        val script = client.shouldInterceptRequest(webView, webRequest(site + "static/app.js?ver=1"))!!
        assertEquals("application/javascript", script.mimeType)
        // A request to the site itself does carry the pooled sid cookie.
        assertTrue(stub.server.takeRequest().getHeader("cookie")!!.split("; ").contains("sid=abc"))
    }

    @Test
    fun otherHostsAndOtherFilesAreLeftToTheWebView() {
        // null leaves a request to the web view. A count of 1, the address fetch, shows that none
        // of these three reached the server.
        assertNull(client.shouldInterceptRequest(webView, webRequest("https://domain-config.example/app.js")))
        assertNull(client.shouldInterceptRequest(webView, webRequest(site + "index.html")))
        assertNull(client.shouldInterceptRequest(webView, webRequest(site + "login", "POST")))
        assertEquals(1, stub.server.requestCount)
    }

    @Test
    fun filesUnderTheCachePathsAreServedFromTheCacheAfterwards() {
        val url = site + "static/site.css"
        // The 503 answer is passed on with its status and is not cached, so the next request goes
        // to the server again.
        stub.failure = MockResponse().setResponseCode(503).setHeader("Content-Type", "text/css")
        assertEquals(503, client.shouldInterceptRequest(webView, webRequest(url))!!.statusCode)
        stub.failure = null
        val first = client.shouldInterceptRequest(webView, webRequest(url))!!.data.readBytes()
        // With the server shut down, the third answer can only come from the cache. The count of 3
        // is the address fetch, the 503 answer and the first success.
        stub.shutdown()
        val cached = client.shouldInterceptRequest(webView, webRequest(url))!!
        assertEquals("text/css", cached.mimeType)
        assertArrayEquals(first, cached.data.readBytes())
        assertEquals(3, stub.server.requestCount)
    }

    @Test
    fun htmlAnswersGetTheAssetStyleAndScript() {
        // For a missing file the server's 404 HTML gets a style block (here only a newline) before
        // </head>, and helper.js from the assets in a script tag before </html>.
        val html = client.shouldInterceptRequest(webView, webRequest(site + "static/missing.js"))!!.data.reader().readText()
        val helper = activity.assets.open("helper.js").reader().readText()
        assertEquals(
            "<html><head><title>404</title><style>\n</style>\n</head><body>/static/missing.js not found</body>" +
                "<script type=\"text/javascript\">$helper</script></html>",
            html
        )
    }

    @Test
    fun formPostsHandedOverByPageScriptAreSentWithTheirDataAndCookies() {
        val url = site + "login"
        // doFormPost puts the cookie string into CookiePool and hands over the body for the POST
        // to url that follows.
        JavaScriptBridge(activity).doFormPost(site, "sid=abc; theme=dark", url, "user=a&password=b")
        assertEquals(mapOf("sid" to "abc", "theme" to "dark"), CookiePool.toMap())

        // The intercepted POST is sent with the handed-over body, and the answer's data matches
        // that body.
        val response = client.shouldInterceptRequest(webView, webRequest(url, "POST"))!!
        assertEquals("user=a&password=b", response.data.reader().readText())
        val sent = stub.server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals("user=a&password=b", sent.body.readUtf8())
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", sent.getHeader("content-type"))
        assertEquals(setOf("sid=abc", "theme=dark"), sent.getHeader("cookie")!!.split("; ").toSet())
        assertEquals(site, sent.getHeader("referer"))
        assertEquals("XMLHttpRequest", sent.getHeader("x-requested-with"))
        // The posted cookie holds the MD5 hex of the body.
        assertEquals("user=a&password=b".encodeUtf8().md5().hex(), CookiePool["posted"])
    }
}
