/*
 * Routes a WebView's navigation and resource loading. Links outside MAIN_URL open in a Custom Tab,
 * while the site's own pages stay in the WebView. Intercepted POSTs whose form body is waiting in
 * PostDataPool are replayed through OkHttp. GETs for script, style and image files on allowed
 * hosts are also fetched through OkHttp, and replies under CACHE_PATH are served from and written
 * to a disk cache. Replies typed text/html, or sent with no Content-Type, get an asset stylesheet
 * and script spliced in, and Set-Cookie values from proxied replies go into both CookiePool and
 * the WebView's CookieManager.
 */
package com.dorteria.webHelper

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dorteria.MyApplication
import com.dorteria.R
import com.dorteria.cacheX.WebResourceResponseCache
import com.dorteria.fragment.WebViewComponent
import com.dorteria.webHelper.request.UrlEncodePostRequestData

import java.io.ByteArrayInputStream

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import studio.cyrono.framework666.debug
import studio.cyrono.framework666.extensions.readAssetString
import studio.cyrono.framework666.extensions.readCacheDataX
import studio.cyrono.framework666.extensions.toMD5
import studio.cyrono.framework666.extensions.writeCacheDataX

/**
 * Keeps the fragment component for its whole life; userAgent and the page callbacks reach into its
 * view with !!, so that view must exist when the client is built and when pages load.
 */
class MyWebViewClient(private val webViewComponent: WebViewComponent) : WebViewClient() {

    companion object {
        /**
         * Prefixes that decide what is cached: isCacheUrl matches with startsWith, so every URL
         * under these folders is read from and written to the disk cache, and so is the one pinned
         * script URL with exactly that query.
         */
        val CACHE_PATH = arrayOf(
            MyApplication.MAIN_URL + "template",
            MyApplication.MAIN_URL + "static",
            MyApplication.MAIN_URL + "favicon.ico",
            MyApplication.MAIN_URL + "wp-content/uploads",
            "https://cdnjs.cloudflare.com/ajax/libs/dplayer/1.25.0/DPlayer.min.js?ver=1.25.0",
            "https://media.example/images"
        )
    }


    /**
     * One client shared by getRequest and postRequest; execute() blocks the intercepting thread
     * until the reply arrives.
     */
    private val okHttpClient = OkHttpClient()

    /**
     * Read once, at construction, from the WebView in the component's layout and sent only on the
     * POST path; GETs instead carry the headers copied from the WebView's own request.
     */
    var userAgent = webViewComponent.view!!.findViewById<WebView>(R.id.webView).settings.userAgentString

    /**
     * Delegates to the String overload so both callbacks share one decision; a null request
     * becomes a null URL, which counts as external.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        return shouldOverrideUrlLoading(view, request?.url?.toString())
    }

    /**
     * Returns true, so the WebView does not load the URL, for a null URL or any URL not starting
     * with MAIN_URL; returns false so site pages load in place.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val context: Context? = view?.context

        var override = !(url != null && url.startsWith(MyApplication.MAIN_URL))

        if (override) {
            // Without a context the external URL is still blocked, but nothing is opened.
            if (context != null) {
                val intentBuilder = CustomTabsIntent.Builder()
                // The toolbar takes the app's primary color, resolved against the current theme.
                intentBuilder.setToolbarColor(ResourcesCompat.getColor(context.resources, R.color.colorPrimary, context.theme))
                intentBuilder.setShowTitle(true)

                val customTabsIntent = intentBuilder.build()

                // For that one fixed link, Math.random() > 0.4 holds about 60% of the time, so
                // roughly six launches in ten open the second shop page and the rest open the link
                // as given.
                val openUrl = if (url == "https://shop.example/?ref=placeholder" && Math.random() > 0.4) {
                    "https://shop.example/shop/view_shop.htm?ref=placeholder"
                } else {
                    url
                }
                // openUrl is null only when url was null, and then no tab opens.
                openUrl?.let {
                    customTabsIntent.launchUrl(context, Uri.parse(it))

                }
            }
        }
        debug("shouldOverrideUrlLoading:[$override]$url")
        return override
    }

    /**
     * The default response is computed first so that every early exit can fall back to it.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val old = super.shouldInterceptRequest(view, request)
        val url = request?.url ?: return old
        // A POST is proxied only while PostDataPool still holds an UrlEncodePostRequestData for
        // this exact URL; remove makes each stored body usable once, and any other POST falls
        // through to the file-type check.
        if (request.method == "POST") {
            (PostDataPool.remove(url.toString()) as? UrlEncodePostRequestData)?.let { return postRequest(url.toString(), it) }
        }

        // The query is not part of the last segment, so a path ending in "app.JS" with "?v=2"
        // still matches ".js"; a URL with no segment yields "null", which matches no extension.
        val fileName = "${url.lastPathSegment}".toLowerCase()
        var isStaticFile = false
        // isStaticFile turns true on the first matching extension and stays true.
        arrayListOf(
            ".js",
            ".css",
            ".png",
            ".gif",
            ".webp",
            ".jpg",
            ".jpeg"
        ).forEach { if (!isStaticFile) isStaticFile = fileName.endsWith(it) }
        // When getRequest returns null, the WebView loads the file itself.
        if (isStaticFile) {
            return getRequest(view?.context, url.toString(), request.requestHeaders ?: mapOf())
        }
        return old
    }

    /**
     * Returns null for a blank URL or for any host outside MAIN_URL, the media host and
     * IMAGE_URL2; otherwise it serves a cached copy or fetches the live reply and wraps it.
     */
    private fun getRequest(context: Context?, url: String, headers: Map<String, String>): WebResourceResponse? {

        if (url.isBlank() || !(url.startsWith(MyApplication.MAIN_URL)
                        || url.startsWith("https://media.example")
                        || url.startsWith(MyApplication.IMAGE_URL2))
        ) {
            return null
        }


        debug("DO GET:$url")

        // The lookup key is toMD5 of the URL bytes, the same key the write below uses, so a hit
        // skips the network.
        if (context != null) {
            if (isCacheUrl(url)) {
                context.readCacheDataX(url.toByteArray().toMD5(), WebResourceResponseCache::class.java)?.second?.let {
                    debug("hint cache:$url")
                    return it.toResponse()
                }
            }
        }
        // The fixed headers go first and the WebView's own request headers are added after them,
        // so a name present in both is sent twice.
        val request = Request.Builder()
                .url(url)
                .addHeader("dnt", "1")
                .addHeader("origin", "https://" + MyApplication.DOMAIN)
                .addHeader("referer", MyApplication.MAIN_URL)

        // The site's cookies go to the site alone, not to the media hosts.
        val cookie = CookiePool.toString()
        if (!CookiePool.isEmpty() && url.startsWith(MyApplication.MAIN_URL)) {
            request.addHeader("cookie", cookie)
        }
        headers.forEach {
            request.addHeader(it.key, it.value)
        }
        try {
            // Any exception thrown from here on ends in the catch, and the method then returns
            // null.
            val response = okHttpClient.newCall(request.build()).execute()

            // responseHeaders keeps every header for the WebView, while headersMapWithNormalName
            // is the copy stored with a cache entry.
            val responseHeaders = HeaderMap()
            val reSetCookie = mutableListOf<String>()
            val headersMapWithNormalName = hashMapOf<String, String>()

            // These defaults apply when no Content-Type arrives; with the text/html default, such
            // a reply is treated as a page and gets the injected assets.
            var charset: String = "utf-8"
            var mimeType: String = "text/html"


            response.headers.forEach {
                responseHeaders.put(it.first, it.second)
                // Header names are compared without regard to case. Set-Cookie is left out of the
                // cached header map, so a cached reply never replays cookies.
                if (it.first.equals("set-cookie", ignoreCase = true)) {
                    reSetCookie.add(it.second)
                    CookiePool.addCookie(it.second)
                } else {
                    headersMapWithNormalName.put(it.first, it.second)
                }

                // Only a "; " separator is split. "text/css; charset=UTF-8" gives mimeType
                // text/css and charset UTF-8, while "text/css;charset=UTF-8" stays whole as the
                // mimeType and the charset keeps utf-8.
                if (it.first.equals("content-type", ignoreCase = true)) {
                    mimeType = it.second
                    if (mimeType.contains("; ")) {
                        mimeType.split("; ").also {
                            mimeType = it[0]
                            if (it.size > 1) {
                                charset = it[1].replace("charset=", "")
                            }
                        }
                    }
                }
            }
            // Set-Cookie values also go into CookieManager, so the WebView's own later requests
            // carry them.
            if (reSetCookie.isNotEmpty()) {
                syncCookie(url, reSetCookie)
            }

            // WebResourceResponse throws on an empty reason phrase, which HTTP/2 replies have, so
            // a blank message becomes "OK".
            val reasonPhrase = if (response.message.isBlank()) "OK" else response.message
            // A page is read whole as text so the assets can be spliced in, and it is never
            // cached; a blank body returns an empty stream with the real status and headers.
            if (mimeType == "text/html" && context != null) {
                val sourceCode = response.body?.string()
                if (sourceCode.isNullOrBlank()) {
                    return WebResourceResponse(mimeType, charset, response.code, reasonPhrase, responseHeaders, ByteArrayInputStream(byteArrayOf()))
                }

                // CSS is injected before JS, each in its own tag: the style goes before </head>
                // and the script before </html>.
                return WebResourceResponse(
                        mimeType,
                        charset,
                        response.code,
                        reasonPhrase,
                        responseHeaders,
                        injectJsToHtml(context, injectCssToHtml(context, sourceCode)).byteInputStream()
                )
            }

            // The whole body is buffered in memory because the same bytes are both cached and
            // returned.
            val body = response.body?.byteStream()?.readBytes()

            // Only successful answers are cached, so a passing error is fetched again next time.
            if (isCacheUrl(url) && body != null && response.isSuccessful) {
                if (context != null) {
                    WebResourceResponseCache(
                            mimeType, charset, response.code, reasonPhrase, headersMapWithNormalName, body
                    ).also {
                        // The entry is written under the same MD5 key the read above uses.
                        context.writeCacheDataX(url.toByteArray().toMD5(), 1, it)
                    }
                }
            }


            return WebResourceResponse(
                    mimeType, charset, response.code, reasonPhrase, responseHeaders, body!!.inputStream()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Replays a WebView form POST whose body the bridge placed in PostDataPool, since
     * shouldInterceptRequest gives no request body. Returns null, so the WebView proceeds, when
     * the body is null or the call fails.
     */
    private fun postRequest(url: String, requestData: UrlEncodePostRequestData): WebResourceResponse? {
        debug("Do POST:$url")
        val request = Request.Builder()

        val data = requestData.body
        if (data != null) {
            val cookie = CookiePool.toString()
            val location = requestData.location

            // The headers imitate a same-origin XMLHttpRequest from the page, using the WebView's
            // user agent, and identity encoding asks for an uncompressed body.
            request.url(url)
                    .post(
                            data.toRequestBody("application/x-www-form-urlencoded; charset=UTF-8".toMediaType())
                    )
                    .addHeader(":authority", MyApplication.DOMAIN)
                    .addHeader(":method", "POST")
                    .addHeader(":path", "/" + url.replace(MyApplication.MAIN_URL, ""))
                    .addHeader(":scheme", "https")
                    .addHeader("accept", "application/xml, text/xml, */*; q=0.01")
                    .addHeader("accept-encoding", "identity")
                    .addHeader("dnt", "1")
                    .addHeader("origin", "https://" + MyApplication.DOMAIN)
                    .addHeader("sec-fetch-dest", "empty")
                    .addHeader("sec-fetch-mode", "cors")
                    .addHeader("sec-fetch-site", "same-origin")
                    .addHeader("x-requested-with", "XMLHttpRequest")
                    .addHeader("user-agent", userAgent)
            // Unlike getRequest, any non-blank CookiePool content is sent whatever the URL's host.
            if (cookie.isNotBlank()) {
                request.addHeader("cookie", cookie)
                debug("use cookie")
            }
            // The page location passed with the data becomes the referer when present.
            if (!location.isNullOrBlank()) {
                request.addHeader("referer", location)
            }

            try {
                val response = okHttpClient.newCall(request.build()).execute()
                val responseHeaders = HeaderMap()
                val reSetCookie = mutableListOf<String>()
                var charset: String = "utf-8"
                var mimeType: String = "text/html"

                // Same header walk as getRequest, but with no cache copy, because POST replies are
                // never cached.
                response.headers.forEach {
                    responseHeaders.put(it.first, it.second)
                    if (it.first.equals("set-cookie", ignoreCase = true)) {
                        reSetCookie.add(it.second)
                        CookiePool.addCookie(it.second)
                    }
                    if (it.first.equals("content-type", ignoreCase = true)) {
                        mimeType = it.second
                        if (mimeType.contains("; ")) {
                            mimeType.split("; ").also {
                                mimeType = it[0]
                                if (it.size > 1) {
                                    charset = it[1].replace("charset=", "")
                                }
                            }
                        }
                    }
                }
                if (reSetCookie.isNotEmpty()) {
                    syncCookie(url, reSetCookie)
                }

                val reasonPhrase = if (response.message.isBlank()) "OK" else response.message

                debug("login mineType:$mimeType charset:$charset")
                // The body stream goes to the WebView unread, so the reply is neither buffered nor
                // given injected assets.
                return WebResourceResponse(
                        mimeType, charset, response.code, reasonPhrase, responseHeaders, response.body?.byteStream()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return null
    }

    /**
     * Sets each raw Set-Cookie string for the request URL in the WebView's CookieManager; flush
     * then writes the cookie store to persistent storage.
     */
    private fun syncCookie(url: String, cookies: List<String>) {
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            cookies.forEach {
                setCookie(url, it)
            }
            flush()
        }
    }

    /**
     * Wraps assets/style.css in a style tag placed just before the first "</head>". The match is
     * case-sensitive, so a page with "</HEAD>" or no head end comes back unchanged, and a missing
     * asset still inserts an empty style tag.
     */
    private fun injectCssToHtml(context: Context, html: String): String {
        val styleSheets = StringBuilder()
                .append("<style>\n")
                .apply {
                    context.readAssetString("style.css")?.let {
                        append(it)
                    }
                }
                .append("</style>\n")
                .toString()

        if (html.contains("</head>")) {
            val headEnd = html.indexOf("</head>")
            return StringBuilder()
                    .append(html.substring(0, headEnd))
                    .append(styleSheets)
                    .append(html.substring(headEnd))
                    .toString()
        }
        return html
    }

    /**
     * Same splice for assets/helper.js, placed before the first "</html>" so the script comes at
     * the very end of the document; a page without that exact tag is returned unchanged.
     */
    private fun injectJsToHtml(context: Context, html: String): String {
        val javascript = StringBuilder()
                .append("<script type=\"text/javascript\">")
                .apply {
                    context.readAssetString("helper.js")?.let {
                        append(it)
                    }
                }
                .append("</script>")
                .toString()

        if (html.contains("</html>")) {
            val htmlEnd = html.indexOf("</html>")
            return StringBuilder()
                    .append(html.substring(0, htmlEnd))
                    .append(javascript)
                    .append(html.substring(htmlEnd))
                    .toString()
        }
        return html
    }

    /**
     * Prefix match against CACHE_PATH: MAIN_URL + "static/app.css" is cached, while MAIN_URL +
     * "index.js" is not.
     */
    private fun isCacheUrl(url: String): Boolean {
        CACHE_PATH.forEach {
            if (url.startsWith(it)) {
                return true
            }
        }
        return false
    }

    /**
     * Shows the swipe-refresh spinner at each page start, reached through the component's view.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webViewComponent.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            isRefreshing = true
        }
    }

    /**
     * Clears the spinner set in onPageStarted.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webViewComponent.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            isRefreshing = false
        }

        // 每次页面加载完都保存一次cookie

        webViewComponent.context?.run {
            // Cookies go to the private "web" preferences, and nothing is written when the
            // component has no context; the editor is not committed here, only handed to
            // CookiePool.save.
            getSharedPreferences("web", Context.MODE_PRIVATE).edit().run {
                CookiePool.save(this)
            }
        }

    }
}
