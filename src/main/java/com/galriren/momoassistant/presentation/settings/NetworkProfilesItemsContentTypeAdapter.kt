/*
 * Maps a list index to the content type the supplied function gives for that item.
 */
package com.galriren.momoassistant.presentation.settings

class NetworkProfilesItemsContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
