/*
 * Implementers expose one non-null tag of any type through uniqueTag.
 */
package studio.cyrono.framework666.interfaces

interface UniqueData {
    fun uniqueTag():Any
}
