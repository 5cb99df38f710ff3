/*
 * Tests HistoryViewModel filtering over four transactions stored in an in-memory Room database.
 * uiState is kept collected on viewModelScope, and awaitState drives the Robolectric main looper
 * until a predicate on the state holds, so each filter or query change is checked after it
 * settles. Type, SIM and search filters combine, and totals are grouped by currency, with income
 * and expense split by transaction type.
 */
package com.galriren.momoassistant.presentation.history

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.TransactionReportRepositoryImpl
import com.galriren.momoassistant.data.repository.TransactionRepositoryImpl
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class HistoryViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Each test instance gets its own database, released by close after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun typeSimAndSearchFiltersWithTotalsPerCurrency() {
        val repository = TransactionRepositoryImpl(db.transactionDao())
        // Sets only the fields the filters and totals read; every other Transaction property keeps
        // its default.
        fun tx(type: TransactionType, amount: Double, country: Country, slot: Int?, name: String, phone: String) =
            Transaction(transactionType = type, amount = amount, country = country, sourceSimSlot = slot, contactName = name, phoneNumber = phone)
        runBlocking {
            // Three Ghana rows and one Benin row, with SIM slots 1, 2, 1 and null, so each SIM
            // filter selects a different subset.
            listOf(
                tx(TransactionType.CASH_IN, 100.0, Country.GHANA, 1, "Ama Mensah", "0241111111"),
                tx(TransactionType.CASH_OUT, 40.0, Country.GHANA, 2, "Kofi", "0242222222"),
                tx(TransactionType.CASH_OUT, 5000.0, Country.BENIN, 1, "Ama Bio", "0197777777"),
                tx(TransactionType.MONEY_TRANSFER, 10.0, Country.GHANA, null, "Yaw", "0243333333"),
            ).forEach { repository.insert(it) }
        }
        // Built over the same database only to satisfy HistoryViewModel's constructor; this test
        // triggers no export.
        val exportPdf = ExportTransactionPdfUseCase(
            context,
            DeviceOwnerRepositoryImpl(db.deviceOwnerDao()),
            OrganizationRepositoryImpl(db.organizationDao()),
            TransactionReportRepositoryImpl(db.transactionReportDao()),
        )
        val vm = HistoryViewModel(repository, exportPdf)
        // A collector is kept running so the state flow stays subscribed while the test reads
        // uiState.value.
        vm.viewModelScope.launch { vm.uiState.collect() }

        // All rows: cash-outs are the agent's income, cash-ins and transfers its expense, per currency.
        var state = vm.awaitState { !it.isLoading }
        assertEquals(4, state.transactions.size)
        // GHS income 40.0 is the single cash-out, and expense 110.0 is the 100.0 cash-in plus the
        // 10.0 transfer; the Benin 5000.0 cash-out is the only XOF row, so its expense is 0.0.
        assertEquals(
            listOf(CurrencyTotal("GHS", 40.0, 110.0), CurrencyTotal("XOF", 5000.0, 0.0)),
            state.totalsByCurrency,
        )

        vm.onFilterChange(HistoryFilter.CASH_IN)
        state = vm.awaitState { it.filter == HistoryFilter.CASH_IN }
        assertEquals(listOf("Ama Mensah"), state.transactions.map { it.contactName })
        // With only the cash-in left, GHS income drops to 0.0 and expense is 100.0, and no XOF
        // entry is listed once no row in that currency remains.
        assertEquals(listOf(CurrencyTotal("GHS", 0.0, 100.0)), state.totalsByCurrency)

        vm.onFilterChange(HistoryFilter.ALL)
        vm.onSimFilterChange(SimFilter.SIM_1)
        // SIM_1 keeps the slot-1 rows from both countries, while UNKNOWN keeps only the row whose
        // slot is null.
        state = vm.awaitState { it.filter == HistoryFilter.ALL && it.simFilter == SimFilter.SIM_1 }
        assertEquals(setOf("Ama Mensah", "Ama Bio"), state.transactions.map { it.contactName }.toSet())
        vm.onSimFilterChange(SimFilter.UNKNOWN)
        assertEquals(listOf("Yaw"), vm.awaitState { it.simFilter == SimFilter.UNKNOWN }.transactions.map { it.contactName })

        // The search matches the name or the number, ignoring case, within the active filters.
        vm.onSimFilterChange(SimFilter.ALL)
        vm.onSearchQueryChange("AMA")
        // The upper-case query matches both names that begin with the same first name in a
        // different case, so matching ignores case.
        state = vm.awaitState { it.searchQuery == "AMA" && it.simFilter == SimFilter.ALL }
        assertEquals(setOf("Ama Mensah", "Ama Bio"), state.transactions.map { it.contactName }.toSet())
        // This digit run occurs only in the second row's phone number, so the search also covers
        // numbers.
        vm.onSearchQueryChange("2222")
        assertEquals(listOf("Kofi"), vm.awaitState { it.searchQuery == "2222" }.transactions.map { it.contactName })
    }

    // viewModelScope runs on the main looper, which this test thread drives.
    private fun HistoryViewModel.awaitState(predicate: (HistoryUiState) -> Boolean): HistoryUiState {
        // Up to 300 rounds of looper idle plus a 10 ms sleep, roughly three seconds, before
        // failing with the last state.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            uiState.value.let { if (predicate(it)) return it }
            Thread.sleep(10)
        }
        error("state not reached: ${uiState.value}")
    }
}
