/*
 * Maps header names to values while keeping every put in insertion order, so one name can repeat.
 * keys holds the distinct names, while realKeys, values and entries each gain one item per put and
 * stay index-aligned.
 */
package com.dorteria.webHelper

import java.util.ArrayList
import java.util.LinkedHashSet

class HeaderMap : Map<String, String> {
    // every put is recorded, so a key may appear here more than once
    private val realKeys = ArrayList<String>()
    override val entries: MutableSet<Map.Entry<String, String>> = LinkedHashSet()
    override val keys: MutableSet<String> = LinkedHashSet()
    override val values = ArrayList<String>()

    /**
     * Counts puts, not names: putting "A" twice gives size 2 while keys holds one name.
     */
    override val size: Int
        get() = values.size

    override fun isEmpty(): Boolean {
        return keys.isEmpty()
    }

    override fun containsKey(key: String): Boolean {
        return keys.contains(key)
    }

    override fun containsValue(value: String): Boolean {
        return this.values.contains(value)
    }

    override fun get(key: String): String? {
        if (!keys.contains(key)) {
            return null
        }
        // indexOf finds the first occurrence, so after put("A","1") and put("A","2"), get("A")
        // returns "1".
        val index = realKeys.indexOf(key)
        return values[index]
    }

    fun put(key: String, value: String) {
        if (!keys.contains(key)) {
            keys.add(key)
        }
        realKeys.add(key)
        values.add(value)
        // Entry objects compare by identity, so the set keeps one entry per put even for repeated
        // pairs.
        entries.add(object : Map.Entry<String, String> {
            override val key: String = key
            override val value: String = value
        })
    }
}
