/*
 * Draws transactions as a five-column table on A4 pages under an organization header and optional
 * logo, then locks the PDF's permissions and writes it to outputFile. generateReport works
 * top-down with a running y coordinate that each element lowers. When y drops under 80 points, it
 * adds a footer to the current page, closes that page's stream and opens a new page. drawFooter
 * runs once per page, just before that page's stream closes.
 */
package com.galriren.momoassistant.core.pdf

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.galriren.momoassistant.core.utils.toCurrencyFormat
import com.galriren.momoassistant.core.utils.toShortDateTime
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.Transaction
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class SecurePdfReportGenerator(private val context: Context) {

    fun generateReport(
        transactions: List<Transaction>,
        organization: Organization,
        reference: String,
        outputFile: File
    ) {
        // use closes the document whether drawing and saving succeed or throw.
        PDDocument().use { doc ->
            val page = PDPage(PDRectangle.A4)
            doc.addPage(page)
            // Replaced by a fresh stream on each overflow page; each stream must be closed before
            // the next opens or the document is saved.
            var cs = PDPageContentStream(doc, page)

            val w = page.mediaBox.width
            val h = page.mediaBox.height
            val margin = 50f
            val bold = PDType1Font.HELVETICA_BOLD
            val regular = PDType1Font.HELVETICA
            // PDF y grows upward from the bottom edge, so drawing starts near the top (about 792
            // on an 842-point A4 page) and moves down.
            var y = h - margin

            // --- Logo + Header ---
            organization.logoUri?.takeIf { it.isNotBlank() }?.let { uriStr ->
                try {
                    val uri = Uri.parse(uriStr)
                    val bitmap = context.contentResolver.openInputStream(uri)?.use {
                        BitmapFactory.decodeStream(it)
                    }
                    if (bitmap != null) {
                        val pdImage = LosslessFactory.createFromImage(doc, bitmap)
                        val logoW = 80f
                        // Keeps the aspect ratio at a fixed 80-point width: a 400×200 bitmap is
                        // drawn 80×40, right-aligned with its top at y.
                        val logoH = bitmap.height.toFloat() / bitmap.width * logoW
                        cs.drawImage(pdImage, w - margin - logoW, y - logoH, logoW, logoH)
                    }
                } catch (_: Exception) { /* skip logo if unavailable */ }
            }

            cs.beginText()
            cs.setFont(bold, 18f)
            cs.newLineAtOffset(margin, y)
            cs.showText(organization.name)
            cs.endText()
            // The logo leaves y untouched, so the title lines sit beside it rather than below it.
            y -= 22f

            cs.beginText()
            cs.setFont(regular, 10f)
            cs.newLineAtOffset(margin, y)
            cs.showText("Référence : $reference")
            cs.endText()
            y -= 30f

            cs.setLineWidth(0.5f)
            cs.moveTo(margin, y)
            cs.lineTo(w - margin, y)
            cs.stroke()
            y -= 20f

            // --- Column headers ---
            val colWidths = listOf(90f, 95f, 125f, 90f, 80f)
            val headers = listOf("Date", "Type", "Destinataire", "Montant", "Statut")
            cs.setFont(bold, 9f)
            var x = margin
            headers.forEachIndexed { i, header ->
                cs.beginText()
                cs.newLineAtOffset(x, y)
                cs.showText(header)
                cs.endText()
                x += colWidths[i]
            }
            y -= 5f
            cs.moveTo(margin, y)
            cs.lineTo(w - margin, y)
            cs.stroke()
            y -= 12f

            // --- Transaction rows ---
            cs.setFont(regular, 8f)
            // Fonts do not carry over between content streams, so the new page's stream sets its
            // font again.
            transactions.forEach { tx ->
                if (y < 80f) {
                    drawFooter(cs, w, margin, regular)
                    cs.close()
                    val newPage = PDPage(PDRectangle.A4)
                    doc.addPage(newPage)
                    cs = PDPageContentStream(doc, newPage)
                    cs.setFont(regular, 8f)
                    y = newPage.mediaBox.height - margin
                }

                // Blank contact names fall back to the phone number; text is cut by character
                // count, not by measured width.
                val cells = listOf(
                    tx.createdAt.toShortDateTime(),
                    tx.transactionType.name.take(12),
                    (tx.contactName.takeIf { it.isNotBlank() } ?: tx.phoneNumber).take(20),
                    tx.amount.toCurrencyFormat(tx.country.currencyCode),
                    tx.status.name.take(10)
                )
                x = margin
                cells.forEachIndexed { i, cell ->
                    cs.beginText()
                    cs.newLineAtOffset(x, y)
                    cs.showText(cell)
                    cs.endText()
                    x += colWidths[i]
                }
                // At 13 points per row, the first page holds 48 rows and each later page holds 55.
                y -= 13f
            }

            drawFooter(cs, w, margin, regular)
            cs.close()

            // --- Restrict permissions and encrypt ---
            val ap = AccessPermission()
            ap.setCanModify(false)
            ap.setCanExtractContent(false)
            ap.setCanPrint(true)
            ap.setReadOnly()
            // The random owner password is never stored or returned, so this method leaves no way
            // to lift the restrictions later.
            val spp = StandardProtectionPolicy(UUID.randomUUID().toString(), "", ap)
            spp.encryptionKeyLength = 128
            doc.protect(spp)

            FileOutputStream(outputFile).use { doc.save(it) }
        }
    }

    private fun drawFooter(cs: PDPageContentStream, pageW: Float, margin: Float, font: PDType1Font) {
        val text = "Généré par MoMo Assistant"
        // Font widths are in thousandths of the font size, so this gives the width of the 9-point
        // text in points for centring.
        val textW = font.getStringWidth(text) / 1000f * 9f
        cs.beginText()
        cs.setFont(font, 9f)
        // The baseline sits 25 points above the bottom edge, below the 80-point row cutoff.
        cs.newLineAtOffset((pageW - textW) / 2f, margin / 2f)
        cs.showText(text)
        cs.endText()
    }
}
