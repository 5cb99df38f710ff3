/*
 * Turns a per-item content-type function into an index lookup: it applies the function to
 * items[index].
 */
package com.galriren.momoassistant.presentation.station

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
