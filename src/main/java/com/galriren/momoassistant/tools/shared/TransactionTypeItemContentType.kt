/*
 * Gives a lazy list its content type for an index by passing that index's entry to the supplied
 * function.
 */
package com.galriren.momoassistant.tools.shared

internal class TransactionTypeItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
