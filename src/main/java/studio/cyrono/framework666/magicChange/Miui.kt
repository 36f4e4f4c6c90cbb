/*
 * Switches dark status-bar icons by loading a vendor LayoutParams class reflectively, reading its
 * dark-mode constant and invoking the window's setExtraFlags; returns false on a null window or
 * any exception.
 */
package studio.cyrono.framework666.magicChange

import android.view.Window

fun miUISetStatusBarLightMode(window: Window?, darkIcon:Boolean):Boolean{
    var result = false
    window?.let {
        val windowClass = window.javaClass
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val dark = field.getInt(layoutParams)
            val setExtraFlags = windowClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            if (darkIcon){
                setExtraFlags.invoke(window, dark, dark)
                result = true
            }else{
                // Same call with 0 as first argument and the flag as second, used when dark icons
                // are off.
                setExtraFlags.invoke(window, 0, dark)
                result = true
            }
        }catch (e:Exception){

        }
    }
    return result
}
