package com.dorteria.webHelper.request

/**
 * A form POST's url-encoded body and the address of the page that sends it.
 */
class UrlEncodePostRequestData(cookies: String?, val location: String?, val body: String?) : RequestData
