/*
 * Reads a code, a user name and a password from the login form and checks that none is blank. It
 * then sends them to Api_FangZhiZun.login while a loading indicator shows. If the parsed response
 * has code 0, all three values are saved through Tool_SharePreference, and after a 500 ms delay on
 * the UI thread MainActivity opens and this screen finishes. Any other outcome shows a failure
 * toast and hides the indicator.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.LoginResultBean
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initVersion()
    }

    private fun initVersion() {
        (findViewById(R.id.tv_version) as TextView).text = "版本 v" + Tool_Utlis.getVersionName()
    }

    override fun onClick(view: View, id: Int) {
        when (id) {
            R.id.txt_login -> {
                Tool_Utlis.hideInputWindow(this)
                val co = (findViewById(R.id.edit_co) as EditText).text.toString().trim()
                val user = (findViewById(R.id.edit_username) as EditText).text.toString().trim()
                val pwd = (findViewById(R.id.edit_password) as EditText).text.toString().trim()
                // The fields are checked in form order and only the first empty one is reported.
                // Input is trimmed first, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(co)) {
                    Tool_Utlis.showToast("请输入识别号")
                    return
                }
                if (TextUtils.isEmpty(user)) {
                    Tool_Utlis.showToast("请输入用户名")
                    return
                }
                if (TextUtils.isEmpty(pwd)) {
                    Tool_Utlis.showToast("请输入密码")
                    return
                }
                login(co, user, pwd)
            }
        }
    }

    private fun login(co: String, username: String, password: String) {
        Tool_Utlis.runOnUIThread(Runnable { Tool_Utlis.showLoading(this@LoginActivity, "登录中") })
        Api_FangZhiZun.login(co, username, password, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response.toString())
                // runCatching turns malformed JSON into null, so a garbled body takes the same
                // path as a rejected login.
                val result = runCatching { Gson().fromJson<LoginResultBean>(response, object : TypeToken<LoginResultBean>() {

                }.getType()) }.getOrNull()
                // When parsing failed, result?.code is null, which also differs from 0. Calling
                // onError by hand reuses the toast and hide-loading steps, and that handler reads
                // none of its arguments.
                if (result?.code != 0) {
                    onError(null, null, 0)
                } else {
                    // Credentials are stored only after a successful login. MainActivity's exit
                    // action resets these same three keys to empty strings.
                    Tool_SharePreference.setCO(co)
                    Tool_SharePreference.setUserName(username)
                    Tool_SharePreference.setPassWord(password)
                    Tool_Utlis.runOnUIThread(Runnable {
                        Tool_Utlis.hideLoading(this@LoginActivity)
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    }, 500)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("登录失败")
                Tool_Utlis.hideLoading(this@LoginActivity)
            }
        })
    }
}
