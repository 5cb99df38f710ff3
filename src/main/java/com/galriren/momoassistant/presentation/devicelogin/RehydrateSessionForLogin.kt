/*
 * Hands a UserMeResult to the view model's session rehydration service and returns that service's
 * Result unchanged; the call suspends.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.usecase.session.SessionRehydrationService
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal suspend fun DeviceLoginViewModel.rehydrateSessionForLogin(
    me: PlatformApiClient.UserMeResult,
): SessionRehydrationService.Result = sessionRehydrationService.rehydrate(me = me)
