/*
 * Extension helpers for any FragmentActivity that show toasts and dialogs, read a stored string
 * from the app's preferences and check the network. The toast and dialog helpers go through
 * runOnUiThread, while the preference and connectivity helpers read from the Context passed in and
 * return a plain value.
 */
package com.lanvetia.util

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.lanvetia.R

val TAG = "ActivityExtensions"

/**
 * Wrapping the toast in runOnUiThread lets callers on worker threads use it; on the main thread it
 * runs at once.
 */
fun FragmentActivity.showToast(text: String) {
    this.runOnUiThread {
        Toast.makeText(
            this,
            text,
            Toast.LENGTH_SHORT
        ).show()
    }
}

fun FragmentActivity.idfa(context: Context): String {
    val sharedPref: SharedPreferences? = context.getSharedPreferences(
        getString(R.string.prefs), Context.MODE_PRIVATE)
    Log.e(TAG, "sharedPref = $sharedPref")
    // Starting from the empty string means callers get "" both when the key was never written and
    // when no preferences object is returned.
    var idfa = ""
    if (sharedPref != null) {
        idfa = sharedPref.getString(getString(R.string.idfa), "") ?: ""
        Log.e(TAG, "idfa ==== $idfa")
    }

    return idfa
}

fun FragmentActivity.checkConnectivity(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
    // Comparing to true turns a missing active network (null) into false instead of null.
    return activeNetwork?.isConnected == true
}

fun FragmentActivity.showAlret(
    title: String,
    message: String,
    positive: String,
    negative: String? = null,
    neutral: String? = null,
) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    // Button clicks only post a no-op to the UI thread; the dialog closes itself.
    builder.setPositiveButton(positive) { _: DialogInterface, _: Int -> runOnUiThread { } }
    // The negative and neutral buttons are added only when their labels are given, so the dialog
    // shows one, two or three buttons.
    if (negative != null) {
        builder.setNegativeButton(negative) { _: DialogInterface, _: Int -> runOnUiThread { } }
    }
    if (neutral != null) {
        builder.setNeutralButton(neutral) { _: DialogInterface, _: Int -> runOnUiThread { } }
    }
    val alertDialog: AlertDialog = builder.create()
    alertDialog.show()
    runOnUiThread { alertDialog.show() }
}
