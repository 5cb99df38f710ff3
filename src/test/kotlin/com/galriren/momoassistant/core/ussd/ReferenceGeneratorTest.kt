/*
 * Checks the numbering that ReferenceGenerator produces when backed by a Room sequence table in an
 * in-memory database. Five generate calls run in order against one generator, so the counter state
 * they share decides each suffix. The expected prefixes are MA for MANUAL, SMS_DETECTED and
 * USSD_ENGINE, HPT for RUNTIME_AUTO and EXT for IMPORTED.
 */
package com.galriren.momoassistant.core.ussd

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.TransactionOrigin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ReferenceGeneratorTest {

    @Test
    fun referencesCountPerOrganizationAndDay() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java).build()
        val generator = ReferenceGenerator(ReferenceSequenceProvider(db.referenceSequenceDao()))
        // Both dates fall in March 2024 and differ only in the day, so the ddMMyy part of the
        // references is 050324 for one and 060324 for the other.
        val day = GregorianCalendar(2024, Calendar.MARCH, 5, 12, 0).time
        val nextDay = GregorianCalendar(2024, Calendar.MARCH, 6, 8, 0).time
        // Traced: TGA on the 5th gets 0001, then 0002 even though the second name is padded and
        // lowercase. ACME has its own counter at 0001. A blank name is expected to become TGA and
        // take 0003 even under TOGO, so the counter keys on name and day, not on country or
        // origin. On the next day it restarts at 0001.
        assertEquals(
            listOf(
                "MA-TGA-BJ050324-0001", "MA-TGA-BJ050324-0002", "HPT-ACME-GH050324-0001",
                "EXT-TGA-TG050324-0003", "MA-TGA-BJ060324-0001",
            ),
            listOf(
                generator.generate(TransactionOrigin.MANUAL, "TGA", Country.BENIN, day),
                generator.generate(TransactionOrigin.SMS_DETECTED, " tga ", Country.BENIN, day),
                generator.generate(TransactionOrigin.RUNTIME_AUTO, "acme", Country.GHANA, day),
                generator.generate(TransactionOrigin.IMPORTED, "  ", Country.TOGO, day),
                generator.generate(TransactionOrigin.USSD_ENGINE, "TGA", Country.BENIN, nextDay),
            ),
        )
        db.close()
    }
}
