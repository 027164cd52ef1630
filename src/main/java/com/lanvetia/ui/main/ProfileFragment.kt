/*
 * Shows the signed-in user's profile in four text fields and saves edits through the
 * activity-scoped MainViewModel. The token LiveData drives loading: each non-empty token starts
 * getUserProfile, and each non-null profile it emits fills the name, surname, username and email
 * fields. The save button reads those fields back into a UserProfileResult and calls
 * updateUserProfile with the last token seen. A non-null response shows its result text and
 * navigates to main_dest. mToken is the state shared between the token observer and updateProfile,
 * so saving before any token has arrived sends an empty string.
 */
package com.lanvetia.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.lanvetia.R
import com.lanvetia.data.model.general.GeneralResponse
import com.lanvetia.data.model.user.UserProfileResult

import de.hdodenhof.circleimageview.CircleImageView

class ProfileFragment : Fragment(), View.OnClickListener {

    val TAG = "ProfileFragment"

    /**
     * Written by the token observer and read by updateProfile; stays empty until the first token
     * emission.
     */
    var mToken: String = ""
    lateinit var viewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        // Scoping the ViewModel to the host activity gives this fragment the same instance that
        // other fragments of that activity get, which is how the token reaches it. It throws when
        // the fragment has no activity.
        activity?.let {
            viewModel =
                ViewModelProviders.of(it).get(MainViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        viewModel.token.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(token: String) {
                mToken = token
                Log.e(TAG, "mToken present ==== " + mToken.isNotEmpty())
                // An empty token skips the profile request, so the fields keep whatever the layout
                // shows.
                if (mToken.isNotEmpty()) {
                    val profile = viewModel.getUserProfile(mToken)
                    // The safe call skips observing when getUserProfile returns null.
                    profile?.observe(viewLifecycleOwner, object : Observer<UserProfileResult> {
                        override fun onChanged(profile: UserProfileResult?) {
                            Log.e(TAG, "profile ==== " + profile)
                            // A null emission leaves the fields unchanged.
                            if (profile != null) {
                                view.findViewById<EditText>(R.id.etName).setText(profile.name)
                                view.findViewById<EditText>(R.id.etSurname)
                                    .setText(profile.surname)
                                view.findViewById<EditText>(R.id.etUsername)
                                    .setText(profile.username)
                                view.findViewById<EditText>(R.id.etEmail).setText(profile.email)
                            }
                        }
                    })
                }
            }
        })

        view.findViewById<Button>(R.id.btnSave).setOnClickListener(this)
        view.findViewById<CircleImageView>(R.id.ivPhoto).setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by comparing it with the views looked up by id in the
        // current fragment view.
        if (v == requireView().findViewById<Button>(R.id.btnSave)) {
            updateProfile()
        } else if (v == requireView().findViewById<CircleImageView>(R.id.ivPhoto)) {
            showGallery()
        }
    }

    fun showGallery() {

    }

    fun updateProfile() {
        val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
        val name = requireView().findViewById<EditText>(R.id.etName).text.toString()
        val surname = requireView().findViewById<EditText>(R.id.etSurname).text.toString()
        val username = requireView().findViewById<EditText>(R.id.etUsername).text.toString()

        // The values are passed by position, so their order must match the constructor's
        // parameters.
        val profile = UserProfileResult(email, name, surname, username)

        val updateResponse = viewModel.updateUserProfile(mToken, profile)
        // The fragment itself is the owner here, not viewLifecycleOwner.
        updateResponse?.observe(this, object : Observer<GeneralResponse?> {
            override fun onChanged(response: GeneralResponse?) {
                Log.e(TAG, "profile ==== " + response)
                if (response != null) {
                    val strMessage = response.result
                    Toast.makeText(
                        activity!!,
                        strMessage,
                        Toast.LENGTH_LONG
                    ).show()

                    // Popping up to main_dest inclusively removes any existing main_dest and
                    // everything above it before navigating. The back stack then ends with a
                    // single fresh main_dest.
                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.main_dest, true)
                        .build()

                    findNavController().navigate(R.id.main_dest, null, navOptions)
                }
            }
        })
    }
}
