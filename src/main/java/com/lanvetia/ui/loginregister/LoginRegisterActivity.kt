/*
 * Runs the login and registration screen: a ViewPager holding a register fragment and a login
 * fragment, linked to a TabLayout, with the selected tab passed through
 * LoginRegisterViewModel.currentTab into selectedTab. Facebook sign-in results come back through
 * onActivityResult into callbackManager. facebookCallback handles a successful sign-in by asking
 * the Graph API for the profile, building email and password from it, and logging in through the
 * view model. A successful login writes the user id, uuid and token to shared preferences, returns
 * the token to the caller with RESULT_OK, and finishes. Errors are shown through showAlert.
 */
package com.lanvetia.ui.loginregister

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.tabs.TabLayout
import com.lanvetia.R
import com.lanvetia.adapters.LoginRegisterPagerAdapter
import com.lanvetia.data.model.user.LoginResponse
import com.lanvetia.data.model.user.LoginUser
import com.lanvetia.util.Utilities

import org.json.JSONException
import org.json.JSONObject

class LoginRegisterActivity : AppCompatActivity() {
    val TAG = "LoginRegisterActivity"


    // RELATED TO TABS
    private lateinit var fragmentAdapter: LoginRegisterPagerAdapter
    /**
     * The pager adapter receives this list by reference. It stays empty until onResume fills it,
     * so the adapter must be notified after each change.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Holds the last tab position delivered by the view model's currentTab observer.
     */
    private var selectedTab:Int = 0
    private var emptyItems:Int = 0
    /**
     * Set in onCreateOptionsMenu and null until the options menu is created.
     */
    private var menu: Menu? = null

    private lateinit var viewModel: LoginRegisterViewModel

    // USER
    internal var username:String? = null
    /**
     * These fields are written by the Graph request callback in facebookCallback. Email and
     * password later become the LoginUser credentials.
     */
    internal var firstname:String? = null
    internal var lastname:String? = null
    internal var email:String? = null
    internal var password:String? = null

    /**
     * Opened in onCreate under the name from R.string.prefs. It receives the session values after
     * a successful login.
     */
    private lateinit var sharedPrefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_register_activity)
        // setToolbar must run after setContentView, since it looks up R.id.toolbar in the inflated
        // layout.
        setToolbar()

        // SHOW AND HIDE SPECIFIC HEADER ITEMS
        findViewById<ImageButton>(R.id.ibLogo).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llToolbar).visibility = View.GONE

        // User prefs
        sharedPrefs = getSharedPreferences(
            getString(R.string.prefs), Context.MODE_PRIVATE)

        val vLoader = findViewById<ImageView>(R.id.ivLoader)
        // The loader image starts animating here and is hidden only when the login response
        // observer fires.
        Glide.with(this).load(R.drawable.loader_colorful).into(vLoader)

        // The adapter gets the fragments list while it is still empty. onResume fills it and then
        // calls notifyDataSetChanged.
        fragmentAdapter = LoginRegisterPagerAdapter(getSupportFragmentManager(), fragments)
        findViewById<ViewPager>(R.id.viewpager_main).setAdapter(fragmentAdapter)

        // Get paging view model
        viewModel = ViewModelProviders.of(this).get(LoginRegisterViewModel::class.java)

        // init is called right after the view model is obtained and before currentTab is observed
        // below.
        viewModel.init()

        // This listener moves the tab indicator when the pager is swiped, while the tab listener
        // below reports selections back to the view model.
        findViewById<ViewPager>(R.id.viewpager_main).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabs_main)))
        findViewById<TabLayout>(R.id.tabs_main).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabSelected(tab: TabLayout.Tab) {

                    when(tab.position) {
                        0 -> { Log.e(TAG, "Login") }
                        1 -> { Log.e(TAG, "Register") }
                        else -> { Log.e(TAG, "what tab?") }
                    }

                    Log.e(TAG, "tab.position = " + tab.position)
                    // postValue hands the position to the main thread later, so selectedTab is
                    // updated asynchronously by the observer registered below, not inside this
                    // callback.
                    viewModel?.let {
                        it.currentTab?.apply { postValue(tab.position) }
                    }
                }

            })

        viewModel.currentTab.observe(this, object: Observer<Int> {
            override fun onChanged(currentTab:Int?) {
                Log.e(TAG, "currentTab = " + currentTab)
                // The !! throws if a null is ever posted to currentTab. The tab positions posted
                // above are always non-null ints.
                selectedTab = currentTab!!
            }
        })

        // RELATED TO FACEBOOK LOGIN - START
        callbackManager = CallbackManager.Factory.create()
        // callbackManager has to exist before onActivityResult forwards results to it, which is
        // why it is created here in onCreate.
        LoginManager.getInstance().registerCallback(callbackManager,object:FacebookCallback<LoginResult>{
            override fun onSuccess(loginResult:LoginResult) {

            }

            override fun onCancel() {
            }

            override fun onError(exception:FacebookException ) {
            }
        })
        // RELATED TO FACEBOOK LOGIN - END

        // ALERT USER BECAUSE INTERNET IS NOT CONNECTED
        if (!isNetworkConnected()) {
            // The dialog only warns: the screen still loads, and the OK button just dismisses the
            // dialog.
            AlertDialog.Builder(this)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again")
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    override fun onResume() {
        super.onResume()

        // Clearing first stops each resume from appending a second copy of the same two fragment
        // instances. Register ends up at position 0 and login at position 1.
        fragments.clear()

        fragments.add(registerFragment)
        fragments.add(loginFragment)

        fragmentAdapter.notifyDataSetChanged()

        // setupWithViewPager rebuilds the tabs from the adapter's current contents, so it runs
        // after notifyDataSetChanged.
        findViewById<TabLayout>(R.id.tabs_main).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager_main))
    }

    // RELATED TO FACEBOOK LOGIN - START

    var loginFragment = LoginFragment()
    /**
     * Both fragment instances are created together with the activity object, so the same instances
     * are re-added on every onResume.
     */
    var registerFragment = RegisterFragment()

    override fun onActivityResult(requestCode:Int ,resultCode:Int ,data:Intent?) {
        Log.e(TAG, "onActivityResult")
        // Only results whose request code equals RC_FB_SIGN_IN, which is 0, are handed to
        // callbackManager. Every result still reaches super afterwards.
        if (requestCode == RC_FB_SIGN_IN) {
            Log.e(TAG, "onActivityResult Facebook")

            // callbackManager is a CallbackManager instance
            callbackManager.onActivityResult(requestCode, resultCode, data)

        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    var RC_FB_SIGN_IN = 0
    lateinit var callbackManager: CallbackManager

    /**
     * Set to 2 when the Facebook path starts a login.
     */
    internal var registrationType:Int = 1 // 1 - USER, 2 - FACEBOOK

    /**
     * On success, this callback either asks again for the email permission or fetches the Graph
     * "me" profile and logs in with credentials built from it. Cancel and error only log.
     */
    var facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {

        override fun onSuccess(loginResult: LoginResult) {
            Log.e(TAG, "facebook onSuccess")
            Log.e(TAG, "Profile.getCurrentProfile() = " + Profile.getCurrentProfile())
            Log.e(TAG, "AccessToken.getCurrentAccessToken().getPermissions() = " + AccessToken.getCurrentAccessToken().permissions)
            Log.e(TAG, "AccessToken.getCurrentAccessToken().getDeclinedPermissions() = " + AccessToken.getCurrentAccessToken().declinedPermissions)

            // If the user declined email, the login is restarted asking only for email, because
            // the later login needs an email address. The Graph request is skipped in that case.
            if (AccessToken.getCurrentAccessToken().declinedPermissions.contains("email")) {
                Log.e(TAG, "email has been declined")

                LoginManager.getInstance().logInWithReadPermissions(this@LoginRegisterActivity, listOf("email"))
            } else {

                val request = GraphRequest.newMeRequest(loginResult.accessToken, object: GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                        Log.e(TAG, "GraphResponse object = " + jsonObject)
                        Log.e(TAG, "GraphResponse response = " + response)

                        // A null object means the Graph call returned no data, so the user sees
                        // the login error alert and nothing else runs.
                        if (jsonObject == null) {
                            showAlert(getString(R.string.error), getString(R.string.error_login), getString(R.string.ok))
                            return
                        }
                        try {
                            var id:String
                            if (jsonObject.has("id")) {
                                id = jsonObject.getString("id")
                                Log.e(TAG, "id = " + id)
                                // The Facebook id hashed with Utilities.md5 serves as the
                                // password, so the same account produces the same password on
                                // every sign-in.
                                password = Utilities.md5(id)
                            }

                            if (jsonObject.has("email")) {
                                email = jsonObject.getString("email")
                                Log.e(TAG, "email = " + email)
                            }

                            if (jsonObject.has("name")) {
                                val name = jsonObject.getString("name")
                                Log.e(TAG, "name = " + name)

                                // The name is split on single spaces and trailing empty pieces are
                                // dropped. "Ann Lee" gives firstname Ann and lastname Lee. "Ann "
                                // gives ["Ann"], so lastname is "". "Ann Marie Lee" gives three
                                // parts, so firstname and lastname keep their previous values.
                                var nameArr = name.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()

                                if(nameArr.size == 2) {
                                    firstname = nameArr[0]
                                    lastname = nameArr[1]
                                } else if(nameArr.size == 1) {
                                    firstname = nameArr[0]
                                    lastname = ""
                                }
                            }

                            if (jsonObject.has("birthday")) {
                                val birthday = jsonObject.getString("birthday")
                                Log.e(TAG, "birthday = " + birthday)
                            }

                            // Login runs only when both email and password are set. Because they
                            // are activity fields, either one may have been set by an earlier
                            // callback.
                            if (email != null) {
                                if(password != null) {
                                    registrationType = 2
                                    var userCredentials = LoginUser(email!!, password!!)
                                    // loginUser returns an observable result. The observer below,
                                    // bound to this activity's lifecycle, handles the response
                                    // when it arrives.
                                    var user = viewModel?.loginUser(userCredentials)
                                    user?.observe(this@LoginRegisterActivity, object: Observer<LoginResponse> {
                                        override fun onChanged(userInfo: LoginResponse?) {
                                            Log.e(TAG, "user = " + userInfo)

                                            val loader = findViewById<ImageView>(R.id.ivLoader)
                                            loader.setVisibility(View.GONE)

                                            // error must be explicitly false. A null response or a
                                            // null error both fall through to the alert branch.
                                            if(userInfo != null && userInfo.error == false) {
                                                // Get user data
                                                val error = userInfo.error!!
                                                val http_response = userInfo.http_response!!
                                                val result = userInfo.result
                                                val token = result.token
                                                val user_id = result.user_id
                                                val uuid = result.uuid

                                                Log.e(TAG, "error = " + error)
                                                Log.e(TAG, "http_response = " + http_response)
                                                Log.e(TAG, "result = " + result)
                                                Log.e(TAG, "user_id = " + user_id)
                                                Log.e(TAG, "uuid = " + uuid)

                                                // apply writes the three values asynchronously. The
                                                // token is also returned directly in the result
                                                // Intent, so the caller does not have to wait for
                                                // preferences.
                                                var editor = sharedPrefs.edit()
                                                editor.putString(getString(R.string.pref_user_id), user_id)
                                                editor.putString(getString(R.string.pref_uuid), uuid)
                                                editor.putString(getString(R.string.pref_token), token)
                                                editor.apply()

                                                // CLOSE REGISTER FRAGMENT ACTIVITY
                                                val resultIntent = Intent()

                                                resultIntent.putExtra(getString(R.string.pref_token), token);
                                                setResult(Activity.RESULT_OK, resultIntent)
                                                // finish returns RESULT_OK, with the token as an
                                                // extra under the key from R.string.pref_token, to
                                                // the activity that started this one.
                                                finish()
                                            } else {
                                                // ALERT USER
                                                showAlert(getString(R.string.error), getString(R.string.error_login), getString(R.string.ok))
                                            }
                                        }
                                    })
                                }
                            }

                        } catch (e: JSONException) {
                            // A JSON error is only printed: no alert is shown and the loader stays
                            // visible.
                            e.printStackTrace()
                        }
                    }
                })
                val parameters = Bundle()
                // These are the fields requested from the Graph "me" endpoint. The callback reads
                // only id, email, name and birthday.
                parameters.putString("fields", "id, name, first_name, last_name, email, picture.width(100).height(100), birthday, website,work")
                request.setParameters(parameters)
                // The request runs in the background, and onCompleted is called once the response
                // arrives.
                request.executeAsync()
            }
        }

        override fun onCancel() {
            Log.e(TAG, "facebook onCancel")
        }

        override fun onError(error: FacebookException) {
            Log.e(TAG, "facebook onError")
        }
    }

    // RELATED TO FACEBOOK LOGIN - END

    // INFLATE THE TOOLBAR MENU
    override fun onCreateOptionsMenu(menu:Menu):Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_empty, menu)
        // The menu is kept so it can be reached after creation.
        this.menu = menu
        return true
    }

    // SHOW ALERT WITH TITLE, MESSAGE AND TO BUTTON'S TEXT
    fun showAlert(title:String, message:String, confirmBtn:String, cancelBtn:String? = null) {
        val builder = AlertDialog.Builder(this@LoginRegisterActivity)
        builder.setTitle(title).setMessage(message)
            .setPositiveButton(confirmBtn) { dialog, which ->
            }

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Display the alert dialog on interface
        dialog.show()
    }

    // CHECK IF NETWORK IS CONNECTED OR NOT
    private fun isNetworkConnected():Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.getActiveNetworkInfo()
        // Returns false when there is no active network, and also when a network exists but is not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected()
    }

    /**
     * The toolbar up arrow enabled in setToolbar comes here and behaves like the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // SET NEW TOOLBAR
    fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // The !! relies on setSupportActionBar above having installed the toolbar as the action
        // bar.
        supportActionBar!!.title = "Hello APP"
        supportActionBar!!.subtitle = "App subtitle"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Calling finish after super ends the activity even when super did not.
        finish()
    }
}
