package com.galriren.momoassistant.presentation.security.components

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity

/**
 * Remonte la chaîne de ContextWrapper jusqu'à la FragmentActivity.
 */
fun Context.findFragmentActivity(): FragmentActivity {
    var ctx: Context = this
    while (ctx is ContextWrapper) {
        // Test before unwrapping, since an Activity is itself a ContextWrapper.
        if (ctx is FragmentActivity) return ctx
        ctx = ctx.baseContext
    }
    // No wrapper left to unwrap, so this throws IllegalStateException.
    error("Aucune FragmentActivity trouvée dans la chaîne de contexte")
}

/** [findFragmentActivity] for callers that do without a host: null when there is none. */
fun Context.fragmentActivityOrNull(): FragmentActivity? = runCatching { findFragmentActivity() }.getOrNull()
