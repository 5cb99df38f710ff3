/*
 * Checks that ExportTransactionPdfUseCase writes a PDF only once an active device owner exists and
 * at least one transaction is given, and that the file it returns names the owner's organization
 * and a generated reference. The use case and the repositories all sit on one in-memory Room
 * database, so each run starts with no owners, organizations or archived reports. Each export call
 * takes a transaction list and a filter label. A null result means no file was written. A written
 * file is read back with PDFBox text extraction, and its reference is then looked up among the
 * archived reports.
 */
package com.galriren.momoassistant.domain.usecase

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.TransactionReportRepositoryImpl
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.DeviceOwner
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ExportTransactionPdfUseCaseTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * All repositories share this in-memory database, so rows inserted through one of them are
     * visible to the use case; it is discarded by close() after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val owners = DeviceOwnerRepositoryImpl(db.deviceOwnerDao())
    private val reports = TransactionReportRepositoryImpl(db.transactionReportDao())
    private val export = ExportTransactionPdfUseCase(context, owners, OrganizationRepositoryImpl(db.organizationDao()), reports)

    @After
    fun close() = db.close()

    @Test
    fun pdfReportWrittenForATransactionAndArchivedUnderItsReference() = runBlocking {
        // The PDFBox Android resource loader is initialised with the context before any PDF is
        // written or read in this test.
        PDFBoxResourceLoader.init(context)
        val tx = Transaction(
            transactionType = TransactionType.CASH_IN, amount = 250.0, country = Country.GHANA,
            contactName = "Ama Mensah", phoneNumber = "0241111111", reference = "TGA-0001",
        )
        // Without an active device owner nothing is written.
        assertNull(export(listOf(tx), "Tous"))

        // The owner inserted next points at organization 5, whose name "Agence Ama" must later
        // appear in the PDF text.
        OrganizationRepositoryImpl(db.organizationDao()).insert(Organization(id = 5, name = "Agence Ama", organizationCode = "AMA01"))
        owners.insert(DeviceOwner(organizationId = 5, userId = 42))
        // An owner alone is not enough: an empty transaction list still yields no file.
        assertNull(export(emptyList(), "Tous"))

        val file = export(listOf(tx), "Dépôts · SIM 1")!!
        // The file is named MoMo_Report_<reference>.pdf; stripping both ends leaves the reference,
        // e.g. "MoMo_Report_REF-1A2B3C4D.pdf" gives "REF-1A2B3C4D".
        val reference = file.name.removePrefix("MoMo_Report_").removeSuffix(".pdf")
        // The reference is REF- followed by exactly eight uppercase hexadecimal digits.
        assertTrue(reference.matches(Regex("REF-[0-9A-F]{8}")))
        // use closes the loaded document once its text has been extracted.
        val text = PDDocument.load(file).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("Agence Ama") && text.contains(reference))

        val archived = reports.findByReference(reference)!!
        assertEquals(listOf(5L, 42L, "Dépôts · SIM 1"), listOf(archived.organizationId, archived.userId, archived.filtersUsed))
    }
}
