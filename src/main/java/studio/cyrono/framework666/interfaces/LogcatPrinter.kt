/*
 * A logging sink with one method for each log level. Each method takes a tag and a message.
 */
package studio.cyrono.framework666.interfaces

interface LogcatPrinter {
    fun d(tag: String, message: String)

    fun i(tag: String, message: String)

    fun w(tag: String, message: String)

    fun e(tag: String, message: String)
}
