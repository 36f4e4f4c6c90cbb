/*
 * Implements LogcatPrinter by passing each message to android.util.Log at the matching level. Long
 * messages are cut into pieces of at most MAX_LOG_SIZE characters and logged in order. All four
 * level methods use the same cutting loop.
 */
package studio.cyrono.framework666.simple

import android.util.Log
import studio.cyrono.framework666.interfaces.LogcatPrinter

/**
 * 普通日志打印器
 * */
class NormalLogcatPrinter : LogcatPrinter {
    companion object {
        //限制单次打印最多1000个字符
        @JvmStatic
        val MAX_LOG_SIZE = 1000
    }

    override fun d(tag: String, message: String) {
        //如果超出打印限制，则对message进行分割打印
        for (i in 0..message.length / MAX_LOG_SIZE) {
            // For a 2500-character message, i runs from 0 to 2 and the pieces are [0,1000),
            // [1000,2000) and [2000,2500); end is clamped so that the last piece stops at the
            // message length.
            var end = (i + 1) * MAX_LOG_SIZE
            if (end > message.length) {
                end = message.length
            }
            Log.d(tag, message.substring(i * MAX_LOG_SIZE, end))
        }
    }

    override fun i(tag: String, message: String) {
        //如果超出打印限制，则对message进行分割打印
        for (i in 0..message.length / MAX_LOG_SIZE) {
            var end = (i + 1) * MAX_LOG_SIZE
            if (end > message.length) {
                end = message.length
            }
            Log.i(tag, message.substring(i * MAX_LOG_SIZE, end))
        }
    }

    override fun w(tag: String, message: String) {
        //如果超出打印限制，则对message进行分割打印
        for (i in 0..message.length / MAX_LOG_SIZE) {
            var end = (i + 1) * MAX_LOG_SIZE
            if (end > message.length) {
                end = message.length
            }
            Log.w(tag, message.substring(i * MAX_LOG_SIZE, end))
        }
    }

    override fun e(tag: String, message: String) {
        // The loop is the same as in d, i and w, so an empty message still makes one Log.e call
        // with an empty string.
        for (i in 0..message.length / MAX_LOG_SIZE) {
            var end = (i + 1) * MAX_LOG_SIZE
            if (end > message.length) {
                end = message.length
            }
            Log.e(tag, message.substring(i * MAX_LOG_SIZE, end))
        }
    }
}
