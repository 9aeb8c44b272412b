/*
 * Robolectric tests of the account flow: the welcome screen either logs in with the saved account
 * or hands off to login, the login screen checks its fields and saves the account on success, and
 * logout clears it. Each test drives the real activities against the test cloud from AppTestBase.
 * Outcomes are read from the next started activity, the latest toast and Tool_SharePreference.
 */
package com.prirolia.om.fangzhizun

import android.os.Looper
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.om.fangzhizun.ui.LoginActivity
import com.prirolia.om.fangzhizun.ui.MainActivity
import com.prirolia.om.fangzhizun.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Start with auto-login, log in, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTestBase() {

    @Test
    fun startWithNothingSavedLeadsToLoginWhichAsksForTheCO() {
        val welcome = launch(WelcomeActivity::class.java)
        // At 400 ms nothing has started yet, but at 500 ms login has: the welcome screen waits
        // somewhere between the two before leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val login = follow(welcome, LoginActivity::class.java)
        // Welcome finishes itself, so back from login does not return to it.
        assertTrue(welcome.isFinishing)

        click(login, R.id.txt_login)
        // With every field empty, the CO field is the first one checked.
        assertEquals("请输入识别号", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savedAccountLogsInAutomatically() {
        loggedIn()
        val welcome = launch(WelcomeActivity::class.java)
        until { shadowOf(welcome).peekNextStartedActivity() != null }
        follow(welcome, MainActivity::class.java)
    }

    @Test
    fun savedAccountThatNoLongerMatchesGoesToLogin() {
        loggedIn()
        // Only the saved password changes, so the automatic login is sent credentials the cloud
        // rejects.
        Tool_SharePreference.setPassWord("changed")
        val welcome = launch(WelcomeActivity::class.java)
        untilToast("登录失败")
        until { shadowOf(welcome).peekNextStartedActivity() != null }
        follow(welcome, LoginActivity::class.java)
    }

    @Test
    fun anUnreadableLoginAnswerFailsBothAutomaticAndTypedLogin() {
        // An HTML error page in place of the AppLogin reply shows that an unreadable answer counts
        // as a failed login, not as a crash.
        cloudAnswers("AppLogin", "<html>502 Bad Gateway</html>")
        loggedIn()
        val welcome = launch(WelcomeActivity::class.java)
        untilToast("登录失败")
        until { shadowOf(welcome).peekNextStartedActivity() != null }
        val login = follow(welcome, LoginActivity::class.java)

        // Clears the toast from the automatic attempt, so the next wait has to see a new failure
        // toast from the typed login.
        ShadowToast.reset()
        listOf(R.id.edit_co to "CO1001", R.id.edit_username to "installer", R.id.edit_password to "123456")
                .forEach { (id, text) -> type(login, id, text) }
        click(login, R.id.txt_login)
        untilToast("登录失败")
        // A failed typed login stays on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun loginChecksEachFieldThenSavesTheAccount() {
        val login = launch(LoginActivity::class.java)
        // The version label is built from the app's versionName.
        assertEquals("版本 v1.0", login.findViewById<android.widget.TextView>(R.id.tv_version).text.toString())
        type(login, R.id.edit_co, "CO1001")
        click(login, R.id.txt_login)
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast())
        type(login, R.id.edit_username, "installer")
        click(login, R.id.txt_login)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())

        // Each tap checks the fields in order CO, user name, password, and stops at the first
        // empty one.
        type(login, R.id.edit_password, "wrong")
        click(login, R.id.txt_login)
        untilToast("登录失败")
        // A rejected password saves nothing; the CO stays empty.
        assertEquals("", Tool_SharePreference.getCO())

        type(login, R.id.edit_password, "123456")
        click(login, R.id.txt_login)
        until { shadowOf(login).peekNextStartedActivity() != null }
        follow(login, MainActivity::class.java)
        // The account is saved only after the cloud accepts it.
        assertEquals("CO1001", Tool_SharePreference.getCO())
        assertEquals("123456", Tool_SharePreference.getPassWord())
    }

    @Test
    fun logoutClearsTheAccountAfterConfirming() {
        loggedIn()
        val main = launch(MainActivity::class.java)
        click(main, R.id.iv_exit)
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm button is in the library's dialog layout, hence the lib R class.
        dialog.findViewById<android.view.View>(com.prirolia.lib.R.id.txt_confirm).performClick()
        follow(main, LoginActivity::class.java)
        // Logout leaves CO, user name and password all empty.
        assertEquals("", Tool_SharePreference.getCO())
        assertEquals("", Tool_SharePreference.getUserName())
        assertEquals("", Tool_SharePreference.getPassWord())
    }
}
