package com.dorverel.transfer.feature.base.host.entity

/** A signed-in user. */
class UserEntity(private val uid: String?) {
    fun getUid(): String? = uid
}
