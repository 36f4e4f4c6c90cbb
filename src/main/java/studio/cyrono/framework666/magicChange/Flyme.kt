/*
 * Sets or clears a dark status-bar icon bit in the window's layout parameters via reflection on
 * vendor-specific fields, returning true only if every step succeeds; a null window or any
 * exception yields false.
 */
package studio.cyrono.framework666.magicChange

import android.view.Window
import android.view.WindowManager

fun flymeSetStatusBarLightMode(window:Window?, darkIcon:Boolean):Boolean{
    var result = false
    window?.let {
        try {
            val lp:WindowManager.LayoutParams = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // Example: bit 0b100 with value 0b001 gives 0b101 when dark, otherwise 0b001.
            value =
                if (darkIcon)
                    bit or value
                else
                    bit.inv() and value
            meizuFlags.setInt(lp, value)

            window.attributes = lp
            result = true
        }catch (e:Exception){

        }
    }
    return result
}
