/*
 * Dialog base that calls RudenessScreenHelper.resetDensity with 750f during onCreate, after the
 * superclass onCreate runs.
 */
package com.prirolia.lib.screen

import android.app.Dialog
import android.content.Context
import android.os.Bundle

open class AutoDialog : Dialog {
    /**
     * A theme resource of 0 is passed to Dialog, which then uses its default theme.
     */
    constructor(context: Context) : this(context, 0)
    constructor(context: Context, res: Int) : super(context, res)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RudenessScreenHelper.resetDensity(context, 750f)
    }
}
