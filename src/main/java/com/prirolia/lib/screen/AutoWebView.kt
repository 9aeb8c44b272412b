/*
 * WebView subclass that calls RudenessScreenHelper.resetDensity with 750f every time the
 * over-scroll mode is set.
 */
package com.prirolia.lib.screen

import android.content.Context
import android.webkit.WebView

open class AutoWebView(context: Context) : WebView(context) {
    override fun setOverScrollMode(mode: Int) {
        super.setOverScrollMode(mode)
        RudenessScreenHelper.resetDensity(context, 750f)
    }
}
