/*
 * A base support Fragment that reapplies the 750-unit design-width density from
 * RudenessScreenHelper after each configuration change, so views inflated afterwards keep the
 * design scale. It also adds requireView, which throws when onCreateView returned no view or the
 * fragment has none yet.
 */
package com.prirolia.lib.screen

import android.content.res.Configuration
import android.support.v4.app.Fragment
import android.view.View

open class AutoFragment : Fragment() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        RudenessScreenHelper.resetDensity(requireContext(), 750f)
    }

    /**
     * The root view from onCreateView; support Fragment 28 has no requireView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
}
