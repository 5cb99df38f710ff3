/*
 * Checks the MTN and Moov SMS parsers, operator detection and SmsParserEngine on fixed message
 * texts. The helpers build an SmsRecord with one fixed receive time and sender MobileMoney,
 * optionally tagged with a subscription id, and hand it to a fresh parser. The row extension
 * flattens the fields most assertions compare into one ordered list, so a single assertEquals
 * checks a whole parse. The engine test shows the engine trying parsers in list order and then
 * adding SIM, direction, currency and merchant-account results on top.
 */
package com.galriren.momoassistant.core.sms

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.SmsRecord
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.sms.Direction
import com.galriren.momoassistant.domain.model.sms.ExternalSubtype
import com.galriren.momoassistant.domain.model.sms.ParsedSms
import com.galriren.momoassistant.domain.model.sms.ParsedSmsConfidence
import com.galriren.momoassistant.domain.model.sms.toSmsParsedPayload
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SmsParsingTest {

    /**
     * The fixed timestamp feeds both the synthetic SMS- reference and the payload's receivedAt, as
     * later assertions show.
     */
    private fun sms(body: String, subId: Int? = null) = SmsRecord(body, 1_700_000_000_000L, "MobileMoney", subId)
    private fun mtn(body: String) = MtnParser().parse(sms(body))
    private fun moov(body: String) = MoovParser().parse(sms(body))

    /** type, subtype, amount, balance, fee, reference, sender, receiver, receiverPhone, appReference */
    private fun ParsedSms.row() = listOf(
        transactionType, externalSubtype, amount, balance, fee, reference, sender, receiver, receiverPhone, appReference,
    )

    @Test
    fun mtnIncomingTransfersInEnglishAndFrench() {
        // English MTN text: amount, balance and Transaction ID are read, the zero fee comes out as
        // null, and the reference is the bare id.
        val en = mtn(
            "Payment received for GHS 150.00 from JOHN DOE Current Balance: GHS 1,250.50 . " +
                "Available Balance: GHS 1,250.50. Transaction ID: 12345678901. Fee: 0.00",
        )
        assertEquals(
            listOf(TransactionType.INCOMING_TRANSFER, null, 150.0, 1250.5, null, "12345678901", "JOHN DOE", null, null, null),
            en.row(),
        )
        // The content alone makes the parse VERIFIED, yet with no subscription id on the record
        // the operator confidence stays INFERRED.
        assertEquals(listOf("GHS", TransactionStatus.SUCCESS, Operator.MTN, ParsedSmsConfidence.VERIFIED),
            listOf(en.currency, en.status, en.detectedOperator, en.confidence))
        assertEquals(ParsedSmsConfidence.INFERRED, en.operatorConfidence)

        // French transfer: commas separate thousands, the currency is the bare F suffix, and the
        // number in parentheses becomes the sender phone, apart from the name.
        val fr = mtn("Transfert 5,000F de KOFFI Jean (22997000001) 2024-03-01 10:15:00 Message: merci. Solde : 25,000F ID : 987654321")
        assertEquals(
            listOf(TransactionType.INCOMING_TRANSFER, null, 5000.0, 25000.0, null, "987654321", "KOFFI Jean", null, null, null),
            fr.row(),
        )
        assertEquals("22997000001" to "F", fr.senderPhone to fr.currency)
        // An ID field is present, so the reference is a real one, not synthetic.
        assertFalse(fr.isSyntheticReference)
    }

    @Test
    fun mtnExternalTransactions() {
        val ext = TransactionType.EXTERNAL_TRANSACTION
        // English Cash In maps to CASH_IN, with the named party as receiver and the Financial
        // Transaction Id as the reference.
        assertEquals(
            listOf(ext, ExternalSubtype.CASH_IN, 200.0, 3000.0, null, "555111", null, "AMA SERWAA", null, null),
            mtn("Cash In made for GHS 200.00 to AMA SERWAA. Current Balance: GHS 3,000.00. Financial Transaction Id: 555111.").row(),
        )
        // No transaction id: the reference falls back to the receive time and is flagged synthetic.
        val out = mtn("Cash Out made for GHS 50.00 for KWAME. Current Balance: GHS 10.00")
        assertEquals(
            listOf(ext, ExternalSubtype.CASH_OUT, 50.0, 10.0, null, "SMS-1700000000000", null, "KWAME", null, null),
            out.row(),
        )
        assertTrue(out.isSyntheticReference)
        // French Depot is CASH_IN; French ids get an ID: prefix unlike the English ones, and the
        // token after Ref: becomes appReference.
        assertEquals(
            listOf(ext, ExternalSubtype.CASH_IN, 10000.0, 40000.0, null, "ID:111222", null, "SAMPLE Paul", "22961000000", "ABC123"),
            mtn("Depot 10,000F a SAMPLE Paul (22961000000) 2024-03-01 09:00:00 Ref: ABC123 Solde : 40,000F ID : 111222").row(),
        )
        // A "Ref:" directly followed by the Solde field holds no app reference.
        assertEquals(
            listOf(ext, ExternalSubtype.CASH_OUT, 7000.0, 33000.0, null, "ID:111223", null, "SAMPLE Paul", "22961000000", null),
            mtn("Retrait 7,000F a SAMPLE Paul (22961000000) 2024-03-01 09:30:00 Ref: Solde : 33,000F ID : 111223").row(),
        )
        // A French Transfert to a party is an AGENT_PAYMENT rather than an incoming transfer,
        // Frais supplies the fee, and Ref: may come after Solde.
        assertEquals(
            listOf(ext, ExternalSubtype.AGENT_PAYMENT, 3000.0, 12000.0, 50.0, "ID:333444", null, "SHOP X", "22990000000", "INV42"),
            mtn("Transfert 3,000F a SHOP X (22990000000) 2024-03-01 11:00:00 Frais : 50F Solde : 12,000F Ref: INV42 ID : 333444").row(),
        )
        // Paiement from a party is a MERCHANT_DEPOSIT, and the Frais field is still read when it
        // follows the ID.
        assertEquals(
            listOf(ext, ExternalSubtype.MERCHANT_DEPOSIT, 2500.0, 50000.0, 25.0, "ID:444555", null, "CLIENT A", "22966000000", null),
            mtn("Paiement 2,500F de CLIENT A (22966000000) 2024-03-01 12:00:00 Message : achat Solde : 50,000F ID : 444555 Frais : 25F").row(),
        )
        // Commission credit: only amount, balance and reference are filled, with no parties.
        assertEquals(
            listOf(ext, ExternalSubtype.AGENT_COMMISSION, 12.5, 112.5, null, "777888", null, null, null, null),
            mtn("An amount of GHS 12.50 has been credited to your commission account. Your new balance: GHS 112.50. Financial Transaction Id: 777888.").row(),
        )
        // English payment made: the value after Reference: becomes the reference as is, with no
        // ID: prefix.
        assertEquals(
            listOf(ext, ExternalSubtype.AGENT_PAYMENT, 80.0, 20.0, null, "INV-9", null, null, null, null),
            mtn("Payment made for GHS 80.00 to SHOP LTD. Reference: INV-9. Current Balance: GHS 20.00.").row(),
        )
    }

    @Test
    fun mtnBalanceOnlyAndUnknownTexts() {
        val parser = MtnParser()
        // Balance-only text yields no type or status, but the lowercase ghs is uppercased and
        // confidence is VERIFIED.
        val balanceOnly = parser.parse(sms("Your Current Balance: ghs 1,000.00"))
        assertEquals(listOf(null, null, 1000.0, "GHS", ParsedSmsConfidence.VERIFIED),
            listOf(balanceOnly.transactionType, balanceOnly.status, balanceOnly.balance, balanceOnly.currency, balanceOnly.confidence))
        // A French balance line on its own is enough for canParse.
        assertTrue(parser.canParse(sms("Solde : 12,500F")))
        assertFalse(parser.canParse(sms("Bonjour, votre code est 1234")))
        // Text with no known fields still returns a result, marked UNKNOWN, rather than failing.
        assertEquals(ParsedSmsConfidence.UNKNOWN, parser.parse(sms("Bonjour")).confidence)
    }

    @Test
    fun moovCashInCashOutAirtimeAndBalance() {
        // Moov uses spaces as thousands separators and FCFA; this text maps to CASH_IN and,
        // lacking an id, gets the synthetic reference.
        val cashIn = moov("Vous avez envoyé 10 000 FCFA au 97000000. Nouveau solde : 45 500 FCFA")
        assertEquals(
            listOf(TransactionType.EXTERNAL_TRANSACTION, ExternalSubtype.CASH_IN, 10000.0, 45500.0, null, "SMS-1700000000000", null, null, null, null),
            cashIn.row(),
        )
        // Moov results report XOF as the currency for FCFA amounts.
        assertEquals(listOf(Operator.MOOV, "XOF", TransactionStatus.SUCCESS, ParsedSmsConfidence.VERIFIED),
            listOf(cashIn.detectedOperator, cashIn.currency, cashIn.status, cashIn.confidence))
        // The reçu de wording maps to CASH_OUT.
        assertEquals(
            listOf(ExternalSubtype.CASH_OUT, 25000.0, 70500.0),
            moov("25 000 FCFA reçu de 96000000. Nouveau solde : 70 500 FCFA").let { listOf(it.externalSubtype, it.amount, it.balance) },
        )
        // An airtime reload has no transaction type; its commission is read apart from the fee,
        // and the balance label may carry extra words before the colon.
        val airtime = moov("Vous avez rechargé 1 000 FCFA au 95000000. Votre commission : 50 FCFA. Nouveau solde Moov Money : 9 000 FCFA")
        assertEquals(listOf(null, 1000.0, 50.0, 9000.0, null, TransactionStatus.SUCCESS),
            listOf(airtime.transactionType, airtime.amount, airtime.commission, airtime.balance, airtime.reference, airtime.status))
        // Compte Principal is also read as the balance.
        assertEquals(6489.0, moov("Compte Principal : 6 489 FCFA").balance)
        assertFalse(MoovParser().canParse(sms("Bonjour")))
        val none = moov("Bonjour")
        // Unparseable Moov text leaves status and currency null, with UNKNOWN confidence.
        assertEquals(listOf(null, null, ParsedSmsConfidence.UNKNOWN), listOf(none.status, none.currency, none.confidence))
    }

    @Test
    fun operatorDetectionPrefersKnownSimThenContent() {
        val sims = listOf(OperatorDetector.KnownSim(3, "Moov Africa"), OperatorDetector.KnownSim(4, "Celtiis"))
        fun detect(body: String, subId: Int?) = OperatorDetector.detect(sms(body, subId), sims).let { it.operator to it.confidence }
        // A known subscription id wins over content: MTN-looking English text on subscription 3
        // comes out as MOOV, VERIFIED.
        assertEquals(Operator.MOOV to ParsedSmsConfidence.VERIFIED, detect("Current Balance", 3))
        // The body is irrelevant once the SIM is known.
        assertEquals(Operator.CELTIS to ParsedSmsConfidence.VERIFIED, detect("x", 4))
        // Unknown id 9 falls back to the content, here MTN wording, at INFERRED confidence.
        assertEquals(Operator.MTN to ParsedSmsConfidence.INFERRED, detect("Retrait 500F", 9))
        // With neither a SIM nor recognisable content, no operator is returned.
        assertEquals(null to ParsedSmsConfidence.UNKNOWN, detect("Bonjour", null))
    }

    @Test
    fun engineEnrichesWithKnownSimDirectionCurrencyAndMerchantAccounts() = runBlocking {
        // Moov is listed first, so it gets the first chance at each text.
        val engine = SmsParserEngine(
            parsers = listOf(MoovParser(), MtnParser()),
            knownSimProvider = InMemoryKnownSimProvider(listOf(OperatorDetector.KnownSim(2, "MTN BJ", "SIM_2_2", Country.BENIN))),
            merchantAccountProvider = InMemoryMerchantAccountProvider(),
        )
        // Text that no parser accepts gives null from the engine, unlike a parser's own UNKNOWN
        // result.
        assertNull(engine.parse(sms("Bonjour")))

        // Subscription 2 matches the known SIM, so the result gains its SIM id and country and a
        // VERIFIED operator; currency keeps the raw F while currencyIso gives XOF.
        val depot = engine.parse(sms("Depot 1,000F a A B (22961000000) 2024-03-01 09:00:00 Solde : 4,000F ID : 1", subId = 2))!!
        assertEquals(
            listOf("SIM_2_2", Country.BENIN, Operator.MTN, ParsedSmsConfidence.VERIFIED, Direction.INCOMING, "F", "XOF"),
            listOf(depot.simId, depot.country, depot.detectedOperator, depot.operatorConfidence, depot.direction, depot.currency, depot.currencyIso),
        )
        // The first parser that accepts the text wins; an unknown SIM leaves the parser's inference.
        val moov = engine.parse(sms("25 000 FCFA reçu de 96000000. Nouveau solde : 70 500 FCFA", subId = 7))!!
        // A Moov CASH_OUT comes out OUTGOING, and the unknown subscription 7 leaves simId null.
        assertEquals(listOf(Operator.MOOV, ParsedSmsConfidence.INFERRED, null, Direction.OUTGOING),
            listOf(moov.detectedOperator, moov.operatorConfidence, moov.simId, moov.direction))

        // Sender TRANS GHANA ACCESS P2M turns this incoming transfer into a
        // MERCHANT_INTERNAL_TRANSFER_IN external transaction.
        val internalIn = engine.parse(
            sms("Transfert 5,000F de TRANS GHANA ACCESS P2M (22997000001) 2024-03-01 10:15:00 Solde : 25,000F ID : 42"),
        )!!
        assertEquals(listOf(TransactionType.EXTERNAL_TRANSACTION, ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_IN, Direction.INCOMING),
            listOf(internalIn.transactionType, internalIn.externalSubtype, internalIn.direction))
        // Sending to TRANS GHANA ACCESS IFU is reclassified as MERCHANT_SETTLEMENT_TO_AGENT,
        // outgoing.
        val settlement = engine.parse(
            sms("Transfert 3,000F a TRANS GHANA ACCESS IFU (22990000000) 2024-03-01 11:00:00 Frais : 50F Solde : 12,000F ID : 43"),
        )!!
        assertEquals(ExternalSubtype.MERCHANT_SETTLEMENT_TO_AGENT to Direction.OUTGOING, settlement.externalSubtype to settlement.direction)
        // A settlement sender does not reclassify an incoming transfer.
        val incoming = engine.parse(
            sms("Transfert 5,000F de TRANS GHANA ACCESS IFU (22997000001) 2024-03-01 10:15:00 Solde : 25,000F ID : 44"),
        )!!
        assertEquals(TransactionType.INCOMING_TRANSFER to Direction.INCOMING, incoming.transactionType to incoming.direction)

        // The payload is keyed by field name: enums appear as their names, the country as BJ,
        // receivedAt as an ISO-8601 UTC instant built from the fixed timestamp, and the argument
        // fills appVersion while parserVersion comes from the parser side.
        val payload = depot.toSmsParsedPayload("1.2.3")
        assertEquals(
            listOf(1000.0, "XOF", "INCOMING", "BJ", "MTN", "CASH_IN", "ID:1", "2023-11-14T22:13:20Z", "1.0.0", "1.2.3"),
            listOf("amount", "currencyIso", "direction", "country", "detectedOperator", "externalSubtype", "reference",
                "receivedAt", "parserVersion", "appVersion").map { payload[it] },
        )
    }
}
