/*
 * Hosts the app's main screen. It binds views inherited from BaseActivity to one click handler,
 * sets up a navigation host with a drawer and action bar, and starts loading data only when a
 * network is available. A login token comes from shared preferences or a login result and goes
 * into viewModel.token. The observer registered in onResume rebuilds the drawer menu from that
 * token, so an empty token shows the simple menu. Search text typed here or returned from
 * DetailActivity is posted to viewModel.search before navigating to search_dest.
 */
package com.lanvetia.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.lanvetia.R
import com.lanvetia.adapters.VideoListAdapter
import com.lanvetia.data.model.video.VideoData
import com.lanvetia.ui.BaseActivity
import com.lanvetia.ui.detail.DetailActivity
import com.lanvetia.ui.loginregister.LoginRegisterActivity
import com.lanvetia.util.AUTH_REQUEST
import com.lanvetia.util.DETAIL_ACTIVITY
import com.lanvetia.util.EXTERNAL_URL

/**
 * Serves as the drawer's item listener and as the click listener for every view registered in
 * initializeValues.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private val TAG = "MainActivity"

    private val shortcuts: HashMap<String, String> = HashMap()

    private var moodsAdapter: VideoListAdapter? = null

    private lateinit var appBarConfiguration: AppBarConfiguration

    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Order matters here. Views must be bound by initializeValues before anything reads them, and
     * the stored token is posted before the observer in onResume runs, so the first drawer menu
     * matches the saved login. If the nav host fragment is missing, the method returns before the
     * drawer, the listeners and the data load are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        initializeValues()

        sharedPrefs = getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE)

        // A missing preference, or a null result, becomes the empty string, which the rest of the
        // class treats as logged out.
        mToken = sharedPrefs.getString(getString(R.string.pref_token), "") ?: ""
        viewModel.token.postValue(mToken)
        Log.e(TAG, "mToken set ==== ${mToken.isNotEmpty()}")

        // Only the keys are logged; values may hold credentials
        sharedPrefs.all.forEach { (t, _) ->
            Log.e(TAG, t)
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment?
            ?: return

        val navController = navHostFragment.navController

        val navGraph = navController.graph

        appBarConfiguration = AppBarConfiguration.Builder(navGraph)
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener { false } // just ignore
            .build()

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Only main_dest counts as top level, so the action bar shows the drawer icon there and an
        // Up arrow on every other destination.
        val topLevelDestinationIds = setOf(
            R.id.main_dest
        )

        // Show Drawer now
        appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinationIds)
            .setDrawerLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false } // just ignore
            .build()

        setupActionBar(navController, appBarConfiguration)

        setupNavigationMenu(navController)

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // Logs each destination by its resource name. An id without one makes getResourceName
        // throw, and the decimal id is logged instead.
        navController.addOnDestinationChangedListener { _: NavController, destination: NavDestination, _: Bundle? ->
            val dest: String = try {
                resources.getResourceName(destination.id)
            } catch (e: Resources.NotFoundException) {
                Integer.toString(destination.id)
            }

            Log.d(TAG, "Navigated to $dest")
        }

        // Without a connection no data is requested, and the dialog's OK button finishes the
        // activity.
        if (isNetworkConnected()) {
            getData()
        } else {
            AlertDialog.Builder(this)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again")
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    /**
     * Binds the inherited view fields and routes their clicks to onClick. It must run after
     * setContentView, since findViewById searches the inflated layout.
     */
    fun initializeValues() {
        etSearch = findViewById<AutoCompleteTextView>(R.id.et_search)
        ivAllMoods = findViewById<ImageView>(R.id.iv_all_moods)
        designBottomSheet = findViewById<RelativeLayout>(R.id.design_bottom_sheet)
        ivSearch = findViewById<ImageView>(R.id.iv_search)
        ivMood1 = findViewById<ImageView>(R.id.iv_mood1)
        ivMood2 = findViewById<ImageView>(R.id.iv_mood2)
        ivMood3 = findViewById<ImageView>(R.id.iv_mood3)
        ivMood4 = findViewById<ImageView>(R.id.iv_mood4)
        ivMood5 = findViewById<ImageView>(R.id.iv_mood5)
        ivMood6 = findViewById<ImageView>(R.id.iv_mood6)
        tvFeel = findViewById<TextView>(R.id.tv_feel)
        spMood = findViewById<Spinner>(R.id.sp_mood)
        tvMood = findViewById<TextView>(R.id.tv_mood)
        rvSubMoods = findViewById<RecyclerView>(R.id.rv_sub_moods)
        ibClear = findViewById<ImageButton>(R.id.ib_clear)
        llMoodChoice = findViewById<LinearLayout>(R.id.ll_mood_choice)
        ivLoader = findViewById<ImageView>(R.id.iv_loader)


        designBottomSheet.setOnClickListener(this)

        ivAllMoods.setOnClickListener(this)
        ivSearch.setOnClickListener(this)

        ivMood1.setOnClickListener(this)
        ivMood2.setOnClickListener(this)
        ivMood3.setOnClickListener(this)
        ivMood4.setOnClickListener(this)
        ivMood5.setOnClickListener(this)
        ivMood6.setOnClickListener(this)

        tvFeel.setOnClickListener(this)
        ibClear.setOnClickListener(this)
    }

    /**
     * Profile and blocked users navigate inside the nav host. Login starts LoginRegisterActivity
     * for a result handled in onActivityResult. Four items open EXTERNAL_URL in a browser after
     * formatting their own number into it, for example the terms item passes "4". Every item,
     * matched or not, closes the drawer and returns true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Log.e(TAG, "item = $item")

        when (item.itemId) {
            R.id.nav_profile -> {
                findNavController(R.id.my_nav_host_fragment).navigate(R.id.profile_dest, null, null)
            }
            R.id.nav_login -> {
                val intent = Intent(this@MainActivity, LoginRegisterActivity::class.java)
                intent.putExtra("fromMenu", false)
                startActivityForResult(intent, AUTH_REQUEST)
            }
            R.id.nav_blocked_users -> {
                findNavController(R.id.my_nav_host_fragment).navigate(R.id.blocked_users_dest, null, null)
            }
            R.id.nav_temrs -> {
                val extUrl = String.format(EXTERNAL_URL, "4")
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(extUrl))
                startActivity(browserIntent)
            }

            R.id.nav_privacy -> {
                val extUrl = String.format(EXTERNAL_URL, "5")
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(extUrl))
                startActivity(browserIntent)
            }
            R.id.nav_about -> {
                val extUrl = String.format(EXTERNAL_URL, "1")
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(extUrl))
                startActivity(browserIntent)
            }
            R.id.nav_dmca -> {
                val extUrl = String.format(EXTERNAL_URL, "3")
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(extUrl))
                startActivity(browserIntent)
            }
            // Clearing all preferences removes the stored token. CLEAR_TASK with NEW_TASK finishes
            // the task's activities and starts a fresh MainActivity, whose onCreate then reads an
            // empty token and gets the simple menu.
            R.id.nav_logout -> {
                sharedPrefs.edit()?.clear()?.apply()
                val intent = Intent(this@MainActivity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }


    /**
     * Opens DetailActivity for the tapped video. A RESULT_OK reply may carry a search term, which
     * is handled in onActivityResult.
     */
    override fun onItemClick(item: VideoData) {
        Log.e(TAG, "item = $item")
        Log.e(TAG, "item.id = ${item.id}")
        val intent = Intent(this@MainActivity, DetailActivity::class.java)
        intent.putExtra("videoData", item)
        startActivityForResult(intent, DETAIL_ACTIVITY)
    }

    private fun setupActionBar(
        navController: NavController,
        appBarConfig: AppBarConfiguration
    ) {
        setupActionBarWithNavController(navController, appBarConfig)
    }

    private fun setupNavigationMenu(navController: NavController) {
        val sideNavView = findViewById<NavigationView>(R.id.nav_view) ?: return
        sideNavView.setupWithNavController(navController)
    }


    /**
     * onNavDestinationSelected navigates and returns true when the item id matches a destination
     * in the graph. Otherwise the default handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.e(TAG, "onOptionsItemSelected")
        Log.e(TAG, "item = ${item.title}")
        Log.e(TAG, "item = ${item.itemId}")
        return item.onNavDestinationSelected(findNavController(R.id.my_nav_host_fragment)) || super.onOptionsItemSelected(
            item
        )
    }

    /**
     * Because the drawer is set in appBarConfiguration, Up at main_dest opens the drawer, while
     * elsewhere it goes back one level in the nav graph.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.my_nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
    }

    override fun onResume() {
        super.onResume()

        // Swaps the whole drawer menu on each token change: an empty token gives
        // activity_main2_drawer_simple and any other gives activity_main2_drawer. Inflating adds
        // to the existing menu, so it is cleared first to keep old items from staying beside the
        // new ones.
        viewModel.token.observe(this, Observer { token ->
            Log.e(TAG, "token set ==== ${!token.isNullOrEmpty()}")
            this.mToken = token
            Log.e(TAG, "mToken set = ${this.mToken.isNotEmpty()}")
            if (this.mToken == "") {
                findViewById<NavigationView>(R.id.nav_view).menu.clear()
                findViewById<NavigationView>(R.id.nav_view).inflateMenu(R.menu.activity_main2_drawer_simple)
            } else {
                findViewById<NavigationView>(R.id.nav_view).menu.clear()
                findViewById<NavigationView>(R.id.nav_view).inflateMenu(R.menu.activity_main2_drawer)
            }
        })

    }

    /**
     * An open drawer is closed first, so Back only leaves the screen once the drawer is shut.
     */
    override fun onBackPressed() {

        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only RESULT_OK replies that carry data are acted on. A login result stores its token and
     * posts it, so the drawer menu updates through the observer. A detail result posts its search
     * term and then navigates to search_dest. super is called for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAG, "onActivityResult")
        when {
            resultCode == Activity.RESULT_OK -> {
                when {
                    requestCode == AUTH_REQUEST -> {
                        if (data != null) {
                            mToken = data.getStringExtra(getString(R.string.pref_token))
                            viewModel.token.postValue(mToken)
                        }
                    }
                    requestCode == DETAIL_ACTIVITY -> {
                        if (data != null) {
                            Log.e(TAG, "DETAIL_ACTIVITY")
                            val search = data.getStringExtra("search")
                            Log.e(TAG, "search = $search")
                            viewModel.search.postValue(search)
                            findNavController(R.id.my_nav_host_fragment).navigate(R.id.search_dest, null, null)
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does nothing for empty text. Otherwise the query is posted before navigating, and focus
     * moves to etDump before the keyboard is hidden. An expanded bottom sheet is collapsed, while
     * any other sheet state is left as it is.
     */
    override fun search() {
        val text = etSearch.text
        if (text.length > 0) {

            viewModel.search.postValue(etSearch.text.toString())
            findViewById<EditText>(R.id.etDump).requestFocus();
            hideKeyboard()
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED;
            }

            findNavController(R.id.my_nav_host_fragment).navigate(R.id.search_dest, null, null)


        }
    }

    /**
     * Views are matched by identity against the fields bound in initializeValues. The all-moods
     * icon toggles the sheet: COLLAPSED becomes EXPANDED, and any other state, such as EXPANDED or
     * one mid-drag, becomes COLLAPSED. The six mood icons pass their index, "1" to "6", to
     * moodFilter.
     */
    override fun onClick(v: View?) {
        if (v === ivAllMoods) {
            if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED;
            } else {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED;
            }
        } else if (v === tvFeel) {
            // Tapping the label opens the mood spinner as if the spinner itself had been tapped.
            spMood.performClick()
        } else if (v === ivMood1) {
            moodFilter("1")
        } else if (v === ivMood2) {
            moodFilter("2")
        } else if (v === ivMood3) {
            moodFilter("3")
        } else if (v === ivMood4) {
            moodFilter("4")
        } else if (v === ivMood5) {
            moodFilter("5")
        } else if (v === ivMood6) {
            moodFilter("6")
        } else if (v === ivSearch) {
            search()
        }
    }
}
