package com.galriren.momoassistant.presentation.security.trust

import kotlin.jvm.functions.Function1

// Resolves the content type of the item at the given index.
class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws; content type depends only on the element.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
