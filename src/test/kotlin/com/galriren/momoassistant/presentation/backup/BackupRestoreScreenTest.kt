/*
 * Tests BackupRestoreScreen driving a BackupRestoreViewModel built on the real use cases. An
 * encrypted database backup is created with an admin password, checked with a restore password and
 * restored into the database file. A configuration export of contacts and network profiles is
 * imported into another database through the document picker. The backup test uses the database
 * file named tga_momo.db, opened through AppDatabase.create, because a restore replaces that file.
 * The export test uses in-memory databases instead. Every opened database is recorded, closed
 * after each test, and the file is deleted so the next test starts without it.
 */
package com.galriren.momoassistant.presentation.backup

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.core.theme.TgaMomoTheme
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.entity.ContactEntity
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.NetworkProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.StationRepositoryImpl
import com.galriren.momoassistant.data.repository.UserRepositoryImpl
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase
import com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase
import com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class BackupRestoreScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every database a test opens is added here, so that close() can close them all.
     */
    private val databases = mutableListOf<AppDatabase>()

    @After
    fun close() {
        databases.forEach { it.close() }
        context.deleteDatabase("tga_momo.db")
    }

    /**
     * Builds the view model over the given database; the export test rebuilds it over another
     * database to switch the screen's data.
     */
    private fun viewModel(db: AppDatabase): BackupRestoreViewModel {
        val profile = GetCurrentProfileUseCase(
            DeviceOwnerRepositoryImpl(db.deviceOwnerDao()),
            UserRepositoryImpl(db.userDao()),
            StationRepositoryImpl(db.stationDao()),
            OrganizationRepositoryImpl(db.organizationDao()),
        )
        return BackupRestoreViewModel(
            DatabaseBackupUseCase(context, db, profile),
            BackupValidationUseCase(profile, currentRoomSchemaVersion = db.openHelper.readableDatabase.version),
            RestoreDatabaseUseCase(context, db),
            UnifiedExportUseCase(context, db.contactDao(), db.networkProfileDao()),
            UnifiedImportUseCase(db.contactDao(), db.networkProfileDao()),
        )
    }

    /**
     * favorite is set so the import test can check that the flag survives the round trip.
     */
    private fun contact(name: String, phone: String) =
        ContactEntity(name = name, phone = phone, country = "GH", operator = "MTN", type = "CLIENT", favorite = true, createdAt = 1L)

    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun backupValidatedWithItsPasswordRestoresTheRowsAndAWrongPasswordIsRefused() {
        // Removes any file left behind by an earlier run before the database is created.
        context.deleteDatabase("tga_momo.db")
        val db = AppDatabase.create(context).also { databases += it }
        runBlocking { db.contactDao().insert(contact("Ama", "0241111111")) }
        val vm = viewModel(db)
        compose.setContent { TgaMomoTheme { BackupRestoreScreen(vm, onBackClick = {}) } }

        // The same password must be typed again later to check the backup file.
        compose.onNodeWithText("Mot de passe administrateur").performTextInput("s3cret!")
        compose.onNodeWithText("Créer la sauvegarde").performClick()
        waitForText("Dernière sauvegarde : momo_backup_")
        // The backup file name ends in _TGA.enc.
        assertTrue(vm.uiState.value.lastCreatedBackupFile!!.name.endsWith("_TGA.enc"))

        // The data changes after the backup.
        runBlocking {
            // single() also asserts that Ama is the only contact before the switch to Kofi.
            db.contactDao().delete(db.contactDao().getAllSync().single())
            db.contactDao().insert(contact("Kofi", "0242222222"))
        }

        // Clicking the last-backup line selects the new file for checking.
        compose.onNodeWithText("Dernière sauvegarde : ", substring = true).performScrollTo().performClick()
        // With exact matching, the editable field labelled "Mot de passe" is the restore field,
        // not the one labelled "Mot de passe administrateur".
        val restorePassword = compose.onNode(hasSetTextAction() and hasText("Mot de passe"))
        fun checkFileWith(password: String) {
            // The field is cleared first because performTextInput adds to what is already there.
            restorePassword.performScrollTo().performTextClearance()
            restorePassword.performTextInput(password)
            compose.onNodeWithText("Contrôler le fichier").performScrollTo().performClick()
        }
        checkFileWith("wrong")
        waitForText("Mot de passe incorrect ou fichier altéré")
        // A failed check leaves no validated backup.
        assertEquals(null, vm.uiState.value.validatedDatabaseBytes)

        checkFileWith("s3cret!")
        waitForText("Restaurer cette sauvegarde ?")
        compose.onNodeWithText("1 contacts", substring = true).assertExists()
        // A later check that fails drops the backup validated before it.
        checkFileWith("wrong")
        waitForText("Mot de passe incorrect ou fichier altéré")
        // The wrong password after a successful check clears the bytes validated before it.
        assertEquals(null, vm.uiState.value.validatedDatabaseBytes)
        checkFileWith("s3cret!")
        waitForText("Restaurer cette sauvegarde ?")
        compose.onNodeWithText("Restaurer").performClick()
        waitForText("Restauration réussie avec succès !")

        // A pre-restore copy is kept only on failure; the restored file holds the backed-up rows.
        assertTrue(!context.getDatabasePath("tga_momo.db.pre_restore_bak").exists())
        val reopened = AppDatabase.create(context).also { databases += it }
        // The reopened file holds Ama from the backup, not Kofi inserted after it.
        assertEquals(listOf("Ama"), runBlocking { reopened.contactDao().getAllSync() }.map { it.name })
    }

    @Test
    fun configurationExportedThenImportedIntoAnEmptyDatabase() {
        val source = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build().also { databases += it }
        runBlocking {
            source.contactDao().insert(contact("Ama", "0241111111"))
            NetworkProfileRepositoryImpl(source.networkProfileDao()).insert(
                NetworkProfile(name = "MTN GH", country = Country.GHANA, operatorLabel = "MTN", baseCode = "*171#", isDefault = true, createdAt = 1L),
            )
        }
        val target = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build().also { databases += it }
        var vm by mutableStateOf(viewModel(source))
        compose.setContent { TgaMomoTheme { BackupRestoreScreen(vm, onBackClick = {}) } }
        compose.onNodeWithText("Exporter la configuration").performScrollTo().performClick()
        // The success message counts what was exported: one contact and one network profile.
        waitForText("Export réussi : 1 contacts, 1 profils réseau.")
        val zip = vm.uiState.value.lastExportedFile!!

        // The same screen over an empty database imports the archive picked in the document picker.
        vm = viewModel(target)
        compose.onNodeWithText("Importer une configuration").performScrollTo().performClick()
        // The import button starts an ACTION_OPEN_DOCUMENT picker; the shadow hands back the
        // started intent.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Returns the exported zip to the picker as a file URI, as if the user had chosen it.
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        waitForText("Import réussi : 1 contacts, 1 profils réseau.")
        runBlocking {
            val imported = target.contactDao().getAllSync().single()
            assertEquals(listOf("Ama", "0241111111", true), listOf(imported.name, imported.phone, imported.favorite))
            // Imported profiles are never the built-in default.
            val profile = target.networkProfileDao().getAllSync().single()
            // The source profile was the default, yet the imported copy has isDefault false.
            assertEquals(listOf("MTN GH", "*171#", false), listOf(profile.name, profile.baseCode, profile.isDefault))
        }
    }
}
