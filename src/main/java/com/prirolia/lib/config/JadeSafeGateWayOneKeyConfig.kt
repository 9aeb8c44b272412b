/*
 * Provisions a device onto a Wi-Fi network with an Esptouch broadcast that runs in a background
 * AsyncTask, and reports the outcome through ConfigStateListener. start builds the inner task and
 * passes it the SSID, BSSID, password, an expected device count and a flag as byte arrays.
 * doInBackground creates the EsptouchTask and registers a listener that forwards each found
 * device's upper-cased MAC and IP. The listener then interrupts the search. onPostExecute reports
 * a timeout when the first result is neither cancelled nor successful, then stops and clears
 * mTask.
 */
package com.prirolia.lib.config

import android.app.Activity
import android.net.wifi.WifiInfo
import android.os.AsyncTask
import com.prirolia.lib.config.esptouch.EsptouchTask
import com.prirolia.lib.config.esptouch.IEsptouchListener
import com.prirolia.lib.config.esptouch.IEsptouchResult
import com.prirolia.lib.config.esptouch.IEsptouchTask
import com.prirolia.lib.config.esptouch.util.ByteUtil
import com.prirolia.lib.config.esptouch.util.EspNetUtil
import com.prirolia.lib.utils.Tool_Log4Trace
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress

class JadeSafeGateWayOneKeyConfig {

    /**
     * Set by start and cleared by onPostExecute; start replaces it without looking at a previous
     * value.
     */
    private var mTask: EsptouchAsyncTask4? = null
    private var listener: ConfigStateListener? = null

    interface ConfigStateListener {
        fun configSuccess(mac: String, address: InetAddress)
        fun configTimeOut()
    }

    fun setConfigListener(li: ConfigStateListener) {
        this.listener = li
    }

    fun start(activity: Activity, ssid: String, bssid: String, password: String) {
        Tool_Log4Trace.showError("开始配置")
        mTask = EsptouchAsyncTask4(activity)
        // The SSID is encoded with the platform default charset; "10" becomes the result count
        // that doInBackground parses.
        mTask?.execute(ssid.toByteArray(),
                EspNetUtil.parseBssid2bytes(bssid),
                ByteUtil.getBytesByString(password),
                "10".toByteArray(),
                "0".toByteArray())
    }

    /**
     * When no task exists, both calls go through ?. and do nothing.
     */
    fun stop() {
        Tool_Log4Trace.showError("停止配置")
        if (mTask != null)
            mTask?.cancelEsptouch()
        mTask?.cancel(true)
    }

    /**
     * 直接获取ssid的byte[]数组
     */
    private fun getOriginalSsidBytes(info: WifiInfo): ByteArray? {
        try {
            val methodGetWifiSsid = info.javaClass.getMethod("getWifiSsid")
            methodGetWifiSsid.isAccessible = true
            val objGetWifiSsid = methodGetWifiSsid.invoke(info)

            val methodGetOctets = objGetWifiSsid!!.javaClass.getMethod("getOctets")
            methodGetOctets.isAccessible = true
            val objOctets = methodGetOctets.invoke(objGetWifiSsid)

            return objOctets as ByteArray

        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        return null
    }


    /**
     * An inner class, so its callbacks can reach the outer listener and mTask. The Activity is
     * held weakly, so the value passed on to EsptouchTask may be null.
     */
    private inner class EsptouchAsyncTask4(activity: Activity) : AsyncTask<ByteArray, Void, List<IEsptouchResult>>() {
        private val mActivity: WeakReference<Activity>
        private val mLock: Any = Any()
        internal var mEsptouchTask: IEsptouchTask? = null

        init {
            mActivity = WeakReference(activity)
        }

        internal fun cancelEsptouch() {
            if (mEsptouchTask != null) {
                mEsptouchTask?.interrupt()
            }
            cancel(true)
        }

        override fun doInBackground(vararg params: ByteArray): List<IEsptouchResult>? {
            val activity = mActivity.get()
            var taskResultCount = -1
            synchronized(mLock) {
                val apSsidData = params[0]
                val apBssidData = params[1]
                val apPasswordData = params[2]
                val deviceCountData = params[3]
                val broadcastData = params[4]
                // An empty array gives -1; "10" parses to 10, and non-digit bytes throw
                // NumberFormatException.
                taskResultCount = if (deviceCountData.size == 0) -1 else Integer.parseInt(String(deviceCountData))
                mEsptouchTask = EsptouchTask(apSsidData, apBssidData, apPasswordData, activity)
                mEsptouchTask?.setPackageBroadcast(false)
                mEsptouchTask?.setEsptouchListener(object : IEsptouchListener {
                    override fun onEsptouchResultAdded(result: IEsptouchResult) {
                        val mac = result.bssid
                        val ip = result.inetAddress
                        Tool_Log4Trace.showError("mac:$mac   ip:" + ip.hostAddress)
                        if (listener != null) {
                            listener?.configSuccess(mac.toUpperCase(), ip)
                        }
                        // Interrupting here ends executeForResults once a device has been
                        // reported, so this path produces at most one configSuccess per search.
                        mEsptouchTask?.interrupt()
                    }
                })
            }
            // If no task was created, an empty list comes back, and onPostExecute then returns
            // without clearing mTask.
            return mEsptouchTask?.executeForResults(taskResultCount) ?: ArrayList<IEsptouchResult>()
        }

        override fun onPostExecute(result: List<IEsptouchResult>) {
            if (result.isEmpty()) {
                return
            }
            val firstResult = result[0]
            // A cancelled first result skips both the timeout callback and stop.
            if (!firstResult.isCancelled) {
                if (!firstResult.isSuc) {
                    if (listener != null) listener?.configTimeOut()
                }
                stop()
            }
            mTask = null
        }
    }

}
