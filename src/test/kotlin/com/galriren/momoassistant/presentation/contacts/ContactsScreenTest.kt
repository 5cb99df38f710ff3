/*
 * Drives ContactsScreen over real repositories backed by an in-memory Room database. One test adds
 * a contact through the form, checking the required-name error, country and operator detection
 * from the number, and search filtering. The other opens the screen in picker mode with a country,
 * an operator and a set of allowed contact types, then checks that only matching contacts are
 * listed and that a click hands the chosen contact to onPick. The w411dp-h891dp qualifier gives
 * every run the same phone-sized screen.
 */
package com.galriren.momoassistant.presentation.contacts

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.repository.ContactRepositoryImpl
import com.galriren.momoassistant.data.repository.TransactionRepositoryImpl
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class ContactsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * allowMainThreadQueries lets repositories be called on the test thread and inside runBlocking
     * without Room rejecting main-thread access; JUnit builds a new instance per test, so each
     * test gets an empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val contacts = ContactRepositoryImpl(db.contactDao())
    private val transactions = TransactionRepositoryImpl(db.transactionDao())

    /**
     * Polls for up to five seconds until exactly count nodes contain the text, because inserts and
     * list updates land asynchronously; count = 0 is how the test waits for something to
     * disappear.
     */
    private fun waitForText(text: String, count: Int = 1) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size == count }

    @Test
    fun contactIsAddedAndFoundBySearch() {
        val model = ContactsViewModel(contacts, transactions)
        compose.setContent { ContactsScreen(model = model) }

        compose.onNodeWithContentDescription("Ajouter un contact").performClick()
        // Saving the empty form first proves that nothing is stored without a name before the real
        // values are typed.
        compose.onNodeWithText("Enregistrer").performClick()
        compose.onNodeWithText("Le nom est obligatoire").assertExists()
        compose.onNode(hasSetTextAction() and hasText("Nom")).performTextInput("Kofi Mensah")
        compose.onNode(hasSetTextAction() and hasText("Numéro de téléphone")).performTextInput("0241234567")
        // the number fills country and network
        compose.onNode(hasText("Opérateur") and hasText("MTN")).assertExists()
        compose.onNodeWithText("Enregistrer").performClick()
        // The saved number showing in the list and the "Nouveau contact" text being gone together
        // show that the insert went through and the form closed.
        waitForText("0241234567")
        waitForText("Nouveau contact", count = 0)

        // With the form closed, the search box is the only editable field left, so
        // hasSetTextAction alone matches exactly one node.
        val search = compose.onNode(hasSetTextAction())
        // A lowercase query still finds the capitalised name, so the search ignores case.
        search.performTextInput("kofi")
        waitForText("Kofi Mensah")
        // Replacing the query with an unrelated name must empty the list again, not just narrow
        // it.
        search.performTextReplacement("Ama")
        waitForText("Kofi Mensah", count = 0)

        // A Ghana number in international form fills the network too.
        compose.onNodeWithContentDescription("Ajouter un contact").performClick()
        compose.onNode(hasSetTextAction() and hasText("Numéro de téléphone")).performTextInput("+233 24 765 4321")
        // Polls instead of asserting once because the operator field only updates after the typed
        // number has been processed.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Opérateur") and hasText("MTN")).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun pickerShowsOnlyAllowedTypesOfTheNetworkAndReturnsThePick() {
        runBlocking {
            // Each contact differs from the picker's filter in a controlled way: the first
            // matches, the second has a disallowed type, and the third has another country and
            // operator.
            contacts.insert(Contact(0, "Kofi Client", "0241234567", Country.GHANA, Operator.MTN, ContactType.CLIENT, false, 1))
            contacts.insert(Contact(0, "Ama Agent", "0241112222", Country.GHANA, Operator.MTN, ContactType.AGENT, false, 2))
            contacts.insert(Contact(0, "Yao Moov", "0195123456", Country.BENIN, Operator.MOOV, ContactType.CLIENT, false, 3))
        }
        val picked = mutableListOf<Contact>()
        // Picker mode limits the list to the given country, operator and allowed type set, and the
        // screen title changes to match.
        val model = ContactsViewModel(contacts, transactions, Country.GHANA, Operator.MTN, setOf(ContactType.CLIENT), isPickerMode = true)
        compose.setContent { ContactsScreen(model = model, onPick = { picked += it }, onBack = {}) }

        compose.onNodeWithText("Choisir un client").assertExists()
        waitForText("Kofi Client")
        compose.onNodeWithText("Ama Agent").assertDoesNotExist()
        compose.onNodeWithText("Yao Moov").assertDoesNotExist()
        compose.onNodeWithText("Kofi Client").performClick()
        // Exactly one pick was delivered, and it carries the matching contact's phone.
        assertEquals(listOf("0241234567"), picked.map { it.phone })
    }
}
