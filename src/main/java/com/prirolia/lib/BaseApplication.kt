/*
 * Sets up shared app services once at process start: the screen helper is activated with 750f,
 * then the database singleton and the utility and preference helpers are given the application
 * context.
 */
package com.prirolia.lib

import android.app.Application
import com.prirolia.lib.database.PriroliaDBOperation
import com.prirolia.lib.screen.RudenessScreenHelper
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.log.LoggerInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        RudenessScreenHelper(this, 750f).activate()
        PriroliaDBOperation.getInstance().init(applicationContext)
        Tool_Utlis.init(applicationContext)
        Tool_SharePreference.init(applicationContext)
        //添加okhttp拦截器
        var okHttpClient = OkHttpClient.Builder()
                .addInterceptor(LoggerInterceptor("TAG"))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build()
        // Every later request made through OkHttpUtils uses this client, with the logging
        // interceptor and 10 s connect and read timeouts.
        OkHttpUtils.initClient(okHttpClient)
    }
}
