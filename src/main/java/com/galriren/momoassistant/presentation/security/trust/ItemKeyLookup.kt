package com.galriren.momoassistant.presentation.security.trust

import kotlin.jvm.functions.Function1

// Resolves the key of the item at the given index.
class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws; the key function sees the element, never the index.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
