/*
 * Rewrites the display metrics so that designWidth units span the screen's pixel width. activate
 * applies the scale once to the application's metrics. It then registers lifecycle callbacks that
 * reapply it to each activity when it is created, started or resumed, so every activity's
 * resources carry the same scale. The other callbacks do nothing. resetDensity is static so that
 * screens such as AutoFragment can reapply it on their own.
 */
package com.prirolia.lib.screen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Scales the display density so that designWidth design units fill the screen width; layouts are
 * written in the units of a designWidth-wide design.
 */
class RudenessScreenHelper(private val application: Application, private val designWidth: Float) {

    fun activate() {
        resetDensity(application, designWidth)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = resetDensity(activity, designWidth)
            override fun onActivityStarted(activity: Activity) = resetDensity(activity, designWidth)
            override fun onActivityResumed(activity: Activity) = resetDensity(activity, designWidth)
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        @JvmStatic
        fun resetDensity(context: Context, designWidth: Float) {
            val metrics = context.resources.displayMetrics
            // Saves the user's font scale as a ratio before density changes, so text keeps the
            // same size relative to other content.
            val fontScale = metrics.scaledDensity / metrics.density
            // Example: a 1080 px wide screen with designWidth 750 gives density 1.44, so 750 units
            // fill the width exactly.
            metrics.density = metrics.widthPixels / designWidth
            // With a font ratio of 1.15 and density 1.44, scaledDensity becomes 1.656.
            metrics.scaledDensity = metrics.density * fontScale
            // Follows Android's rule of 160 dpi per density unit, truncated; density 1.44 gives
            // 230.
            metrics.densityDpi = (metrics.density * 160).toInt()
        }
    }
}
