package com.galriren.momoassistant.presentation.devicelogin

// Default per-item lambda for lazy lists: yields null for every item.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * It ignores its argument, so one shared instance serves every item type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
