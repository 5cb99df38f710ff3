/*
 * Groups the login step, the organization list, the chosen organization, the user list and the
 * loading flag into a CoreLoginState. Both lists may stay null here.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.User

internal fun coreFlow(step: DeviceLoginStep, organizations: List<Organization>?, selectedOrg: Organization?, users: List<User>?, loading: Boolean): DeviceLoginViewModel.CoreLoginState {
    return DeviceLoginViewModel.CoreLoginState(step, organizations, selectedOrg, users, loading)
}
