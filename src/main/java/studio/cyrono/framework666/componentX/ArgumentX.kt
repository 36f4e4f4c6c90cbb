package studio.cyrono.framework666.componentX

import android.os.Bundle

/**
 * A component's arguments, carried in the Fragment's arguments Bundle.
 */
interface ArgumentX {
    fun fromBundle(bundle: Bundle?)

    fun toBundle(): Bundle
}
