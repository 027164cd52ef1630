/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.license;

import com.longtailvideo.jwplayer.license.data.LicenseEdition;

/** The licence the player page reports: edition, key token and expiry. */
public class License {
    private final LicenseEdition edition;
    private final String keyToken;
    private final long expiration;

    public License(LicenseEdition edition, String keyToken, long expiration) {
        this.edition = edition;
        this.keyToken = keyToken;
        this.expiration = expiration;
    }

    public LicenseEdition getEdition() {
        return edition;
    }
}
