/*
 * Application subclass whose startup only runs the BaseApplication onCreate.
 */
package com.prirolia.om.fangzhizun

import com.prirolia.lib.BaseApplication

class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
    }
}
