/*
 * Reassignable triple; data-class equality and hashCode follow the current field values.
 */
package studio.cyrono.framework666.model

data class MutableTriple<A, B, C>(var first: A, var second:B, var third:C)
