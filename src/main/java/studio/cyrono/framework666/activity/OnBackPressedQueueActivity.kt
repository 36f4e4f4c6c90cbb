package studio.cyrono.framework666.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * An activity whose back press first asks its callbacks, newest first. The first that answers true
 * ends it; when none does, the normal back press runs.
 */
open class OnBackPressedQueueActivity : AppCompatActivity() {

    interface OnBackPressedCallback {
        /**
         * Answers true when the back press was handled.
         */
        fun handleOnBackPressed(): Boolean
    }

    private val onBackPressedCallbacks = ArrayList<OnBackPressedCallback>()

    fun addOnBackPressedCallback(callback: OnBackPressedCallback) {
        onBackPressedCallbacks.add(callback)
    }

    override fun onBackPressed() {
        onBackPressedCallbacks.asReversed().forEach {
            if (it.handleOnBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }
}
