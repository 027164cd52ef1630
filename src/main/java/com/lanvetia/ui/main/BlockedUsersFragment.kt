/*
 * Shows the signed-in user's blocked users and lets them unblock one. onCreateView takes the
 * activity-scoped MainViewModel and a one-column grid, then observes the token. Each non-empty
 * token runs getBlockedUsers, which shows the activity's loader, observes the list result and
 * either binds a fresh adapter or shows the empty layout. A row tap opens a confirmation dialog
 * whose positive button runs unblockUser; that calls viewModel.blockUser, then reloads the list
 * and shows a second dialog. mToken is set only by the token observer and read by both requests,
 * so neither can send a real token before that observer fires.
 */
package com.lanvetia.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvetia.R
import com.lanvetia.adapters.BlockedUserAdapter
import com.lanvetia.data.model.blockUser.BlockedUser

class BlockedUsersFragment : Fragment(), BlockedUserAdapter.OnItemClickListener {
    private lateinit var viewModel: MainViewModel
    private var layoutManager: GridLayoutManager? = null
    private var mAdapter: BlockedUserAdapter? = null
    val TAG = "BlockedUsersFragment"
    private var blockedUsersDataList: ArrayList<BlockedUser>? = null
    /**
     * Stays empty until the token observer stores a value, and both view model calls pass whatever
     * it holds at that moment.
     */
    private var mToken: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val rootView: View =
            inflater.inflate(R.layout.fragment_blocked_users, container, false)

        activity?.let {
            // Scoped to the host activity, so this fragment reads the same token the activity and
            // its other fragments share.
            viewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)


            layoutManager =
                GridLayoutManager(
                  activity,
                    1
                )


            rootView.findViewById<RecyclerView>(R.id.rvBlockedUsers)?.layoutManager = layoutManager

            // Each emission overwrites mToken and reloads the list, so a later token change also
            // refreshes the list.
            viewModel.token.observe(viewLifecycleOwner, androidx.lifecycle.Observer { token ->
                mToken = token
                Log.e(TAG, "mToken ==== " + mToken)

                if (mToken.isNotEmpty()) {
                    getBlockedUsers()
                }
            })

        } ?: throw Exception("Invalid Activity")
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        //recycle the menu for every onCreateOptionsMenu()
        menu.clear()
        inflater.inflate(R.menu.menu_empty, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun getBlockedUsers() {
        // The loader lives in the activity's layout rather than this fragment's, hence the lookup
        // through activity.
        activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE

      // Each call attaches one more observer to whatever LiveData the view model returns for this
      // token.
      viewModel.getBlockedUsers(mToken)?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { blockedUsers ->
            Log.e(TAG, "blockedUsers ==== " + blockedUsers)

            activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE

            // A null result shows the empty layout, while a non-null but empty list still shows
            // the RecyclerView.
            if (blockedUsers != null) {
                view!!.findViewById<RecyclerView>(R.id.rvBlockedUsers).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.llNoBlockedUsers).visibility = View.GONE

              // A new adapter replaces the old one on every result, so the list is rebuilt rather
              // than updated in place.
              mAdapter = BlockedUserAdapter(
                  activity!!,
                    blockedUsers
                )

                // set the listener here
                mAdapter!!.setOnItemClickListener(this)

                view!!.findViewById<RecyclerView>(R.id.rvBlockedUsers).adapter = mAdapter
            } else {
                view!!.findViewById<RecyclerView>(R.id.rvBlockedUsers).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llNoBlockedUsers).visibility = View.VISIBLE
            }
        })
    }

    //VIEW HOLDER CALLS
    override fun onItemClicked(blockedUser: BlockedUser) {
        Log.e(TAG, "onItemClicked");
        Log.e(TAG, "blockedUser.blocked_user_id = " + blockedUser.blocked_user_id);
        Log.e(TAG, "blockedUser.username = " + blockedUser.username);

        val title = getString(R.string.unblock_user)
        val message = getString(R.string.unblock_user_confirm, blockedUser.username)

        showAlert(
            blockedUser,
            title,
            message,
            getString(R.string.ok),
            getString(R.string.cancel)
        )
    }

    private fun showAlert(
        blockedUser: BlockedUser,
        title: String, message: String, btnPositive: String, btnNegative: String? = null
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context!!)
        builder.setTitle(title)
        builder.setMessage(message)
        // The action is chosen by title, so the later "user unblocked" dialog, which has a
        // different title, only closes when OK is pressed and does not unblock again.
        builder.setPositiveButton(btnPositive) { dialog, id ->
            if (title == getString(R.string.unblock_user)) {
                unblockUser(blockedUser)
            }
        }

        if (btnNegative != null) {
            builder.setNegativeButton(btnNegative) { dialog, id ->
                // User clicked Cancel button
            }
        }

        val alertDialog: AlertDialog = builder.create()
        // With both flags off, the back key and outside taps cannot close the dialog, so only a
        // button can.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    private fun unblockUser(blockedUser: BlockedUser) {
        activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.VISIBLE

        // The id is sent as a string, and the observer is tied to the fragment's own lifecycle
        // rather than its view's.
        viewModel.blockUser(mToken, blockedUser.blocked_user_id.toString())?.observe(
          this,
          androidx.lifecycle.Observer { blockedUserResponse ->
                Log.e(TAG, "blockedUserResponse ==== " + blockedUserResponse)

                activity!!.findViewById<ImageView>(R.id.iv_loader).visibility = View.GONE

                // A null response only hides the loader, while a non-null one reloads the list and
                // shows the confirmation.
                if (blockedUserResponse != null) {
                    getBlockedUsers()

                    showAlert(
                        blockedUser,
                        getString(R.string.user_unblocked),
                        getString(R.string.user_unblocked_msg),
                        getString(R.string.ok),
                        getString(R.string.cancel)
                    )
                }
            }
        )
    }
}
