/*
 * A fragment that inflates the componentx_not_found layout and fills its information text with a
 * tag name taken from its arguments. Its companion serves as the ComponentXProvider. It gives a
 * localized name, or a fixed string when there is no context. It also gives a system help icon, an
 * empty tag, no color, and a new fragment from newInstance. Arguments moves tagName in and out of
 * a Bundle under a single key. onViewCreated parses the fragment's arguments through Arguments and
 * puts the result into the layout.
 */
package studio.cyrono.framework666.simple

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import studio.cyrono.framework666.FragmentX
import studio.cyrono.framework666.R
import studio.cyrono.framework666.componentX.ArgumentX
import studio.cyrono.framework666.componentX.ComponentX
import studio.cyrono.framework666.componentX.ComponentXProvider

class NotFoundComponentX : FragmentX(){

    companion object : ComponentXProvider {
        override fun getName(context: Context?): String {
            return context?.resources?.getString(R.string.componentx_not_found) ?: "功能缺失"
        }

        override fun getTag(): String {
            return ""
        }

        override fun getIcon(context: Context?): Drawable? {
            // Returns null when there is no context. Otherwise it loads the framework help icon
            // with the context's theme.
            return context?.resources?.let { ResourcesCompat.getDrawable(it, android.R.drawable.ic_menu_help, context.theme) }
        }

        override fun getColor(context: Context?): Int? {
            return null
        }

        override fun newInstance(): ComponentX {
            return NotFoundComponentX()
        }
    }

    class Arguments: ArgumentX {
        private val TAG = "tag"
        var tagName = "not set"

        override fun fromBundle(bundle: Bundle?) {
            if (bundle != null) {
                if (bundle.containsKey(TAG)) {
                    // If the key is absent, tagName keeps "not set". If the key holds null,
                    // getString returns the empty default.
                    tagName = bundle.getString(TAG, "")
                }
            }
        }

        override fun toBundle(): Bundle {
            return Bundle().also {
                it.putString(TAG, tagName)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.componentx_not_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside the initializer, arguments still refers to Fragment.arguments, which may be null.
        // After this line the local name shadows that property.
        val arguments = Arguments().also {
            it.fromBundle(arguments)
        }

        // requireView succeeds here because onViewCreated runs only after onCreateView has
        // returned the inflated view.
        requireView().findViewById<AppCompatTextView>(R.id.information).text = String.format(getString(R.string.componentx_not_found_information), arguments.tagName)
    }
}
