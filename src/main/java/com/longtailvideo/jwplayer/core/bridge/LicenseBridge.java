/*
 * Exposes license callbacks to the page's JavaScript: the page reports an edition, key token and
 * expiration, which are persisted and handed to the listener as a License, and it signals
 * readiness, which is forwarded to the listener.
 */
package com.longtailvideo.jwplayer.core.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.license.License;
import com.longtailvideo.jwplayer.license.data.LicenseEdition;
import com.longtailvideo.jwplayer.license.data.LicenseStore;

import java.util.Locale;

/**
 * Provides an interface to expose license actions from the player html
 */
public final class LicenseBridge {
    private final Context context;

    /**
     * Must be assigned before the page calls storeKeyInformation or onReady, because both
     * dereference it directly.
     */
    public LicenseListener listener;

    public LicenseBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public final void storeKeyInformation(String editionString, String keyToken, long expiration) {
        // The edition name "ADS" is matched case-insensitively and stored under the LEGACY_ADS
        // constant instead.
        if (editionString.toUpperCase(Locale.US).equals("ADS")) {
            editionString = "LEGACY_ADS";
        }
        // Enum valueOf throws IllegalArgumentException for any name that matches no LicenseEdition
        // constant.
        LicenseEdition edition = LicenseEdition.valueOf(editionString.toUpperCase(Locale.US));

        final License license = new License(edition, keyToken, expiration);
        // Only the edition and expiration are persisted; the key token reaches the listener inside
        // the License but is not stored here.
        LicenseStore.store(context, edition, expiration);
        listener.onLicenseStored(license);
    }

    @JavascriptInterface
    public final void storeWebplayerVersion(String version) {
        // The version is ignored
    }

    @JavascriptInterface
    public final void onReady() {
        listener.onPlayerReady();
    }

    public interface LicenseListener {
        void onPlayerReady();

        void onLicenseStored(License license);
    }
}
