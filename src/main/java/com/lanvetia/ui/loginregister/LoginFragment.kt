/*
 * Login screen hosted by LoginRegisterActivity. A click checks the email and password fields and
 * sends them through the activity-scoped LoginRegisterViewModel. On success it saves user id, uuid
 * and token to shared preferences, then finishes the activity with RESULT_OK and the token. On
 * failure it shows a non-cancelable alert. It also styles the Facebook login button and registers
 * the activity's callback manager and callback. It copies the button's request code into the
 * activity. viewModel is only set in onActivityCreated, which runs after onCreateView, so it is
 * used only inside the click listener.
 */
package com.lanvetia.ui.loginregister

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.lanvetia.R
import com.lanvetia.data.model.user.LoginResponse
import com.lanvetia.data.model.user.LoginUser

class LoginFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; reading it earlier throws.
     */
    private lateinit var viewModel: LoginRegisterViewModel
    private lateinit var sharedPrefs: SharedPreferences
    val TAG = "LoginFragment"

    companion object {
        fun newInstance() = LoginFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        // The preferences file name comes from a string resource, so every reader must use the
        // same resource.
        sharedPrefs = context!!.getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE)

        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        var btnLogin = view.findViewById<Button>(R.id.btnLogin)
        btnLogin.setOnClickListener {

            // ivLoader is in the activity's layout, not this fragment's; it is shown here and
            // hidden again on every branch below.
            activity!!.findViewById<ImageView>(R.id.ivLoader).visibility = View.VISIBLE
            imm.hideSoftInputFromWindow(view.windowToken, 0)

            // An empty field gets the same email_not_valid message as a malformed address.
            if (requireView().findViewById<EditText>(R.id.etEmail).text.length <= 0
                || requireView().findViewById<EditText>(R.id.etPassword).text.length <= 0) {
                activity!!.findViewById<ImageView>(R.id.ivLoader).visibility = View.GONE
                showAlert(getString(R.string.error), getString(R.string.email_not_valid), getString(R.string.ok))
                return@setOnClickListener
            }

            if (!requireView().findViewById<EditText>(R.id.etEmail).text.toString().isValidEmail()) {
                activity!!.findViewById<ImageView>(R.id.ivLoader).visibility = View.GONE
                showAlert(getString(R.string.error), getString(R.string.email_not_valid), getString(R.string.ok))
                return@setOnClickListener
            }

            val userCredentials = LoginUser(
                email = requireView().findViewById<EditText>(R.id.etEmail).text.toString(),
                password = requireView().findViewById<EditText>(R.id.etPassword).text.toString())

            // Every click makes a new request and adds another observer owned by this fragment;
            // LiveData drops it when the fragment is destroyed.
            viewModel.loginUser(userCredentials)?.observe(this, Observer<LoginResponse> { user ->
                Log.e(TAG, "user = $user")
                activity!!.findViewById<ImageView>(R.id.ivLoader).visibility = View.GONE
                // Only an error value of exactly true counts as failure, so null or false with a
                // non-null response is treated as success.
                if (user != null && user.error != true) {

                    val error = user.error
                    val http_response = user.http_response
                    val result = user.result
                    val token = result.token
                    val user_id = result.user_id
                    val uuid = result.uuid

                    Log.e(TAG, "error = $error")
                    Log.e(TAG, "http_response = $http_response")
                    Log.e(TAG, "result = $result")
                    Log.e(TAG, "user_id = $user_id")
                    Log.e(TAG, "uuid = $uuid")

                    // apply writes to disk asynchronously, but later reads in this process already
                    // see the new values.
                    with (sharedPrefs.edit()) {
                        putString(getString(R.string.pref_user_id), user_id)
                        putString(getString(R.string.pref_uuid), uuid)
                        putString(getString(R.string.pref_token), token)
                        apply()
                    }

                    val resultIntent = Intent()
                    // The extra key is the same resource string as the token preference key.
                    resultIntent.putExtra(getString(R.string.pref_token), token)
                    activity?.setResult(Activity.RESULT_OK, resultIntent)
                    activity?.finish()

                } else {
                    showAlert(getString(R.string.error), getString(R.string.error_login), getString(R.string.ok))
                }
            })
        }

        val loginButton = view.findViewById<LoginButton>(R.id.login_button)
        loginButton.setReadPermissions("public_profile", "email")
        loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook, 0, 0, 0)
        loginButton.setBackgroundResource(R.color.facebook)
        loginButton.compoundDrawablePadding = 0
        loginButton.setPadding(20, 40, 20, 40)
        loginButton.textSize = 16f
        // These casts throw ClassCastException if the host activity is not a
        // LoginRegisterActivity.
        LoginManager.getInstance()
            .registerCallback((activity as LoginRegisterActivity).callbackManager, (activity as LoginRegisterActivity).facebookCallback)
        (activity as LoginRegisterActivity).RC_FB_SIGN_IN = loginButton.requestCode

        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity gives every fragment of that activity the same ViewModel
        // instance; a null activity throws.
        viewModel = activity?.let {
            ViewModelProviders.of(it).get(LoginRegisterViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    /**
     * An empty string returns false without running the pattern.
     */
    fun String.isValidEmail(): Boolean {
        return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    /**
     * With cancel and outside taps disabled, the confirm button is the only way to close the
     * dialog, and it only dismisses it.
     */
    fun showAlert(title: String, message: String, confirmBtn: String, cancelBtn: String? = null) {
        val builder = AlertDialog.Builder(context!!)

        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(confirmBtn
            ) { dialog, which ->
            }

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
