/*
 * Shows a 120-second countdown on a circular progress bar while a subclass carries out a
 * configuration process, keeping the screen on until it ends. Subclasses call startTime to begin
 * the count and stopTime to end it early. When the count reaches zero, the activity shows an error
 * area with a retry label, and tapping the label hides the area and hands the retry to onRetry.
 */
package com.prirolia.lib.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.prirolia.lib.R
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.view.CountdownCircleProgressBar

abstract class BaseConfigActivity : BaseActivity() {

    /**
     * Seconds elapsed, used as the progress bar value, whose max is 120.
     */
    private var myProgress = 0
    /**
     * Seconds left; counts down from 120 to 0 alongside myProgress.
     */
    private var timeOut = 120
    private var handler: Handler = Handler(Looper.getMainLooper())

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initTitle("配置")
        onCreate()
    }


    override
    fun onClick(view: View, id: Int) {
        when (id) {
            R.id.tv_retry -> {
                // Taps only count while the label is shown, which is after a timeout.
                if (findViewById<TextView>(R.id.tv_retry).visibility == View.VISIBLE) {
                    onRetry()
                    findViewById<TextView>(R.id.tv_retry).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.rl_error).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Both counters are reset first, so a restart after a timeout or a retry counts the full 120
     * seconds again.
     */
    protected fun startTime() {
        myProgress = 0
        timeOut = 120
        handler.post {
            findViewById<CountdownCircleProgressBar>(R.id.progressBar).setArcradus(20)
            findViewById<CountdownCircleProgressBar>(R.id.progressBar).max = 120
            findViewById<CountdownCircleProgressBar>(R.id.progressBar).progress = 0
            findViewById<TextView>(R.id.txt_time).text = timeOut.toString()
        }
        handler.postDelayed(object : Runnable {
            override
            fun run() {
                myProgress++
                findViewById<CountdownCircleProgressBar>(R.id.progressBar).progress = myProgress
                magicProgressPercent()
                // The timeout is checked after the decrement, so the 120th tick ends the count;
                // stopTime runs before setError so that the error post is not cleared by it.
                if (timeOut == 0) {
                    stopTime()
                    setError()
                } else {
                    handler.postDelayed(this, 1000)
                }
            }
        }, 1000)
    }

    private fun magicProgressPercent() {
        timeOut--
        findViewById<TextView>(R.id.txt_time).run { post { text = timeOut.toString() } }
    }

    override
    fun onDestroy() {
        super.onDestroy()
        stopTime()
    }

    /**
     * Clears every pending message on this handler, not only the tick. The countdown's text updates
     * are posted on the label instead, so the last tick still shows 0.
     */
    protected fun stopTime() {
        handler.removeCallbacksAndMessages(null)
    }

    protected fun setError() {
        handler.post {
            findViewById<TextView>(R.id.tv_retry).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_error).visibility = View.VISIBLE
        }
    }

    abstract fun onCreate()

    abstract fun onRetry()
}
