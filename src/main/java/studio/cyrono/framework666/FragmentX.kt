package studio.cyrono.framework666

import androidx.fragment.app.Fragment
import studio.cyrono.framework666.activity.OnBackPressedQueueActivity
import studio.cyrono.framework666.componentX.ComponentX

/**
 * The base class of components: a Fragment that can take part in its activity's back presses.
 */
open class FragmentX : Fragment(), ComponentX {
    /**
     * Hands the callback to the back-press queue of the activity; outside an OnBackPressedQueueActivity
     * it is not called.
     */
    fun addOnBackPressedCallback(callback: OnBackPressedQueueActivity.OnBackPressedCallback) {
        (activity as? OnBackPressedQueueActivity)?.addOnBackPressedCallback(callback)
    }
}
