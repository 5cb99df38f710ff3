/*
 * Builds a ContactsViewModel from the repositories and the filter and picker settings held in this
 * factory, so the lifecycle framework can create it with arguments.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository

/**
 * Factory for [ContactsViewModel].
 *
 * The optional [filterCountry] / [filterOperator] arguments pin the list to a
 * given Mobile Money context; when null, every contact is available.
 */
class ContactsViewModelFactory(
    private val repository            : ContactRepository,
    private val transactionRepository : TransactionRepository,
    private val filterCountry         : Country? = null,
    private val filterOperator        : Operator? = null,
    private val filterContactTypes    : Set<ContactType>? = null,
    private val isPickerMode          : Boolean = false
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked; the isAssignableFrom test below is what makes it hold at
     * runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for ContactsViewModel or any supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(ContactsViewModel::class.java)) {
            // filterContactTypes and isPickerMode pass through unchanged, defaulting to null and
            // false.
            return ContactsViewModel(
                repository, transactionRepository, filterCountry, filterOperator, filterContactTypes, isPickerMode
            ) as T
        }
        // Any other requested class fails here, naming that class.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
