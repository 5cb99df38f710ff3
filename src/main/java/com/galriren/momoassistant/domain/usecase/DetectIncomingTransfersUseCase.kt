package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.IncomingTransferEvent
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToLong

fun IncomingTransferEvent.buildResultMessage(country: Country): String? {
    // Without a balance there is nothing to report, so no message is built.
    val bal = balanceAfter ?: return null
    return if (country == Country.GHANA) {
        // US symbols give "1,234.50" for 1234.5 whatever the device locale.
        val ghsBalance = DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(bal)
        "Current Balance: GHS $ghsBalance. Available Balance: GHS $ghsBalance."
    } else {
        // FCFA is shown without decimals, so 1500.6 shows as 1501.
        val cfaAmount = bal.roundToLong()
        "Solde courant: $cfaAmount FCFA Solde disponible: $cfaAmount FCFA"
    }
}
