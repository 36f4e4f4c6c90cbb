/*
 * Passes a page's file chooser request to the MainActivity that hosts the component, and returns
 * that activity's answer to the web view.
 */
package com.dorteria.webHelper

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.dorteria.activity.MainActivity
import com.dorteria.fragment.WebViewComponent

/**
 * Hands a page's file chooser request to MainActivity.
 */
class MyWebChromeClient(private val webViewComponent: WebViewComponent) : WebChromeClient() {

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // Outside a MainActivity, or when the component has no activity, false tells the web view
        // that no chooser was shown.
        val activity = webViewComponent.activity as? MainActivity ?: return false
        val intent = fileChooserParams?.createIntent() ?: return false
        return activity.showWebFileChooser(intent, filePathCallback)
    }
}
