/*
 * Hosts a WebView inside a pull-to-refresh layout and describes itself to the component framework
 * through its companion provider. Arguments carries a url to and from a Bundle under KEY_URL.
 * Views come from the fragment_webview layout inflated in onCreateView, and onViewCreated then
 * wires them: refresh colours and reload, WebView settings, clients, the JavaScriptBridge and back
 * handling, and finally the first page load. The synthetic swipeRefreshLayout and webView
 * properties resolve against the fragment's view, so they can only be used once onCreateView has
 * returned it.
 */
package com.dorteria.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat

import com.dorteria.MyApplication
import com.dorteria.R
import com.dorteria.webHelper.JavaScriptBridge
import com.dorteria.webHelper.MyWebChromeClient
import com.dorteria.webHelper.MyWebViewClient

import kotlinx.android.synthetic.main.fragment_webview.*

import studio.cyrono.framework666.FragmentX
import studio.cyrono.framework666.activity.OnBackPressedQueueActivity
import studio.cyrono.framework666.componentX.ArgumentX
import studio.cyrono.framework666.componentX.ComponentX
import studio.cyrono.framework666.componentX.ComponentXProvider
import studio.cyrono.framework666.extensions.dp2px

class WebViewComponent : FragmentX() {

    var currentUrl = MyApplication.MAIN_URL

    /**
     * Round-trips url through a Bundle. fromBundle leaves url unchanged when the bundle is null.
     */
    class Arguments : ArgumentX {
        var url = MyApplication.MAIN_URL
        override fun fromBundle(bundle: Bundle?) {
            bundle?.let {
                // The default argument makes getString fall back to the current url when the key
                // is missing or holds null.
                it.getString(KEY_URL, url)?.let { string ->
                    url = string
                }
            }
        }

        override fun toBundle(): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_URL, url)
            return bundle
        }
    }

    /**
     * The companion is the provider: it builds new instances and supplies the tag, display name,
     * icon and colour.
     */
    companion object : ComponentXProvider {
        override fun newInstance(): ComponentX {
            return WebViewComponent()
        }

        const val KEY_URL = "url"

        /**
         * A null context gives a null icon.
         */
        override fun getIcon(context: Context?): Drawable? {
            return context?.resources?.getDrawable(R.mipmap.ic_launcher, context.theme)
        }

        override fun getTag(): String {
            return "web_view"
        }

        override fun getName(context: Context?): String {
            return "WebView"
        }

        /**
         * Without a context the colour falls back, so getColor(null) returns Color.BLACK.
         */
        override fun getColor(context: Context?): Int? {
            return context?.let {
                ResourcesCompat.getColor(it.resources, R.color.colorPrimary, context.theme)
            } ?: Color.BLACK
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }


    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //设置swipeRefreshLayout 的进度条颜色s
        swipeRefreshLayout.setColorSchemeColors(
            ResourcesCompat.getColor(resources, R.color.colorPrimary, context?.theme),
            ResourcesCompat.getColor(resources, R.color.colorAccent, context?.theme),
            ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, context?.theme)
        )

        //设置swipeRefreshLayout 触发刷新回调
        swipeRefreshLayout.setOnRefreshListener {
            // A pull gesture reloads the page that is currently shown.
            webView.reload()
        }
        // Sets where the spinner starts and where it rests, from 52f and 80f passed through dp2px.
        swipeRefreshLayout.setProgressViewOffset(
            false,
            resources.dp2px(52f),
            resources.dp2px(80f)
        )

        // The spinner is shown before the first page starts loading.
        swipeRefreshLayout.isRefreshing = true//初次加载默认开启加载动画

        // JavaScript must be on for the page to call the bridge. File URLs may not reach other
        // file or universal origins.
        webView.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            databaseEnabled = true
            displayZoomControls = false
            domStorageEnabled = true
        }

        // Both clients get this fragment.
        webView.webViewClient = MyWebViewClient(this)
        webView.webChromeClient = MyWebChromeClient(this)

        // The bridge is added only while the fragment has a context. Page script reaches it under
        // the name acgke.
        context?.let {
            webView.addJavascriptInterface(JavaScriptBridge(it), "acgke")
        }

        // Returning true means the WebView used the back press to step back in its history. False
        // passes the press on to the next handler.
        addOnBackPressedCallback(object : OnBackPressedQueueActivity.OnBackPressedCallback {
            override fun handleOnBackPressed(): Boolean {
                if (webView.canGoBack()) {
                    webView.goBack()
                    return true
                }
                return false
            }
        })

        // The first load always uses MAIN_URL.
        webView.loadUrl(MyApplication.MAIN_URL)


    }


}
