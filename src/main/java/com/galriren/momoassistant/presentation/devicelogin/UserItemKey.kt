/*
 * Converts a per-user key function into an index-based one by looking up items at the index.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.User

class UserItemKey(
    private val key: (User) -> Any,
    private val items: List<User>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
