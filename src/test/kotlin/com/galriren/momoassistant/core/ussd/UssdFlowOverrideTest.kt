/*
 * Verifies that a user-saved USSD flow override takes precedence over the built-in MTN Benin
 * catalog. A profile and a CASH_IN override are stored in Room. UssdFlowOverrideCache is then
 * built from both repositories with its own scope, and is handed to the overridable catalog
 * wrapper and to the registry. The override reaches the catalog asynchronously, so the test polls
 * until the flow changes before asserting. The scope is cancelled before the database closes.
 */
package com.galriren.momoassistant.core.ussd

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.repository.NetworkProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.UssdFlowConfigRepositoryImpl
import com.galriren.momoassistant.data.ussd.MtnBeninFlowCatalog
import com.galriren.momoassistant.data.ussd.UserOverridableUssdFlowCatalog
import com.galriren.momoassistant.data.ussd.UssdProviderRegistryImpl
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.ussd.UssdFlowConfig
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class UssdFlowOverrideTest {

    @Test
    fun flowConfigOverrideWinsOverTheCatalog() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java).build()
        val profiles = NetworkProfileRepositoryImpl(db.networkProfileDao())
        val configs = UssdFlowConfigRepositoryImpl(db.ussdFlowConfigDao())
        val mtn = profiles.insert(NetworkProfile(name = "MTN Bénin", country = Country.BENIN, operatorLabel = "MTN", baseCode = "*840#", isDefault = true, createdAt = 0))
        // This profile is never inserted, and it is used to check what the registry returns for an
        // operator that none of its catalogs cover.
        val unknown = NetworkProfile(name = "Celtiis", country = Country.TOGO, operatorLabel = "Celtiis", baseCode = "*880#", isDefault = false, createdAt = 0)
        // The steps are tokens: "9" is a raw menu input, while NUMBER, AMOUNT and PIN are expected
        // to become SendPhoneNumber, SendAmount and SendPin.
        configs.save(UssdFlowConfig(networkProfileId = mtn, transactionType = TransactionType.CASH_IN, steps = listOf("9", "NUMBER", "AMOUNT", "PIN"), updatedAt = 1))
        val scope = CoroutineScope(Dispatchers.Default)
        val cache = UssdFlowOverrideCache(profiles, configs, scope)
        val registry = UssdProviderRegistryImpl(listOf(UserOverridableUssdFlowCatalog(MtnBeninFlowCatalog(), cache)), cache)
        val catalog = registry.getCatalog(profiles.getById(mtn)!!)
        fun flow(type: TransactionType) = catalog.getFlow(Transaction(transactionType = type, amount = 5000.0, country = Country.BENIN))

        // Early calls can still return the catalog flow while the cache fills in the background.
        // The test therefore polls every 20 ms until the flow has 7 steps (the 4 tokens plus Dial,
        // SelectSim and CaptureResult) and fails after 5 seconds, which avoids a race.
        val override = withTimeout(5_000) {
            var steps = flow(TransactionType.CASH_IN)!!.steps
            while (steps.size != 7) { delay(20); steps = flow(TransactionType.CASH_IN)!!.steps }
            steps
        }
        // The wrapper frames the override: Dial uses the profile's baseCode and SelectSim uses its
        // operatorLabel, then come the override steps, then CaptureResult.
        assertEquals(
            listOf(UssdFlowStep.Dial("*840#"), UssdFlowStep.SelectSim("MTN"), UssdFlowStep.SendMenuInput("9"),
                UssdFlowStep.SendPhoneNumber, UssdFlowStep.SendAmount, UssdFlowStep.SendPin, UssdFlowStep.CaptureResult),
            override,
        )
        // Types without an override keep the catalog's flow; an operator without a catalog has none.
        assertEquals(MtnBeninFlowCatalog().getFlow(Transaction(transactionType = TransactionType.BALANCE_CHECK, amount = 0.0)), flow(TransactionType.BALANCE_CHECK))
        assertNull(registry.getCatalog(unknown).getFlow(Transaction(transactionType = TransactionType.CASH_IN, amount = 1.0)))
        // Cancelling stops the cache's coroutines before the database they read from is closed.
        scope.cancel()
        db.close()
    }
}
