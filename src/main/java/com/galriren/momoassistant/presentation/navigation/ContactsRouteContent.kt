/*
 * Wraps the contacts screen for its navigation destination, giving RequireActiveSession the
 * session flag and re-authentication callback, with ContactsScreenContent as its content.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository

/** Tela de lista de contatos. */
@Composable
internal fun AnimatedContentScope.ContactsRouteContent(
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    contactRepository: ContactRepository,
    transactionRepository: TransactionRepository
) {
    // The repositories reach the contacts screen only through this content lambda.
    RequireActiveSession(sessionValid, onAuthenticationRequired) {
        ContactsScreenContent(contactRepository, transactionRepository)
    }
}
