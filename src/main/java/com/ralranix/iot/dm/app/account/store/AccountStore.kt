package com.ralranix.iot.dm.app.account.store

import app.login.domain.LoginHelper
import com.ralranix.iot.dm.app.login.data.IotUser

/**
 * The signed-in user as the IoT platform knows it, or null before the app has fetched it.
 */
object AccountStore {
    /**
     * Read from the login helper on every call; nothing is cached here.
     */
    fun getUser(): IotUser? = LoginHelper.iotUser
}
