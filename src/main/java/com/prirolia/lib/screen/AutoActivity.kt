/*
 * Base activity that calls RudenessScreenHelper.resetDensity with 750f after the superclass
 * handles each configuration change.
 */
package com.prirolia.lib.screen

import android.content.res.Configuration
import android.support.v7.app.AppCompatActivity

open class AutoActivity : AppCompatActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        RudenessScreenHelper.resetDensity(this, 750f)
    }
}
