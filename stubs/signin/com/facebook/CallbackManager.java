/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sign-in callbacks of one screen. The stand-in signs in without a sign-in activity, so
 * no activity result reaches it.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Callbacks();
        }
    }

    final class Callbacks implements CallbackManager {
        public final List<FacebookCallback<LoginResult>> registered = new ArrayList<>();

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
