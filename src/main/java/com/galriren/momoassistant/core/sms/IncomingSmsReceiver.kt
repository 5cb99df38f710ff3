/*
 * Reacts to incoming SMS broadcasts by enqueuing one SmsReconciliationWorker run through
 * WorkManager; the message itself is never read here, so all parsing happens later in the worker.
 */
package com.galriren.momoassistant.core.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.util.Log
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

/**
 * Déclenche une réconciliation à la réception d'un SMS — aucun parsing ici.
 */
class IncomingSmsReceiver : BroadcastReceiver() {

    private companion object {
        const val TAG = "TgaIncomingSms"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action returns without queuing work.
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        Log.d(TAG, "SMS_RECEIVED reçu, enfilage de SmsReconciliationWorker")
        val work = OneTimeWorkRequestBuilder<SmsReconciliationWorker>().build()
        WorkManager.getInstance(context).enqueue(work)
    }
}
