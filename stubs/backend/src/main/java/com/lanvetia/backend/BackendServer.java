/*
 * Stand-in for the app's REST backend and media host, which can't be had here: the JDK's HTTP
 * server on 127.0.0.1 answering every endpoint of LanvetiaInterface under /v1/, the upload the
 * UploadVideo worker posts, the shared mp4 downloads under /share/ and the m3u8, image and avatar
 * URLs it hands out. Every answer is computed from the Store and the request.
 */
package com.lanvetia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final Gson GSON = new Gson();
    public final Store store = new Store();
    private final HttpServer server;

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API base URL, as LanvetiaClient wants it. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/v1/";
    }

    /** The prefix of the shared mp4 downloads. */
    public String mediaUrl() {
        return "http://127.0.0.1:" + port() + "/share/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in: API " + backend.apiUrl() + ", media " + backend.mediaUrl());
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(boolean error, int httpResponse, Object result) {
        JsonObject object = new JsonObject();
        object.addProperty("error", error);
        object.addProperty("http_response", httpResponse);
        object.add("result", GSON.toJsonTree(result));
        return object;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = json(400, envelope(true, 400, String.valueOf(e.getMessage())));
        }
        if (reply == null) reply = json(404, envelope(true, 404, "Not found"));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Store.User viewer = store.userForAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));
        Matcher m;

        if ((m = match("/share/([\\w-]+)\\.mp4", path)) != null) {
            Store.Video video = store.videoByHash(m.group(1));
            return video == null ? null : new Reply(200, "video/mp4", video.file);
        }
        if ((m = match("/v1/hls/([\\w-]+)\\.m3u8", path)) != null) {
            Store.Video video = store.videoByHash(m.group(1));
            if (video == null) return null;
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + video.duration + "\n"
                    + "#EXTINF:" + video.duration + ".0,\n" + "/share/" + video.hash + ".mp4\n#EXT-X-ENDLIST\n";
            return new Reply(200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        }
        if ((m = match("/v1/images/([\\w-]+)\\.png", path)) != null) {
            Store.Video video = store.videoByHash(m.group(1));
            return video == null ? null : png(moodColor(video.moodId));
        }
        if ((m = match("/v1/avatars/(\\d+)\\.png", path)) != null) {
            return store.user(Integer.parseInt(m.group(1))) == null ? null : png(new Color(0x607D8B));
        }
        if ((m = match("/v1/uploads/([\\w-]+)", path)) != null && method.equals("POST")) {
            return upload(viewer, m.group(1), exchange.getRequestHeaders(), body);
        }
        if (!path.startsWith("/v1/")) return null;
        String route = method + " " + path.substring(4);
        JsonObject request = body.length > 0 && !route.startsWith("POST uploads")
                ? GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class) : new JsonObject();
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;

        switch (route) {
            case "POST users/login": {
                String token = store.login(string(request, "email"), string(request, "password"));
                if (token == null) return json(401, envelope(true, 401, "Wrong email or password"));
                Store.User user = store.userByEmail(string(request, "email"));
                Map<String, String> result = new HashMap<>();
                result.put("token", token);
                result.put("user_id", String.valueOf(user.id));
                result.put("uuid", user.uuid);
                return json(200, envelope(false, 200, result));
            }
            case "POST users/register": {
                Map<String, String> form = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : request.entrySet()) form.put(e.getKey(), e.getValue().getAsString());
                Store.User[] created = new Store.User[1];
                List<String> errors = store.register(form, created);
                if (!errors.isEmpty()) return json(200, envelope(true, 422, GSON.toJson(errors)));
                Map<String, String> result = new HashMap<>();
                result.put("user_id", String.valueOf(created[0].id));
                result.put("uuid", created[0].uuid);
                return json(200, envelope(false, 201, GSON.toJson(result)));
            }
            case "GET moods":
                return json(200, envelope(false, 200, store.moods));
            case "GET reports/reasons": {
                JsonArray reasons = new JsonArray();
                for (int i = 0; i < store.reasons.size(); i++) {
                    JsonObject reason = new JsonObject();
                    reason.addProperty("id", i + 1);
                    reason.addProperty("name", store.reasons.get(i));
                    reasons.add(reason);
                }
                return json(200, envelope(false, 200, reasons));
            }
            case "GET suggestions": {
                JsonArray result = new JsonArray();
                for (String suggestion : store.suggestions(query.get("q"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("suggest", suggestion);
                    result.add(item);
                }
                return json(200, envelope(false, 200, result));
            }
            case "GET videos":
                return videoPage(viewer, page, v -> true);
            case "GET videos/by-moods": {
                Set<String> ids = Store.idSet(query.get("mood_ids"));
                return videoPage(viewer, page, v -> ids.contains(v.moodId));
            }
            case "GET videos/search":
                return videoPage(viewer, page, v -> store.matchesSearch(v, query.get("q")));
            case "GET videos/popular": {
                Set<String> ids = Store.idSet(query.get("mood_ids"));
                String videoId = query.get("video_id");
                return videoPage(viewer, page, v -> ids.contains(v.moodId) && !String.valueOf(v.id).equals(videoId));
            }
        }
        if ((m = match("GET videos/deep/([\\w-]+)", route)) != null) {
            Store.Video video = store.videoByHash(m.group(1));
            List<Object> result = new ArrayList<>();
            if (video != null) result.add(videoJson(video));
            return json(200, envelope(false, 200, result));
        }
        if ((m = match("GET videos/(\\d+)/related", route)) != null) {
            Store.Video video = store.video(Integer.parseInt(m.group(1)));
            if (video == null) return null;
            String parent = store.parentMood(video.moodId);
            JsonObject related = new JsonObject();
            related.add("related", pageJson(store.page(viewer,
                    v -> v.id != video.id && parent != null && parent.equals(store.parentMood(v.moodId)), page)));
            JsonArray result = new JsonArray();
            result.add(related);
            return json(200, envelope(false, 200, result));
        }

        // Everything below needs a signed-in user.
        if (viewer == null) return json(401, envelope(true, 401, "Sign in required"));
        switch (route) {
            case "GET users/me":
                return json(200, envelope(false, 200, profileJson(viewer)));
            case "PUT users/me": {
                String email = string(request, "email");
                Store.User other = email == null ? null : store.userByEmail(email);
                if (other != null && other != viewer) return json(200, envelope(true, 422, "The email has already been taken"));
                synchronized (store) {
                    if (email != null) viewer.email = email;
                    if (string(request, "name") != null) viewer.name = string(request, "name");
                    if (string(request, "surname") != null) viewer.surname = string(request, "surname");
                    if (string(request, "username") != null) viewer.username = string(request, "username");
                }
                return json(200, envelope(false, 200, "Profile updated"));
            }
            case "GET users/me/blocked": {
                List<Map<String, Object>> result = new ArrayList<>();
                for (int id : viewer.blocked) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("blocked_user_id", id);
                    item.put("username", store.user(id).username);
                    result.add(item);
                }
                return json(200, envelope(false, 200, result.isEmpty() ? null : result));
            }
            case "POST reports": {
                Store.Video video = store.video(Integer.parseInt(string(request, "post_id")));
                int reason = Integer.parseInt(string(request, "reason"));
                if (video == null || reason < 1 || reason > store.reasons.size()) {
                    return json(200, envelope(true, 422, "Unknown video or reason"));
                }
                synchronized (store) {
                    store.reports.add(new String[]{String.valueOf(viewer.id), String.valueOf(video.id), String.valueOf(reason)});
                }
                return json(200, envelope(false, 200, "Video reported"));
            }
            case "POST videos/upload-request": {
                String key = UUID.randomUUID().toString();
                synchronized (store) {
                    store.uploads.put(key, new Object[]{viewer.id, string(request, "title")});
                }
                Map<String, String> result = new HashMap<>();
                result.put("upload_url", apiUrl() + "uploads/" + key);
                result.put("key", key);
                return json(200, envelope(false, 200, result));
            }
            case "GET videos/mine":
                return videoPage(null, page, v -> v.ownerId == viewer.id);
        }
        if ((m = match("POST users/(\\d+)/block", route)) != null) {
            boolean done = store.toggleBlock(viewer, Integer.parseInt(m.group(1)));
            return json(200, envelope(!done, done ? 200 : 422, done ? "Done" : "Unknown user"));
        }
        if ((m = match("POST videos/(\\d+)/block-owner", route)) != null) {
            Store.Video video = store.video(Integer.parseInt(m.group(1)));
            boolean done = false;
            synchronized (store) {
                if (video != null && video.ownerId != viewer.id) {
                    viewer.blocked.add(video.ownerId);
                    done = true;
                }
            }
            return json(200, envelope(!done, done ? 200 : 422, done ? "User blocked" : "Unknown video"));
        }
        return null;
    }

    /** Stores the uploaded file as the user's video, with the worker's form fields and device headers. */
    private Reply upload(Store.User viewer, String key, com.sun.net.httpserver.Headers headers, byte[] body) {
        Object[] upload;
        synchronized (store) {
            upload = store.uploads.get(key);
        }
        if (viewer == null || upload == null || (int) upload[0] != viewer.id) {
            return json(401, envelope(true, 401, "Unknown upload"));
        }
        Map<String, byte[]> parts = Multipart.parse(headers.getFirst("Content-Type"), body);
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) return json(422, envelope(true, 422, "No file"));
        String title = text(parts, "title", (String) upload[1]);
        String moodId = text(parts, "mood_id", "");
        Store.Video video = store.addVideo(title, "0", moodId.isEmpty() ? "4" : moodId, viewer.id,
                text(parts, "description", ""), file);
        synchronized (store) {
            store.uploads.remove(key);
            for (String field : new String[]{"key", "nowords", "mashup", "filter_id", "tags"}) {
                video.fields.put(field, text(parts, field, ""));
            }
            for (String header : new String[]{"mxtype", "mxdevice", "mxos"}) {
                video.fields.put(header, headers.getFirst(header));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("id", video.id);
        return json(200, envelope(false, 200, result));
    }

    private static String text(Map<String, byte[]> parts, String name, String fallback) {
        byte[] value = parts.get(name);
        return value == null ? fallback : new String(value, StandardCharsets.UTF_8);
    }

    private Reply videoPage(Store.User viewer, int page, java.util.function.Predicate<Store.Video> filter) {
        JsonObject result = pageJson(store.page(viewer, filter, page));
        return json(200, envelope(false, 200, result));
    }

    private JsonObject pageJson(List<Store.Video> videos) {
        JsonArray data = new JsonArray();
        for (Store.Video video : videos) data.add(GSON.toJsonTree(videoJson(video)));
        JsonObject page = new JsonObject();
        page.add("data", data);
        return page;
    }

    private Map<String, Object> videoJson(Store.Video video) {
        String base = apiUrl();
        Map<String, Object> json = new HashMap<>();
        json.put("id", video.id);
        json.put("title", video.title);
        json.put("duration", video.duration);
        json.put("mood_id", video.moodId);
        json.put("image", base + "images/" + video.hash + ".png");
        json.put("description", video.description);
        json.put("user_name", store.user(video.ownerId).username);
        json.put("avatar", base + "avatars/" + video.ownerId + ".png");
        json.put("m3u8", base + "hls/" + video.hash + ".m3u8");
        json.put("share_url", "https://api.app.example/v1/videosURL/" + video.hash);
        return json;
    }

    private static Map<String, String> profileJson(Store.User user) {
        Map<String, String> json = new HashMap<>();
        json.put("email", user.email);
        json.put("name", user.name);
        json.put("surname", user.surname);
        json.put("username", user.username);
        return json;
    }

    /** One colour a top mood, so thumbnails tell moods apart. */
    private Color moodColor(String moodId) {
        String parent = store.parentMood(moodId);
        int[] colors = {0x9E9E9E, 0x4CAF50, 0x3F51B5, 0x795548, 0xE91E63, 0xFF9800, 0x9C27B0};
        return new Color(colors[parent == null ? 0 : Integer.parseInt(parent)]);
    }

    private static Reply png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 18; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Matcher match(String pattern, String text) {
        Matcher m = Pattern.compile(pattern).matcher(text);
        return m.matches() ? m : null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
