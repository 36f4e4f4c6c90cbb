/*
 * Holds a web response's parts as plain fields; toResponse wraps the stored body in a new stream
 * on each call, so one cached body can be served repeatedly.
 */
package com.dorteria.cacheX

import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream

class WebResourceResponseCache (
    var mimeType: String = "",
    var charset: String = "",
    var code: Int = 200,
    var reasonPhrase: String = "OK",
    var headers: HashMap<String, String> = HashMap(),
    var body:ByteArray=ByteArray(0)
){
    fun toResponse():WebResourceResponse{
        return WebResourceResponse(mimeType,charset,code,reasonPhrase,headers,ByteArrayInputStream(body))
    }
}
