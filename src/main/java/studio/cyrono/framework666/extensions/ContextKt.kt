@file:JvmName("ContextKt")

package studio.cyrono.framework666.extensions

import android.content.Context
import studio.cyrono.framework666.DataXOffice
import java.io.File
import java.io.IOException

/**
 * The asset's text, or null where the asset is missing.
 */
fun Context.readAssetString(name: String): String? {
    return try {
        assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}

/**
 * Stores the object under the key in the app's cache directory, one file a key.
 */
fun Context.writeCacheDataX(key: String, version: Int, data: Any) {
    DataXOffice(File(cacheDir, key)).write(version, data)
}

/**
 * The version and the object stored under the key, or null where nothing readable is stored.
 */
fun <T> Context.readCacheDataX(key: String, clazz: Class<T>): Pair<Int, T>? {
    return try {
        DataXOffice(File(cacheDir, key)).read(clazz)
    } catch (e: Exception) {
        null
    }
}
