/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.media.captions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A caption track: its file, label, kind and whether it is the default one. */
public class Caption {
    private String file;
    private String label;
    private CaptionType kind = CaptionType.CAPTIONS;
    private boolean isDefault;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKind(CaptionType kind) {
        this.kind = kind;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("file", file).put("label", label)
                .put("kind", kind.name().toLowerCase(Locale.US)).put("default", isDefault);
    }

    /** The tracks of a JSON array ("file", "label", "kind", "default"); malformed JSON gives an empty list. */
    public static List<Caption> listFromJson(String json) {
        List<Caption> captions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Caption caption = new Caption();
                caption.file = object.optString("file", null);
                caption.label = object.optString("label", null);
                caption.kind = CaptionType.valueOf(object.optString("kind", "captions").toUpperCase(Locale.US));
                caption.isDefault = object.optBoolean("default");
                captions.add(caption);
            }
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            captions.clear();
        }
        return captions;
    }
}
