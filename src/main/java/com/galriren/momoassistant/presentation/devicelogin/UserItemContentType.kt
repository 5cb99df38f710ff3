/*
 * Converts a per-user content-type function into the index-based form by reading items at that
 * index.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.User

class UserItemContentType(
    private val contentType: (User) -> Any?,
    private val items: List<User>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
