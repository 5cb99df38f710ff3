/*
 * Checks the station management screen against an in-memory Room database: creating stations for
 * the device owner's organization, and choosing one as the owner's active station. The test seeds
 * an organization, a user and a device owner, builds StationViewModel over real repositories, then
 * types, clicks and reads the stored rows back. Each test instance gets a fresh database, which
 * @After closes.
 */
package com.galriren.momoassistant.presentation.station

import android.app.Application
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.core.theme.TgaMomoTheme
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.StationRepositoryImpl
import com.galriren.momoassistant.data.repository.UserRepositoryImpl
import com.galriren.momoassistant.domain.model.DeviceOwner
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.User
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.galriren.momoassistant.waitFor

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class StationManagementScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * Creates two stations, one with surrounding spaces, and checks that both are stored under
     * organization 3. It then selects one and checks that it becomes the user's stationId and is
     * the only station marked active.
     */
    @Test
    fun stationCreatedForTheOrganizationThenSelectedAsTheOwnersActiveStation() {
        val stations = StationRepositoryImpl(db.stationDao())
        val users = UserRepositoryImpl(db.userDao())
        val userId = runBlocking {
            OrganizationRepositoryImpl(db.organizationDao()).insert(Organization(id = 3, name = "Agence Kofi"))
            // The device owner links the new user to organization 3. That link lets the view model
            // find which organization's stations to list and which user's active station to
            // change.
            users.insert(User(organizationId = 3, displayName = "Kofi")).also {
                DeviceOwnerRepositoryImpl(db.deviceOwnerDao()).insert(DeviceOwner(organizationId = 3, userId = it))
            }
        }
        val vm = StationViewModel(stations, OrganizationRepositoryImpl(db.organizationDao()), DeviceOwnerRepositoryImpl(db.deviceOwnerDao()), users)
        compose.setContent { TgaMomoTheme { StationManagementScreen(vm, onBack = {}) } }
        // The organization's name appears only once the view model has loaded the owner's context,
        // so the test waits for it before acting.
        compose.waitFor { compose.onAllNodesWithText("Agence Kofi").fetchSemanticsNodes().isNotEmpty() }

        // A blank name cannot be submitted.
        compose.onNodeWithText("Créer la station").assertIsNotEnabled()
        // The first name has spaces on both sides. Both the wait and the stored-name check use the
        // trimmed form, so the name must be trimmed before it is saved.
        listOf("  Guichet Nord ", "Guichet Sud").forEach { name ->
            compose.onNode(hasSetTextAction()).performTextInput(name)
            compose.onNodeWithText("Créer la station").performClick()
            compose.waitFor { compose.onAllNodesWithText(name.trim()).fetchSemanticsNodes().isNotEmpty() }
        }
        // The count in the heading must read 2 after two creations, with no duplicate or missing
        // row.
        compose.onNodeWithText("Stations de l'organisation (2)").assertExists()
        val created = runBlocking { stations.getStationsForOrganization(3) }
        assertEquals(setOf("Guichet Nord", "Guichet Sud"), created.map { it.name }.toSet())

        compose.onNodeWithText("Guichet Sud").performClick()
        // Selecting a station writes it to the user row asynchronously, so the test polls until
        // stationId is set.
        compose.waitFor { runBlocking { users.getById(userId) }?.stationId != null }
        assertEquals(created.single { it.name == "Guichet Sud" }.id, runBlocking { users.getById(userId) }!!.stationId)
        // Exactly one station carries the active marker after selection.
        assertEquals(1, compose.onAllNodesWithContentDescription("Station active").fetchSemanticsNodes().size)
    }
}
