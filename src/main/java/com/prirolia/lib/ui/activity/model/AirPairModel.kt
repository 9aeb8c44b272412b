/*
 * Loads a table of codes on a pooled background thread, chosen by a numeric type, and reports
 * loading start and end to a listener. codeList stays empty until the worker thread replaces it.
 */
package com.prirolia.lib.ui.activity.model

import com.prirolia.lib.bean.CodeBean
import com.prirolia.lib.utils.AirCodeV1Utils
import com.prirolia.lib.utils.AirCodeV2Utils
import com.prirolia.lib.utils.Tool_ThreadPool

class AirPairModel {
    /**
     * Values 5 and 10 load the V1 table and 42 loads the V2 table; any other value loads nothing.
     */
    private var type = 0
    private var listener: OnCurrentPairListener? = null
    /**
     * Reassigned from the worker thread, so readers see the initial empty list until loading
     * finishes.
     */
    var codeList = arrayListOf<CodeBean>()
        private set

    public interface OnCurrentPairListener {
        fun onShowLoading()

        fun onHideLoading()

        fun onCodeIsNull()
    }

    /**
     * This is the only entry point; each call stores the listener and starts a new load.
     */
    fun setCurrentStateListener(type: Int, ls: OnCurrentPairListener) {
        listener = ls
        this.type = type

        initCodeArray()
    }

    private fun initCodeArray() {
        // Called on the caller's thread; for a type other than 5, 10 or 42, no onHideLoading
        // follows.
        listener?.onShowLoading()

        when (type) {
            5, 10 -> {
                Tool_ThreadPool.getCachedThreadPool().execute {
                    codeList = AirCodeV1Utils().init()

                    Thread.sleep(500)

                    // Runs on the pool thread after a 500 ms pause, not on the thread that called
                    // setCurrentStateListener.
                    listener?.onHideLoading()
                }
            }
            42 -> {
                Tool_ThreadPool.getCachedThreadPool().execute {
                    codeList = AirCodeV2Utils().init()

                    Thread.sleep(500)

                    listener?.onHideLoading()
                }
            }
        }
    }
}
