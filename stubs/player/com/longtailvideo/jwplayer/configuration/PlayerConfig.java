/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.configuration;

/** The player's setup options the providers read. */
public class PlayerConfig {
    private boolean mute;

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
