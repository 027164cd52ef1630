/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.media.playlists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One playlist entry: its media id, file and poster image. */
public class PlaylistItem {
    private String mediaId;
    private String file;
    private String image;

    public String getMediaId() {
        return mediaId;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The item held by a JSON object with "mediaid", "file" and "image"; null for null. */
    public static PlaylistItem fromJson(JSONObject json) {
        if (json == null) return null;
        PlaylistItem item = new PlaylistItem();
        item.mediaId = json.optString("mediaid", null);
        item.file = json.optString("file", null);
        item.image = json.optString("image", null);
        return item;
    }

    /** The items of a JSON array; malformed JSON gives an empty list. */
    public static List<PlaylistItem> listFromJson(String json) {
        List<PlaylistItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException | NullPointerException e) {
            items.clear();
        }
        return items;
    }

    public static class Builder {
        private final PlaylistItem item = new PlaylistItem();

        public Builder file(String file) {
            item.file = file;
            return this;
        }

        public Builder image(String image) {
            item.image = image;
            return this;
        }

        public PlaylistItem build() {
            return item;
        }
    }
}
