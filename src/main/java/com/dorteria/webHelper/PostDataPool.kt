package com.dorteria.webHelper

import com.dorteria.webHelper.request.RequestData

/**
 * A single map shared by the whole process. HashMap adds no synchronization.
 */
object PostDataPool : HashMap<String, RequestData>() {}
