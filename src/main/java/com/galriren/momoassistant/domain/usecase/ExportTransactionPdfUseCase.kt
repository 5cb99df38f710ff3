/*
 * Writes a PDF report of the given transactions to the app's external files directory and archives
 * its reference in the report repository, all on the IO dispatcher. It returns null without
 * writing anything when the list is empty, no active owner exists, or the owner's organization is
 * not found; otherwise it returns the generated file.
 */
package com.galriren.momoassistant.domain.usecase

import android.content.Context

import com.galriren.momoassistant.core.pdf.SecurePdfReportGenerator
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionReport
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.TransactionReportRepository

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportTransactionPdfUseCase(
    private val context: Context,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val organizationRepository: OrganizationRepository,
    private val transactionReportRepository: TransactionReportRepository,
) {
    suspend operator fun invoke(
        transactions: List<Transaction>,
        filtersInfo: String,
    ): File? = withContext(Dispatchers.IO) {
        if (transactions.isEmpty()) return@withContext null

        val owner = deviceOwnerRepository.getActiveOnce() ?: return@withContext null
        val organization = organizationRepository.getById(owner.organizationId) ?: return@withContext null

        // The reference takes the first 8 characters of a random UUID, uppercased, for example
        // "REF-3F2A9C1B". The same value names the file and is archived.
        val referenceId = "REF-${UUID.randomUUID().toString().substring(0, 8).uppercase()}"
        val fileName = "MoMo_Report_$referenceId.pdf"
        val file = File(context.getExternalFilesDir(null), fileName)

        // Génération du rapport PDF
        SecurePdfReportGenerator(context).generateReport(transactions, organization, referenceId, file)

        // Archivage de la référence du rapport
        val report = TransactionReport(
            reference = referenceId,
            organizationId = organization.id,
            userId = owner.userId ?: 0L,
            filtersUsed = filtersInfo,
        )
        // The report is archived only after generation has returned, so a generation failure
        // archives nothing. A null owner userId is stored as 0.
        transactionReportRepository.insert(report)
        file
    }
}
