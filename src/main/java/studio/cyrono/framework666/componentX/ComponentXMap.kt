package studio.cyrono.framework666.componentX

import androidx.fragment.app.Fragment
import studio.cyrono.framework666.simple.NotFoundComponentX

/**
 * The component registry: providers are marked under their tags, and go(tag) creates a component.
 */
object ComponentXMap {
    private val providers = HashMap<String, ComponentXProvider>()

    fun mark(provider: ComponentXProvider) {
        providers[provider.tag] = provider
    }

    /**
     * A new instance of the component marked under the tag; for an unknown tag a NotFoundComponentX
     * that names it.
     */
    fun go(tag: String): Fragment {
        val provider = providers[tag] ?: return (NotFoundComponentX.newInstance() as Fragment).apply {
            arguments = NotFoundComponentX.Arguments().also { it.tagName = tag }.toBundle()
        }
        return provider.newInstance() as Fragment
    }
}
