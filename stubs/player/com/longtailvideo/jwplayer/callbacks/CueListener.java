/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.callbacks;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public interface CueListener {
    void onCues(@NonNull List<Cue> cues);
}
