package app.core.module.feature.host.service

import android.content.Context
import app.core.api.Encryptor

/** The host app's runtime, as a service: its context and, if it has one, its encryptor. */
interface AppRuntimeService {
    fun getContext(): Context
    fun getAppContext(): Context
    fun getEncryptor(): Encryptor?
}
