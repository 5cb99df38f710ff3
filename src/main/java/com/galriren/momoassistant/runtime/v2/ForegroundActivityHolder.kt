package com.galriren.momoassistant.runtime.v2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/**
 * Tracks the resumed activity so that JobExecutionCoordinator can hand a host to the USSD flow.
 * Held weakly, so a destroyed activity is never kept alive; [current] is null while the app is in
 * the background.
 */
class ForegroundActivityHolder : Application.ActivityLifecycleCallbacks {

    @Volatile
    private var resumed: WeakReference<FragmentActivity>? = null

    val current: FragmentActivity?
        get() = resumed?.get()

    override fun onActivityResumed(activity: Activity) {
        if (activity is FragmentActivity) resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
