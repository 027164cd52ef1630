/*
 * Drives the registration screen: a button click checks the terms box and five required fields,
 * then registerUser builds a RegisterUser and sends it through the activity-scoped
 * LoginRegisterViewModel, observing the returned LiveData. An error reply is decoded as a JSON
 * string array and shown joined, while success shows a verification notice whose OK button calls
 * loginUser. loginUser sends email and password, stores user id, uuid, token and registration type
 * in private shared preferences, and finishes the host activity with RESULT_OK. viewModel is
 * assigned only in onActivityCreated. The loader image belongs to the host activity and is hidden
 * again when a check, registration or login fails.
 */
package com.lanvetia.ui.loginregister

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.lanvetia.R
import com.lanvetia.data.model.user.LoginResponse
import com.lanvetia.data.model.user.LoginUser
import com.lanvetia.data.model.user.RegisterResponse
import com.lanvetia.data.model.user.RegisterResult
import com.lanvetia.data.model.user.RegisterUser
import com.lanvetia.util.REF_ID

class RegisterFragment : Fragment() {

    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var viewModel: LoginRegisterViewModel

    val TAG = "RegisterFragment"
    /**
     * Written to preferences under pref_registration_type after a successful login; this class
     * only reads it.
     */
    var mRegistrationType: Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_register, container, false)

        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(root.windowToken, 0)

        // loginUser writes the user id, uuid, token and registration type to this preferences
        // file.
        sharedPrefs = context!!.getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE)

        root.findViewById<Button>(R.id.btnRegister).apply {
            setOnClickListener {

                Log.e(TAG, "btnRegister")
                // The loader is looked up in the activity's layout, not in root, so the host
                // activity must provide ivLoader.
                var loader = activity!!.findViewById<ImageView>(R.id.ivLoader)
                loader.visibility = View.VISIBLE
                imm.hideSoftInputFromWindow(root.windowToken, 0)

                // The terms check runs before the empty-field check. On either failure
                // registerUser is never reached, so the loader is hidden here.
                if (!requireView().findViewById<CheckBox>(R.id.cbTerms).isChecked) {
                    val builder: AlertDialog.Builder? = AlertDialog.Builder(activity)
                    builder?.setTitle(getString(R.string.warning))
                        ?.setMessage(getString(R.string.accept_terms))
                        ?.setPositiveButton(
                            getString(
                                R.string.ok
                            ),
                            DialogInterface.OnClickListener { dialog, id ->
                                // User clicked OK button
                            })
                    val dialog: AlertDialog? = builder?.create()
                    dialog?.show()
                    loader.visibility = View.GONE

                } else if (requireView().findViewById<EditText>(R.id.etName).text!!.length <= 0
                    || requireView().findViewById<EditText>(R.id.etSurname).text!!.length <= 0
                    || requireView().findViewById<EditText>(R.id.etUsername).text!!.length <= 0
                    || requireView().findViewById<EditText>(R.id.etEmail).text!!.length <= 0
                    || requireView().findViewById<EditText>(R.id.etPassword).text!!.length <= 0) {
                    // This runs if any one of the five fields has length zero; whether the email
                    // is well formed is checked later, inside registerUser.
                    showAlert(getString(R.string.warning), getString(R.string.there_are_missing_fields), getString(R.string.ok))
                    loader.visibility = View.GONE
                } else {
                    registerUser()
                }
            }
        }

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Taking the ViewModel from the activity rather than the fragment gives every fragment of
        // the same activity one shared instance; a missing activity raises an exception.
        viewModel =
            activity?.let { ViewModelProviders.of(it).get(LoginRegisterViewModel::class.java) }
                ?: throw Exception("Invalid Activity")
    }

    fun registerUser() {
        val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
        val password = requireView().findViewById<EditText>(R.id.etPassword).text.toString()
        val name = requireView().findViewById<EditText>(R.id.etName).text.toString()
        val surname = requireView().findViewById<EditText>(R.id.etSurname).text.toString()
        val username = requireView().findViewById<EditText>(R.id.etUsername).text.toString()
        val ref_id = REF_ID(context!!)

        // The arguments are positional, so their order must match RegisterUser's constructor.
        val userCredentials =
            RegisterUser(email, password, name, surname, username, "email", "", ref_id)

        // The email pattern is checked only after the fields are read and before any request is
        // made; an invalid address stops here without contacting the ViewModel.
        val isValid = requireView().findViewById<EditText>(R.id.etEmail).text.toString().isValidEmail()
        if(isValid){
            val liveUserRegData = viewModel.registerUser(userCredentials)
            // The observer is bound to this fragment's lifecycle, so it gets no updates once the
            // fragment is destroyed.
            liveUserRegData?.observe(this, Observer<RegisterResponse> { user ->
                Log.e(TAG, "user = $user")

                val error = user.error
                val http_response = user.http_response
                val result = user.result

                if (error) {
                    // On error, result is expected to be a JSON array of messages, e.g.
                    // ["taken","short"], which joinToString shows as "taken, short".
                    var errorList: MutableList<String> = Gson().fromJson(result, Array<String>::class.java).asList().toMutableList()

                    showAlert(getString(R.string.error),
                        errorList.joinToString(),
                        getString(R.string.ok))

                    var loader = activity!!.findViewById<ImageView>(R.id.ivLoader)
                    loader.visibility = View.GONE

                } else {
                    var userObj: RegisterResult =
                        Gson().fromJson(
                            result,
                            RegisterResult::class.java
                        )
                    var user_id = userObj.user_id
                    var uuid = userObj.uuid

                    // This title must equal verification_title: showAlert compares it to decide
                    // that pressing OK starts loginUser. The loader stays visible until the login
                    // reply arrives.
                    showAlert(getString(R.string.verification_title),
                        getString(R.string.verification_mail),
                        getString(R.string.ok))
                }
            })
        } else{
            showAlert(getString(R.string.error),
                getString(R.string.email_not_valid),
                getString(R.string.ok))

            var loader = activity!!.findViewById<ImageView>(R.id.ivLoader)
            loader.visibility = View.GONE
        }

    }

    fun loginUser() {
        val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
        val password = requireView().findViewById<EditText>(R.id.etPassword).text.toString()

        val userCredentials = LoginUser(email, password)
        val liveUserLoginData = viewModel.loginUser(userCredentials)
        liveUserLoginData?.observe(this, Observer<LoginResponse> { user ->
            Log.e(TAG, "user = $user")

            // A null reply and error == true are handled the same way: hide the loader, show the
            // generic login error and stop before any preference is written.
            if (user == null || user.error == true) {
                activity!!.findViewById<ImageView>(R.id.ivLoader).visibility = View.GONE
                showAlert(getString(R.string.error), getString(R.string.error_login), getString(R.string.ok))
                return@Observer
            }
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

            // apply writes the values asynchronously, so nothing here waits for the disk write
            // before finishing the activity.
            var editor = sharedPrefs.edit()
            editor.putString(getString(R.string.pref_user_id), user_id)
            editor.putString(getString(R.string.pref_uuid), uuid)
            editor.putString(getString(R.string.pref_token), token)
            editor.putInt(getString(R.string.pref_registration_type), mRegistrationType)
            editor.apply()

            var loader = activity!!.findViewById<ImageView>(R.id.ivLoader)
            loader.visibility = View.GONE
            var i = Intent()
            // The token goes into the result intent under the same key string used for the
            // preference, so the caller can read it with that key.
            i.putExtra(getString(R.string.pref_token), token)
            // The activity is finished with RESULT_OK, which hands the token intent back to
            // whichever activity started it.
            activity?.setResult(Activity.RESULT_OK, i)
            activity?.finish()
        })
    }

    fun String.isValidEmail(): Boolean {
        val emailPattern = Patterns.EMAIL_ADDRESS
        return this.isNotEmpty() && emailPattern.matcher(this).matches()
    }

    /**
     * Any alert whose title equals verification_title calls loginUser when confirmed. Other titles
     * only close the dialog.
     */
    fun showAlert(
        title: String,
        message: String,
        confirmBtn: String,
        cancelBtn: String? = null
    ) {
        val builder: androidx.appcompat.app.AlertDialog.Builder? =
            androidx.appcompat.app.AlertDialog.Builder(context!!)
        builder?.setTitle(title)
            ?.setMessage(message)
            ?.setPositiveButton(
                confirmBtn
            ) { dialog, id ->
                // Confirming the verification notice logs the new user in
                if (title == getString(R.string.verification_title)) {
                    loginUser()
                }
            }

        val dialog: androidx.appcompat.app.AlertDialog? = builder?.create()
        // Back presses and touches outside are both blocked, so only the confirm button can close
        // the dialog, and the login after verification cannot be skipped.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }
}
