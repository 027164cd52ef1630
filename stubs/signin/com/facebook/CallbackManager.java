/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook;

import android.content.Intent;

/** Receives the sign-in activity's result; the stand-in signs in without one, so it takes none. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
