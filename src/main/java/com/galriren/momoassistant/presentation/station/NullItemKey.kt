/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.galriren.momoassistant.presentation.station

object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
