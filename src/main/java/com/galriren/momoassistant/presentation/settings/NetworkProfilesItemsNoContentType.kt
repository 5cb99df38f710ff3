/*
 * A content-type function that returns null for any item.
 */
package com.galriren.momoassistant.presentation.settings

object NetworkProfilesItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
