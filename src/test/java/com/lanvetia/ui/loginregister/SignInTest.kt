/*
 * Drives the sign-in and registration screen under Robolectric against the backend supplied by the
 * TestBackend rule. It checks both what the screen shows and what lands in the backend store and
 * the "lanvetia_prefs" shared preferences. Tests build LoginRegisterActivity directly, or reach it
 * through MainActivity's drawer. They fill its two fragments through the type, click, login and
 * register helpers, then poll with waitFor until the asynchronous answer appears as a dialog or as
 * the activity finishing. Facebook sign-in is staged by setting LoginManager's account before the
 * screen opens, and the @After hook clears that state afterwards.
 */
package com.lanvetia.ui.loginregister

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.SignInAccount
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.lanvetia.R
import com.lanvetia.TestBackend
import com.lanvetia.dialogTitle
import com.lanvetia.latestDialog
import com.lanvetia.message
import com.lanvetia.press
import com.lanvetia.signIn
import com.lanvetia.title
import com.lanvetia.ui.main.MainActivity
import com.lanvetia.util.PREF_UNIQUE_ID
import com.lanvetia.util.Utilities
import com.lanvetia.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * JUnit rule whose store the assertions read; backend.signIn stages a signed-in user before a
     * screen is built.
     */
    @get:Rule val backend = TestBackend()

    /**
     * Runs after every test because LoginManager and AccessToken hold process-wide state. Without
     * it, an account, a requested-permission list or a token left by one Facebook test would carry
     * into the next test.
     */
    @After
    fun signOutOfTheSignInService() {
        LoginManager.getInstance().account = null
        LoginManager.getInstance().requestedPermissions.clear()
        AccessToken.setCurrentAccessToken(null)
    }

    /**
     * A getter, so every assertion reads the preferences file where the tests expect the app to
     * have written token, user_id and uuid.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("lanvetia_prefs", Context.MODE_PRIVATE)

    /**
     * Idling the main looper after setup runs work posted during creation. A dialog raised from
     * it, as in the offline test, is then already showing when the test looks.
     */
    private fun open(): LoginRegisterActivity {
        val activity = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Both helpers look inside the fragment's own view, so the shared ids etEmail and etPassword
     * resolve separately on the login and register tabs. requireView throws if the fragment has no
     * view yet.
     */
    private fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)
    private fun Fragment.click(id: Int) = requireView().findViewById<Button>(id).performClick()

    /**
     * Fills and submits the login tab. The answer is asynchronous, so callers follow this with
     * waitFor.
     */
    private fun LoginRegisterActivity.login(email: String, password: String) {
        loginFragment.type(R.id.etEmail, email)
        loginFragment.type(R.id.etPassword, password)
        loginFragment.click(R.id.btnLogin)
    }

    /**
     * Fills the register tab with a fixed name, surname and password "pass1", then submits.
     * Passing terms = false submits without accepting the terms.
     */
    private fun LoginRegisterActivity.register(email: String, username: String, terms: Boolean = true) {
        registerFragment.type(R.id.etName, "Dee")
        registerFragment.type(R.id.etSurname, "Ray")
        registerFragment.type(R.id.etUsername, username)
        registerFragment.type(R.id.etEmail, email)
        registerFragment.type(R.id.etPassword, "pass1")
        registerFragment.requireView().findViewById<CheckBox>(R.id.cbTerms).isChecked = terms
        registerFragment.click(R.id.btnRegister)
    }

    /**
     * Selecting the login item must start LoginRegisterActivity for a result. The test builds that
     * activity from the very intent, signs in, and hands the result back; that result is what
     * switches the drawer to the signed-in menu, with profile present and login gone.
     */
    @Test
    fun drawerSignInOpensTheTabsAndTheTokenSwitchesTheDrawer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        main.onNavigationItemSelected(menu.findItem(R.id.nav_login))
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginRegisterActivity::class.java.name, started.intent.component!!.className)

        val signIn = Robolectric.buildActivity(LoginRegisterActivity::class.java, started.intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val tabs = signIn.findViewById<TabLayout>(R.id.tabs_main)
        // The tabs must read Register first, then Login.
        assertEquals(listOf("Register", "Login"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        signIn.login("ann@example.com", "secret1")
        waitFor("sign-in") { signIn.isFinishing }

        // Separately built Robolectric activities do not pass results to each other, so the result
        // code and intent are delivered by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(menu.findItem(R.id.nav_profile))
        assertNull(menu.findItem(R.id.nav_login))
    }

    /**
     * A token obtained through backend.signIn before the activity exists must be picked up by a
     * newly built MainActivity. It shows up as mToken and as the logout item in the drawer.
     */
    @Test
    fun aSignedInUserStaysSignedInAfterARestart() {
        val token = backend.signIn("ann@example.com", "secret1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertNotNull(menu.findItem(R.id.nav_logout))
        assertEquals(token, main.mToken)
    }

    @Test
    fun signInWithoutNetworkShowsTheOfflineDialog() {
        // A null active network makes the screen's connectivity check fail on open.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open()
        assertEquals("No Internet Connection", latestDialog().title())
    }

    /**
     * A successful login finishes with RESULT_OK and a "token" extra, and that token must
     * authorize user 1 in the store. The prefs must hold the same token, user_id "1" and user 1's
     * uuid.
     */
    @Test
    fun loginTabSignsInAndSavesTheAccount() {
        val activity = open()
        activity.login("ann@example.com", "secret1")
        waitFor("sign-in") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val token = shadowOf(activity).resultIntent.getStringExtra("token")!!
        assertEquals(backend.store.user(1), backend.store.userForAuthorization("Bearer $token"))
        assertEquals(token, prefs.getString("token", null))
        assertEquals("1", prefs.getString("user_id", null))
        assertEquals(backend.store.user(1).uuid, prefs.getString("uuid", null))
    }

    /**
     * An empty password is refused with the email_not_valid text, asserted with no waitFor, so it
     * happens synchronously on the screen. A wrong password goes to the backend and comes back as
     * error_login, leaving the screen open and no token saved.
     */
    @Test
    fun loginTabRejectsEmptyFieldsAndWrongCredentials() {
        val activity = open()
        activity.login("ann@example.com", "")
        assertEquals(activity.getString(R.string.email_not_valid), latestDialog().message())

        activity.login("ann@example.com", "wrong")
        waitFor("the refusal") { latestDialog().message() == activity.getString(R.string.error_login) }
        assertFalse(activity.isFinishing)
        assertNull(prefs.getString("token", null))
    }

    /**
     * Missing terms or a missing email are each refused at once, with the loader image still GONE.
     * A complete form creates the user with the PREF_UNIQUE_ID value as refId and shows a
     * verification notice. The notice's positive button then signs in with that account.
     */
    @Test
    fun registerTabNeedsTheTermsThenCreatesTheAccountAndSignsIn() {
        val activity = open()
        activity.register("dee@example.com", "dee", terms = false)
        assertEquals(activity.getString(R.string.accept_terms), latestDialog().message())
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.ivLoader).visibility)
        activity.register("", "dee")
        assertEquals(activity.getString(R.string.there_are_missing_fields), latestDialog().message())
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.ivLoader).visibility)

        activity.register("dee@example.com", "dee")
        waitFor("the verification notice") { dialogTitle() == activity.getString(R.string.verification_title) }
        val dee = backend.store.userByEmail("dee@example.com")!!
        assertEquals("Dee", dee.name)
        assertEquals(prefs.getString(PREF_UNIQUE_ID, null), dee.refId)
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitFor("sign-in") { activity.isFinishing }
        assertEquals(dee, backend.store.userForAuthorization("Bearer " + prefs.getString("token", null)))
    }

    /**
     * The notice's positive button reads the password field when pressed, not when registering.
     * Changing the field to "wrong" in between makes the sign-in fail with error_login and keeps
     * the screen open.
     */
    @Test
    fun aRefusedSignInAfterRegisteringSaysSoAndKeepsTheScreen() {
        val activity = open()
        activity.register("dee@example.com", "dee")
        waitFor("the verification notice") { dialogTitle() == activity.getString(R.string.verification_title) }
        val notice = latestDialog()
        activity.registerFragment.type(R.id.etPassword, "wrong")
        notice.press(DialogInterface.BUTTON_POSITIVE)
        // Waits for any dialog other than the notice, because the refusal replaces it as the
        // latest dialog.
        waitFor("the refusal") { latestDialog() !== notice }
        assertEquals(activity.getString(R.string.error_login), latestDialog().message())
        assertFalse(activity.isFinishing)
        assertNull(prefs.getString("token", null))
    }

    /**
     * When the backend rejects both the email and the username, the error dialog joins the two
     * messages with ", ". A malformed email is caught on the screen with email_not_valid and never
     * reaches the store.
     */
    @Test
    fun registerTabJoinsTheBackendsMessagesAndValidatesTheEmail() {
        val activity = open()
        activity.register("ann@example.com", "ann")
        waitFor("the refusal") { dialogTitle() == "Error" }
        assertEquals("The email has already been taken, The username has already been taken", latestDialog().message())

        activity.register("not-an-email", "eve")
        assertEquals(activity.getString(R.string.email_not_valid), latestDialog().message())
        assertNull(backend.store.userByEmail("not-an-email"))
    }

    /**
     * Two separate activity instances register two accounts, and both must carry the same refId.
     * The install id therefore persists across screens rather than being made per registration.
     */
    @Test
    fun registrationsSendTheSameInstallId() {
        open().register("dee@example.com", "dee")
        waitFor("first account") { backend.store.userByEmail("dee@example.com") != null }
        open().register("eve@example.com", "eve")
        waitFor("second account") { backend.store.userByEmail("eve@example.com") != null }
        assertEquals(backend.store.userByEmail("dee@example.com")!!.refId, backend.store.userByEmail("eve@example.com")!!.refId)
    }

    /**
     * Registers fay in the store with Utilities.md5 of the account id as her password. It then
     * sets the account the next Facebook button press will use; declined permissions are removed
     * from the granted set and passed separately as declined.
     */
    private fun facebookAccount(declined: Set<String>) {
        val created = arrayOfNulls<com.lanvetia.backend.Store.User>(1)
        backend.store.register(mapOf("email" to "fay@example.com", "password" to Utilities.md5("10987654321"),
            "name" to "Fay", "surname" to "Book", "username" to "fay"), created)
        LoginManager.getInstance().account = SignInAccount("10987654321", "Fay Book", "fay@example.com",
            setOf("public_profile", "email") - declined, declined)
    }

    /**
     * Only a login using fay's email and the md5 of the account id matches her stored password, so
     * a token that authorizes fay proves the screen derived the password that way.
     */
    @Test
    fun facebookSignInLogsInWithTheMd5OfTheId() {
        facebookAccount(emptySet())
        val activity = open()
        activity.loginFragment.requireView().findViewById<Button>(R.id.login_button).performClick()
        waitFor("sign-in") { activity.isFinishing }
        assertEquals(backend.store.userByEmail("fay@example.com"), backend.store.userForAuthorization("Bearer " + prefs.getString("token", null)))
    }

    /**
     * Has three passes. With the email declined, the press asks LoginManager for exactly ["email"]
     * again and the screen stays open. With the account cleared after the press, the sign-in fails
     * with error_login.
     */
    @Test
    fun facebookSignInAsksAgainForADeclinedEmailAndFailsOrCancelsWithoutAnAccount() {
        facebookAccount(setOf("email"))
        var activity = open()
        activity.loginFragment.requireView().findViewById<Button>(R.id.login_button).performClick()
        assertEquals(listOf("email"), LoginManager.getInstance().requestedPermissions)
        assertFalse(activity.isFinishing)

        // The account is gone by the time its profile is asked for: the sign-in fails and says so.
        facebookAccount(emptySet())
        activity = open()
        activity.loginFragment.requireView().findViewById<Button>(R.id.login_button).performClick()
        LoginManager.getInstance().account = null
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.error_login), latestDialog().message())
        assertFalse(activity.isFinishing)

        // The account is still null from the step above, so this press ends with the screen open
        // and no token saved.
        activity = open()
        activity.loginFragment.requireView().findViewById<Button>(R.id.login_button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertNull(prefs.getString("token", null))
    }
}
