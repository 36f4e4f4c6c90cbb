/*
 * Formats bytes as two-digit hex pairs, optionally space-separated, and builds an MD5 digest
 * string on that formatter.
 */
@file:JvmName("ByteArrayKt")

package studio.cyrono.framework666.extensions

import java.security.MessageDigest

@JvmOverloads
fun ByteArray.toHexString(upper: Boolean = true, headSpace: Boolean = true): String {
    val stringBuilder = StringBuilder()
    forEach {
        // Space goes before every byte but the first, so [0x0A, 0xFF] gives "0A FF".
        if (stringBuilder.isNotEmpty() && headSpace)
            stringBuilder.append(" ")
        stringBuilder.append(String.format("%02X", it))
    }
    // Case is applied afterwards because %02X always yields uppercase.
    return if (upper) stringBuilder.toString().toUpperCase() else stringBuilder.toString().toLowerCase()
}

fun ByteArray.toMD5(): String{
    val digest = MessageDigest.getInstance("MD5")
    return digest.digest(this).toHexString(upper = true, headSpace = false)
}
