package com.dorteria.webHelper

import com.dorteria.webHelper.request.RequestData

import java.util.concurrent.ConcurrentHashMap

/**
 * A single map shared by the whole process: the bridge thread puts and the request threads remove.
 */
object PostDataPool : ConcurrentHashMap<String, RequestData>() {}
