/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.license.data;

import android.content.Context;

/** Keeps the licence edition and expiry the player page reported, in the app's preferences. */
public final class LicenseStore {
    public static final String PREFS = "jwplayer_license";

    private LicenseStore() {
    }

    public static void store(Context context, LicenseEdition edition, long expiration) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("edition", edition.name())
                .putLong("expiration", expiration)
                .apply();
    }
}
