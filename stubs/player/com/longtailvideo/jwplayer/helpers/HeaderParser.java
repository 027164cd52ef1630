/* Stand-in for the web player SDK: not the SDK itself, only the members the project calls. */
package com.longtailvideo.jwplayer.helpers;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Turns the headers the player page sends, a JSON object of names and values, into a map. */
public final class HeaderParser {
    private HeaderParser() {
    }

    /** An empty map for null, empty or malformed input. */
    public static Map<String, String> parse(String headers) {
        Map<String, String> map = new HashMap<>();
        if (headers == null || headers.isEmpty()) return map;
        try {
            JSONObject object = new JSONObject(headers);
            for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                String name = names.next();
                map.put(name, object.getString(name));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }
}
