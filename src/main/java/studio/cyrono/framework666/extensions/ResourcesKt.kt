@file:JvmName("ResourcesKt")

package studio.cyrono.framework666.extensions

import android.content.res.Resources

/**
 * Density-independent pixels to pixels, rounded.
 */
fun Resources.dp2px(dp: Float): Int {
    return (dp * displayMetrics.density + 0.5f).toInt()
}
