/*
 * Splash screen that decides where to send the user at launch. If a stored company code, username
 * and password are all present, it re-submits them to the login API; otherwise it opens the login
 * screen. A response that parses with code 0 re-saves the credentials and opens the main screen. A
 * network error, an unparseable body or any other code falls back to the login screen. Each
 * navigation is passed to Tool_Utlis.runOnUIThread with 500 and finishes this activity.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirolia.lib.screen.AutoActivity
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.LoginResultBean
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class WelcomeActivity : AutoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        init()
    }

    private fun init() {
        val co = Tool_SharePreference.getCO()
        val userName = Tool_SharePreference.getUserName()
        val passWord = Tool_SharePreference.getPassWord()
        // Each of the three values must be non-empty and must not be the literal "no_value"; if
        // any one fails, the stored login is skipped.
        if (!TextUtils.isEmpty(co) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord) && "no_value" != co && "no_value" != userName && "no_value" != passWord) {
            login(co, userName, passWord)
        } else {
            Tool_Utlis.runOnUIThread(Runnable {
                startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java))
                finish()
            }, 500)
        }
    }

    private fun login(co: String, username: String, password: String) {
        Api_FangZhiZun.login(co, username, password, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("登录失败")
                Tool_Utlis.runOnUIThread(Runnable {
                    startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java))
                    finish()
                }, 500)
            }

            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response.toString())
                // runCatching turns malformed JSON into a null bean instead of an exception.
                val bean = runCatching { Gson().fromJson<LoginResultBean>(response, object : TypeToken<LoginResultBean>() {

                }.type) }.getOrNull()
                // A null bean makes bean?.code null, and null != 0 is true, so parse failures also
                // take the error branch.
                if (bean?.code != 0) {
                    // Reusing onError gives rejected logins the same toast and redirect as network
                    // errors.
                    onError(null, null, 0)
                } else {
                    Tool_SharePreference.setCO(co)
                    Tool_SharePreference.setUserName(username)
                    Tool_SharePreference.setPassWord(password)
                    Tool_Utlis.runOnUIThread(Runnable {
                        startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                        finish()
                    }, 500)
                }
            }
        })
    }
}
