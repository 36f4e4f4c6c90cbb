package studio.cyrono.framework666

import studio.cyrono.framework666.interfaces.LogcatPrinter
import studio.cyrono.framework666.simple.NormalLogcatPrinter

private val logcatPrinter: LogcatPrinter = NormalLogcatPrinter()

/**
 * Logs the message, under the application id, in a debug build only.
 */
fun debug(message: String) {
    if (RuntimeBuildConfig.DEBUG) {
        logcatPrinter.d(RuntimeBuildConfig.APPLICATION_ID, message)
    }
}
