/*
 * Plays short haptic cues for input events. perform() first checks the system haptic setting, then
 * maps each HapticProfile either to a view feedback constant when a View is supplied or to a
 * direct one-shot or waveform vibration otherwise. The vibrator is looked up lazily on first
 * fallback use, through VibratorManager on Android 12 and later and through the older vibrator
 * service before that.
 */
package com.galriren.momoassistant.core.ui.input

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.view.HapticFeedbackConstants
import android.view.View

class HapticManager(private val context: Context)
{
    /**
     * Resolved once; a null result turns every fallback vibration into a no-op.
     */
    private val vibrator: Vibrator? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
        }
        else
        {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }

    fun isHapticFeedbackEnabled(): Boolean
    {
        return try
        {
            // A missing setting reads as 1, so feedback counts as enabled and only an explicit 0
            // turns it off.
            Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0
        }
        catch (e: Exception)
        {
            // Default to true if unable to read settings
            true
        }
    }

    fun perform(
        profile: HapticProfile,
        view: View? = null
    )
    {
        // Guards both paths, so a disabled setting also suppresses direct vibrator calls, not only
        // view feedback.
        if (!isHapticFeedbackEnabled()) return

        when (profile)
        {
            is HapticProfile.KeyPress ->
            {
                if (view != null)
                {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
                else
                {
                    vibrateEffect(duration = 20, amplitude = VibrationEffect.DEFAULT_AMPLITUDE)
                }
            }

            is HapticProfile.Delete ->
            {
                if (view != null)
                {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
                else
                {
                    vibrateEffect(duration = 35, amplitude = VibrationEffect.DEFAULT_AMPLITUDE)
                }
            }

            is HapticProfile.Transaction,
            is HapticProfile.Pin ->
            {
                if (view != null)
                {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }
                else
                {
                    vibrateEffect(duration = 25, amplitude = VibrationEffect.DEFAULT_AMPLITUDE)
                }
            }

            is HapticProfile.Success ->
            {
                // CONFIRM and REJECT exist only from Android 11 (API 30), so older devices fall
                // back to the vibration pattern even when a view is supplied.
                if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
                }
                else
                {
                    // Timings in milliseconds: wait 0, buzz 40, pause 60, buzz 40, giving a double
                    // pulse lasting 140 ms.
                    vibratePattern(longArrayOf(0, 40, 60, 40))
                }
            }

            is HapticProfile.Error ->
            {
                if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    view.performHapticFeedback(HapticFeedbackConstants.REJECT)
                }
                else
                {
                    // Three 50 ms buzzes separated by 50 ms pauses, 250 ms in all, longer than the
                    // success pattern.
                    vibratePattern(longArrayOf(0, 50, 50, 50, 50, 50))
                }
            }
        }
    }

    private fun vibrateEffect(
        duration: Long,
        amplitude: Int
    )
    {
        // Does nothing when the vibrator is null or reports no vibration hardware.
        vibrator?.takeIf { it.hasVibrator() }?.vibrate(
            VibrationEffect.createOneShot(duration, amplitude)
        )
    }

    private fun vibratePattern(pattern: LongArray)
    {
        // A repeat index of -1 plays the pattern once without looping.
        vibrator?.takeIf { it.hasVibrator() }?.vibrate(
            VibrationEffect.createWaveform(pattern, -1)
        )
    }
}
