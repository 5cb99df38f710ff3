/*
 * Builds the contacts view model from both repositories and shows the contacts screen bound to it.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.presentation.contacts.ContactsScreen
import com.galriren.momoassistant.presentation.contacts.ContactsViewModel
import com.galriren.momoassistant.presentation.contacts.ContactsViewModelFactory

@Composable
internal fun ContactsScreenContent(
    contactRepository: ContactRepository,
    transactionRepository: TransactionRepository
) {
    // viewModel() returns the instance already held by the current ViewModelStoreOwner when one
    // exists, so the factory built here on every recomposition is used only on first creation.
    val contactsViewModel: ContactsViewModel = viewModel(
        factory = ContactsViewModelFactory(contactRepository, transactionRepository)
    )
    ContactsScreen(model = contactsViewModel)
}
