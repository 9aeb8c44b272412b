/*
 * Sends each server request as a form POST to an endpoint path joined onto one base address, with
 * one method per endpoint. Every method hands its request to the shared cached thread pool and
 * returns at once, so the caller gets the response or error only through the StringCallback it
 * passed. All methods read the same address field, which init sets once from a system property.
 * Nothing orders the calls, so several requests can be in flight together and their callbacks can
 * arrive in any order.
 */
package com.prirolia.om.fangzhizun

import com.prirolia.lib.utils.Tool_ThreadPool
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

/**
 * As a Kotlin object this is created on first access, so init has set address before any method
 * builds a URL.
 */
object Api_FangZhiZun {

    /**
     * Endpoints are appended by string templating, e.g. "$address/AppLogin", so a value with a
     * trailing slash would give a double slash in every URL.
     */
    private var address = "https://www.smarthome.example/device/Interface"
    /**
     * Readable from outside, while private set keeps every write inside this object.
     */
    var host = "203.0.113.10"
        private set
    var port = 11226
        private set


    /**
     * The default passed to getProperty matches the initializer, so address keeps the same value
     * when the property is absent.
     */
    init {
        // The server address, scheme included, can be pointed elsewhere (a stand-in on this machine)
        // with -Dapi.address.
        address = System.getProperty("api.address", "https://www.smarthome.example/device/Interface")
    }

    /**
     * Sends the credentials as the form fields co, username and password, and the login result
     * comes back only through callback.
     */
    fun login(co: String, username: String, password: String, callback: StringCallback) {
        // Each call submits a new Runnable, so the pool can run overlapping calls on separate
        // threads.
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/AppLogin")
                        .addParams("co", co)
                        .addParams("username", username)
                        .addParams("password", password)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * Only the co value scopes this listing.
     */
    fun rooms(co: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/CheckHousesList")
                        .addParams("co", co)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * Shares the COAllDevice endpoint with devices and differs from it only in sending type "1"
     * where devices sends "0".
     */
    fun gateways(co: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/COAllDevice")
                        .addParams("co", co)
                        .addParams("type", "1")
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * Sends type "0" to COAllDevice, the same endpoint gateways uses with "1".
     */
    fun devices(co: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/COAllDevice")
                        .addParams("co", co)
                        .addParams("type", "0")
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * Adds hsId to co so the query covers one house rather than the whole co.
     */
    fun devicesOfHouse(co: String, hsId: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/QueryDevice")
                        .addParams("co", co)
                        .addParams("hsId", hsId)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * The pwd argument is sent under the field name "password". Fields are named, so the order of
     * addParams calls does not affect what the server receives.
     */
    fun addSn(co: String, hsId: String, sn: String, mac: String, pwd: String, type: String, name: String, place: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/SNBing")
                        .addParams("sn", sn)
                        .addParams("mac", mac)
                        .addParams("password", pwd)
                        .addParams("type", type)
                        .addParams("name", name)
                        .addParams("place", place)
                        .addParams("co", co)
                        .addParams("hsId", hsId)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * Sends only the identifiers sn, mac, co and hsId; none of the device details given to addSn
     * are needed here.
     */
    fun unSn(co: String, hsId: String, sn: String, mac: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/SNUnbind")
                        .addParams("mac", mac)
                        .addParams("sn", sn)
                        .addParams("co", co)
                        .addParams("hsId", hsId)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * Sends the same fields as addSn minus sn, to the AddMac endpoint instead of SNBing.
     */
    fun addMac(co: String, hsId: String, mac: String, pwd: String, type: String, name: String, place: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/AddMac")
                        .addParams("mac", mac)
                        .addParams("password", pwd)
                        .addParams("type", type)
                        .addParams("name", name)
                        .addParams("place", place)
                        .addParams("co", co)
                        .addParams("hsId", hsId)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * forceDel is fixed at "0", so callers of this method have no way to request a forced delete.
     */
    fun unMac(co: String, hsId: String, mac: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/DelMac")
                        .addParams("mac", mac)
                        .addParams("forceDel", "0")
                        .addParams("co", co)
                        .addParams("hsId", hsId)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * The JSON string goes out unchanged as the single field controlsJson; this method neither
     * builds nor checks it, and it sends no co or hsId.
     */
    fun control(controlsJson: String, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/ControlDevice")
                        .addParams("controlsJson", controlsJson)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * The Int code is sent as text under codeNum, e.g. 12 becomes "12".
     */
    fun addCodeStorage(co: String, sn: String, code: Int, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/AddCodeStorage")
                        .addParams("sn", sn)
                        .addParams("codeNum", code.toString())
                        .addParams("co", co)
                        .build()
                        .execute(callback)
            }
        })
    }

    /**
     * Posts to the same AddCodeStorage endpoint as addCodeStorage; the two differ only in sending
     * road in place of codeNum.
     */
    fun addRoadStorage(co: String, sn: String, road: Int, callback: StringCallback) {
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable {
            override fun run() {
                OkHttpUtils.post()
                        .url("$address/AddCodeStorage")
                        .addParams("sn", sn)
                        .addParams("road", road.toString())
                        .addParams("co", co)
                        .build()
                        .execute(callback)
            }
        })
    }
}
