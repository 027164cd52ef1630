/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.media.audio;

import org.json.JSONException;
import org.json.JSONObject;

/** An audio rendition as the player page lists it. */
public class AudioTrack {
    private boolean defaultTrack;
    private String language;
    private String groupId;
    private String name;
    private boolean autoSelect;

    public void setDefaultTrack(boolean defaultTrack) {
        this.defaultTrack = defaultTrack;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("language", language).put("groupid", groupId)
                .put("defaulttrack", defaultTrack).put("autoselect", autoSelect);
    }
}
