/*
 * Runs the contacts screen as a picker. It reads the country, operator and types route arguments
 * and builds a picker-mode view model filtered by them. When a contact is picked, its id goes into
 * the previous back stack entry's saved state before popping, so the caller can read it under
 * "picked_contact_id".
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.presentation.contacts.ContactsScreen
import com.galriren.momoassistant.presentation.contacts.ContactsViewModel
import com.galriren.momoassistant.presentation.contacts.ContactsViewModelFactory

/**
 * The session flag is captured at construction, so each instance shows the state that held when it
 * was created.
 */
internal class ContactPickerRouteContent(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val contactRepository: ContactRepository,
    private val transactionRepository: TransactionRepository,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // A missing arguments bundle or key gives null, and Screen.ContactPicker's parse
            // functions decide what null becomes.
            val country = Screen.ContactPicker.parseCountry(backStackEntry.arguments?.getString("country"))
            val operator = Screen.ContactPicker.parseOperator(backStackEntry.arguments?.getString("operator"))
            val allowedTypes = Screen.ContactPicker.parseAllowedTypes(backStackEntry.arguments?.getString("types"))
            
            // viewModel() calls the factory only when no instance exists yet for the current
            // owner, so on recomposition the filters from the first creation stay in use.
            val viewModel: ContactsViewModel = viewModel(
                factory = ContactsViewModelFactory(
                    repository = contactRepository,
                    transactionRepository = transactionRepository,
                    filterCountry = country,
                    filterOperator = operator,
                    filterContactTypes = allowedTypes,
                    isPickerMode = true
                )
            )
            // Writing the id must come before popBackStack, since after the pop
            // previousBackStackEntry no longer points at the caller. If there is no previous
            // entry, the id is dropped but the pop still runs.
            ContactsScreen(
                model = viewModel,
                onPick = { contact ->
                    // Set result in previous backstack entry's SavedStateHandle
                    navController.previousBackStackEntry?.savedStateHandle?.set("picked_contact_id", contact.id)
                    navController.popBackStack()
                },
                onBack = { navController.popBackStack() },
            )
        }
    }
}
