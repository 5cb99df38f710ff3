package com.galriren.momoassistant.presentation.security.trust

import kotlin.jvm.functions.Function1

// Default per-item value for lazy list items: always null.
object DefaultItemKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item maps to the same null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
