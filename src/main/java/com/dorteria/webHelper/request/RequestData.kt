package com.dorteria.webHelper.request

/**
 * Data that page script hands over for a request the web view is about to send.
 */
interface RequestData
