/*
 * Builds UsersViewModel for ViewModelProvider by passing in the four dependencies it was given,
 * because that constructor takes arguments a no-argument factory cannot supply.
 */
package com.galriren.momoassistant.presentation.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase

class UsersViewModelFactory(
    private val userRepository: UserRepository,
    private val organizationRepository: OrganizationRepository,
    private val createUserUseCase: CreateUserUseCase,
    private val deviceOwnerRepository: DeviceOwnerRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts UsersViewModel or any supertype of it, such as ViewModel itself.
        if (modelClass.isAssignableFrom(UsersViewModel::class.java)) {
            // The unchecked cast holds because T is a supertype of UsersViewModel on this branch.
            @Suppress("UNCHECKED_CAST")
            return UsersViewModel(
                userRepository = userRepository,
                organizationRepository = organizationRepository,
                createUserUseCase = createUserUseCase,
                deviceOwnerRepository = deviceOwnerRepository,
            ) as T
        }
        // Any other requested class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
