/*
 * Unit tests, run without an Android runner, for the parsers that read operator USSD and SMS
 * replies: status classification, MTN balance and recipient-name extraction, Moov confirmation
 * screens, and failure reasons. Each test feeds literal operator-style strings and checks the
 * parsed value, including the null returned when nothing matches.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.core.failure.FailureReasonEngine
import com.galriren.momoassistant.core.utils.extractMtnAvailableAmountRaw
import com.galriren.momoassistant.core.utils.extractRecipientName
import com.galriren.momoassistant.data.ussd.MoovConfirmationParser
import com.galriren.momoassistant.domain.model.FailureReasonCode
import com.galriren.momoassistant.domain.model.FailureSeverity
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.ussd.ConfirmationDetails
import com.galriren.momoassistant.domain.model.ussd.ConfirmationErrorReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UssdParsingTest {

    @Test
    fun responseClassificationPutsFailuresFirst() {
        val parser: UssdResponseParser = DefaultUssdResponseParser
        assertEquals(TransactionStatus.SUCCESS, parser.classify("Transaction successful. Current balance: GHS 10.00"))
        assertEquals(TransactionStatus.SUCCESS, parser.classify("Paiement recu de 229..."))
        // This text has a balance phrase as well as FAILED; the expected FAILED shows that failure
        // markers are checked before success ones.
        assertEquals(TransactionStatus.FAILED, parser.classify("FAILED: insufficient balance. Current balance: GHS 1.00"))
        assertEquals(TransactionStatus.FAILED, parser.classify("Wrong PIN"))
        // Intermediate menus, blank text and accented French stay undecided.
        assertEquals(listOf(null, null, null, null),
            listOf("Enter PIN", " ", null, "Paiement reçu").map { parser.classify(it) })
        // The default parser is expected to return no balance for this text.
        assertNull(parser.parseBalance("Available balance: GHS 5.00"))
    }

    @Test
    fun mtnBalanceAmountsInEnglishAndFrench() {
        // The comma is read as a thousands separator: 16,003.47 becomes 16003.47.
        assertEquals(16003.47, "Available balance: GHS 16,003.47".extractMtnAvailableAmountRaw("GHS", "available balance")!!, 0.0)
        // The lookbehind keeps a bare "solde" from matching the commission one, and each keyword finds its own.
        val fr = "Commission solde: 500 Solde: 16,003"
        // With the same string, "available balance" picks the 16,003 after the bare Solde, and
        // "available commission balance" picks the 500.
        assertEquals(16003.0, fr.extractMtnAvailableAmountRaw("XOF", "available balance")!!, 0.0)
        assertEquals(500.0, fr.extractMtnAvailableAmountRaw("XOF", "available commission balance")!!, 0.0)
        assertNull("Bienvenue".extractMtnAvailableAmountRaw("XOF", "available balance"))
    }

    @Test
    fun recipientNamesFromConfirmationScreens() {
        // Extraction depends on the country code. GH takes the name after CASHIN TO, up to the
        // phone number. BJ takes the name after "pour" or "a", before the trailing digits.
        assertEquals("Jane Sample", "CASHIN TO Jane Sample +233000000000 GHS 10".extractRecipientName("GH"))
        assertEquals("SAMPLE", "Confirmer le paiement pour SAMPLE 00000".extractRecipientName("BJ"))
        assertEquals("jane", "Confirmer le paiement a jane 000000".extractRecipientName("BJ"))
        // A country code with no pattern (TG) gives null, and so does a BJ screen without the
        // trailing digits.
        assertEquals(listOf(null, null), listOf(
            "Confirmer le paiement pour SAMPLE 00000".extractRecipientName("TG"),
            "Confirmer le paiement pour SAMPLE".extractRecipientName("BJ"),
        ))
    }

    @Test
    fun moovConfirmationDetailsAndErrors() {
        val parser = MoovConfirmationParser()
        // Amounts that use a space as the thousands separator (10 000) parse to 10000.0, and the
        // name after the number keeps its initial and dot.
        assertEquals(
            ConfirmationDetails("Jean K. Doe", "97000000", 10000.0, 100.0),
            parser.parseDetails("Vous voulez transferer 10 000 FCFA a Customer 97000000 Jean K. Doe. Frais de transaction : 100 FCFA"),
        )
        // With no Frais part, the fee is null rather than zero.
        assertEquals(
            ConfirmationDetails("Awa Sali", "96000000", 5000.0, null),
            parser.parseDetails("Confirmez retrait 5 000 FCFA au profit de Awa Sali 96000000."),
        )
        assertNull(parser.parseDetails("Votre solde est insuffisant"))
        // A message naming both a wrong PIN and low balance is expected to give
        // INSUFFICIENT_BALANCE, so balance is matched first; a plain prompt gives null.
        assertEquals(
            listOf(
                ConfirmationErrorReason.INSUFFICIENT_BALANCE, ConfirmationErrorReason.INVALID_PIN,
                ConfirmationErrorReason.INVALID_NUMBER, ConfirmationErrorReason.RECIPIENT_NOT_FOUND,
                ConfirmationErrorReason.INSUFFICIENT_BALANCE, null,
            ),
            listOf(
                "Votre solde est insuffisant", "Code secret incorrect", "Numero erroné", "Numero non enregistre",
                "PIN incorrect ou solde insuffisant", "Entrez votre code",
            ).map { parser.parseError(it) },
        )
    }

    @Test
    fun failureReasonsFromOperatorMessages() {
        val cases = listOf(
            "Votre solde est insuffisant" to FailureReasonCode.INSUFFICIENT_BALANCE,
            "Wrong PIN entered" to FailureReasonCode.INVALID_PIN,
            "Invalid number length" to FailureReasonCode.INVALID_NUMBER,
            "Operation NOT ALLOWED" to FailureReasonCode.NOT_ALLOWED,
            "insufficient balance / invalid pin" to FailureReasonCode.INSUFFICIENT_BALANCE,
            "Service indisponible" to FailureReasonCode.UNKNOWN,
        )
        for ((text, code) in cases) {
            val reason = FailureReasonEngine.classify(text)
            assertEquals(text, code, reason.code)
            // Severity follows the code: UNKNOWN is HIGH and every other code here is MEDIUM.
            // Retry is allowed except for UNKNOWN and NOT_ALLOWED.
            assertEquals(text, if (code == FailureReasonCode.UNKNOWN) FailureSeverity.HIGH else FailureSeverity.MEDIUM, reason.severity)
            assertEquals(text, code != FailureReasonCode.UNKNOWN && code != FailureReasonCode.NOT_ALLOWED, reason.retryAllowed)
            // The operator text is kept verbatim; it also serves as each assertion's message, so a
            // failure names its case.
            assertEquals(text, reason.rawOperatorMessage)
        }
        // A null message still yields a reason: UNKNOWN with an empty raw message.
        assertEquals(FailureReasonCode.UNKNOWN to "", FailureReasonEngine.classify(null).let { it.code to it.rawOperatorMessage })
    }
}
