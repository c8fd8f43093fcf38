package app.core.module.feature.host.service

import com.dorverel.transfer.feature.base.host.entity.UserEntity

/** The signed-in user, as a service. */
interface UserProvider {
    fun isLoggedIn(): Boolean
    fun getUserEntity(): UserEntity?
}
