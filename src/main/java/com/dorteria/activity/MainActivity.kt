/*
 * Hosts the single screen that fetches the site address and then shows the web component. onCreate
 * and each overlay tap call getDomain. It requests the address on a worker thread, stores it in
 * MyApplication's companion, and calls init on the UI thread. init adds WebViewComponent by tag
 * and fades the overlay out. On failure a toast is shown and the overlay stays, so tapping it
 * retries. Cookies are written to the "web" preferences when the activity is destroyed.
 */
package com.dorteria.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.dorteria.MyApplication
import com.dorteria.R
import com.dorteria.fragment.WebViewComponent
import com.dorteria.webHelper.CookiePool
import okhttp3.OkHttpClient
import okhttp3.Request
import studio.cyrono.framework666.ActivityX
import studio.cyrono.framework666.componentX.ComponentXMap
import studio.cyrono.framework666.debug
import studio.cyrono.framework666.extensions.setStatusBarColor

class MainActivity : ActivityX() {
    /**
     * Only onActivityResult reads this, and this class never assigns it, so it stays null unless
     * other code sets it.
     */
    var fileChooseCallback: ValueCallback<Array<Uri>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, theme))
        findViewById<ConstraintLayout>(R.id.overlay).setOnClickListener {
            getDomain()
        }
        getDomain()
    }

    /**
     * Set before the thread starts and cleared in its finally block, so at most one request runs
     * from this activity at a time.
     */
    var isGetDomain=false
    // Fetches the current site address in the background, then loads the web component
    private fun getDomain() {
        if (isGetDomain){
            return
        }
        isGetDomain=true
        Thread{
            try {
                val request = Request.Builder()
                    .url("https://domain-config.example/app/address")
                    .get()
                    .build()
                // A synchronous call, which is why it runs inside the Thread and not on the UI
                // thread.
                val response = OkHttpClient().newCall(request).execute()
                val body=response.body
                // An error status counts as a failure, so an error page never becomes the address.
                if (body!=null && response.isSuccessful){
                    val url = body.string()
                    if (url!=null){
                        debug("地址："+url)
                        val uri = Uri.parse(url)
                        MyApplication.DOMAIN = uri.host ?: MyApplication.DOMAIN
                        MyApplication.MAIN_URL = url

                        // Fragment transactions and view animation must run on the UI thread, so
                        // init is posted there.
                        runOnUiThread {
                            init()
                        }
                    }else{
                        runOnUiThread {
                            Toast.makeText(this,"地址获取失败",Toast.LENGTH_LONG).show()
                        }
                    }
                }else{
                    runOnUiThread {
                        Toast.makeText(this,"地址获取失败",Toast.LENGTH_LONG).show()
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                runOnUiThread {
                    Toast.makeText(this,"地址获取失败",Toast.LENGTH_LONG).show()
                }
            }finally {
                // Runs on success, failure and exception alike, so a later tap can start a new
                // request.
                isGetDomain=false
            }
        }.start()
    }

    fun init(){
        // ComponentXMap.go can find WebViewComponent.tag only because MyApplication.markComponents
        // registered it at startup.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, ComponentXMap.go(WebViewComponent.tag))
            // An address that comes after the screen stopped still adds the component.
            .commitAllowingStateLoss()
        // A tap during the fade no longer starts another request, and once the fade ends the
        // overlay is GONE.
        findViewById<ConstraintLayout>(R.id.overlay).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.overlay).animate()
            .setDuration(500)
            .alpha(0f)
            .withEndAction {
                findViewById<ConstraintLayout>(R.id.overlay).visibility= View.GONE
            }
            .start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same file and key that MyApplication reads at the next launch; whether the edit
        // is committed is up to CookiePool.save.
        getSharedPreferences("web", Context.MODE_PRIVATE).edit().apply {
            CookiePool.save(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2333 is the only request code handled here, and parseResult converts the result and data
        // into the Uri array, or null, that the callback expects.
        if (requestCode == 2333) {
            fileChooseCallback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    data
                )
            )
        }
    }

    /**
     * Always shows a toast and returns false, without keeping the callback or starting the intent.
     */
    fun showWebFileChooser(intent: Intent, callback: ValueCallback<Array<Uri>>?): Boolean {
        Toast.makeText(this,"上传文件功能已关闭",Toast.LENGTH_LONG).show()
        return false
    }

}
