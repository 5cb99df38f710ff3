/*
 * Declares how an overlay view is added with window layout parameters and later removed.
 */
package com.galriren.momoassistant.service.accessibility

import android.view.View
import android.view.WindowManager

interface AccessibilityOverlayHost {
    fun addOverlayView(view: View, params: WindowManager.LayoutParams)
    fun removeOverlayView(view: View)
}
