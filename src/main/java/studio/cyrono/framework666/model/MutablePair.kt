/*
 * Reassignable pair; data-class equality and hashCode follow the current field values.
 */
package studio.cyrono.framework666.model

data class MutablePair<A, B>(var first: A, var second:B)
