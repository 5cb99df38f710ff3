/*
 * Writes the updated user back through userRepository.update from a coroutine.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.User

internal suspend fun DeviceLoginViewModel.persistCurrentStation(updated: User) {
    userRepository.update(updated)
}
