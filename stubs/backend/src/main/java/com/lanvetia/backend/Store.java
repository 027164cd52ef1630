/* Stand-in for the app's backend: its data and rules, kept in memory and seeded from seed.json. */
package com.lanvetia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    public static final int PAGE_SIZE = 20;

    public static class User {
        public int id;
        public String email, password, name, surname, username, uuid, refId;
        public final Set<Integer> blocked = new HashSet<>();
    }

    public static class Video {
        public int id;
        public String title, duration, moodId, description, hash;
        public int ownerId;
        public byte[] file;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public final List<User> users = new ArrayList<>();
    public final List<Video> videos = new ArrayList<>();
    public final JsonObject moods;
    public final List<String> reasons = new ArrayList<>();
    public final List<String[]> reports = new ArrayList<>();
    /** Upload keys handed out, with the user who asked and the title. */
    public final Map<String, Object[]> uploads = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();

    public Store() {
        JsonObject seed = new Gson().fromJson(new InputStreamReader(
                Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement element : seed.getAsJsonArray("users")) {
            User user = new Gson().fromJson(element, User.class);
            user.uuid = UUID.nameUUIDFromBytes(user.email.getBytes(StandardCharsets.UTF_8)).toString();
            users.add(user);
        }
        moods = seed.getAsJsonObject("moods");
        for (JsonElement reason : seed.getAsJsonArray("reasons")) reasons.add(reason.getAsString());
        for (JsonElement pair : seed.getAsJsonArray("blocked")) {
            user(pair.getAsJsonArray().get(0).getAsInt()).blocked.add(pair.getAsJsonArray().get(1).getAsInt());
        }
        for (JsonElement element : seed.getAsJsonArray("videos")) {
            JsonArray v = element.getAsJsonArray();
            addVideo(v.get(0).getAsString(), v.get(1).getAsString(), v.get(2).getAsString(), v.get(3).getAsInt(),
                    v.get(4).getAsString(), null);
        }
    }

    public synchronized Video addVideo(String title, String duration, String moodId, int ownerId, String description, byte[] file) {
        Video video = new Video();
        video.id = videos.size() + 1;
        video.title = title;
        video.duration = duration;
        video.moodId = moodId;
        video.ownerId = ownerId;
        video.description = description;
        video.hash = "clip" + video.id;
        video.file = file != null ? file : placeholderMp4(video.hash);
        videos.add(video);
        return video;
    }

    /** A minimal MP4 (an ftyp box and a free box naming the video) for seeded videos. */
    static byte[] placeholderMp4(String name) {
        byte[] payload = name.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[20 + 8 + payload.length];
        writeBox(out, 0, 20, "ftyp");
        System.arraycopy("isom".getBytes(StandardCharsets.US_ASCII), 0, out, 8, 4);
        System.arraycopy("isom".getBytes(StandardCharsets.US_ASCII), 0, out, 16, 4);
        writeBox(out, 20, 8 + payload.length, "free");
        System.arraycopy(payload, 0, out, 28, payload.length);
        return out;
    }

    private static void writeBox(byte[] out, int at, int size, String type) {
        out[at] = (byte) (size >>> 24);
        out[at + 1] = (byte) (size >>> 16);
        out[at + 2] = (byte) (size >>> 8);
        out[at + 3] = (byte) size;
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, out, at + 4, 4);
    }

    public synchronized User user(int id) {
        for (User user : users) if (user.id == id) return user;
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User user : users) if (user.email.equalsIgnoreCase(email)) return user;
        return null;
    }

    /** The user a bearer token belongs to; null for a missing, empty or unknown token. */
    public synchronized User userForAuthorization(String header) {
        if (header == null || !header.startsWith("Bearer ")) return null;
        Integer id = tokens.get(header.substring("Bearer ".length()).trim());
        return id == null ? null : user(id);
    }

    public synchronized String login(String email, String password) {
        User user = email == null ? null : userByEmail(email);
        if (user == null || !user.password.equals(password)) return null;
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return token;
    }

    /** Creates the account, or returns the messages that stop it. */
    public synchronized List<String> register(Map<String, String> form, User[] created) {
        List<String> errors = new ArrayList<>();
        for (String field : Arrays.asList("email", "password", "name", "surname", "username")) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty()) errors.add("The " + field + " field is required");
        }
        String email = form.get("email"), username = form.get("username");
        if (email != null && userByEmail(email) != null) errors.add("The email has already been taken");
        for (User other : users) {
            if (username != null && other.username.equalsIgnoreCase(username)) errors.add("The username has already been taken");
        }
        if (!errors.isEmpty()) return errors;
        User user = new User();
        user.id = users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
        user.email = email;
        user.password = form.get("password");
        user.name = form.get("name");
        user.surname = form.get("surname");
        user.username = username;
        user.refId = form.get("ref_id");
        user.uuid = UUID.nameUUIDFromBytes((email + "/" + form.get("ref_id")).getBytes(StandardCharsets.UTF_8)).toString();
        users.add(user);
        created[0] = user;
        return errors;
    }

    /** Blocks the user, or unblocks one already blocked; false for an unknown user or oneself. */
    public synchronized boolean toggleBlock(User viewer, int userId) {
        if (user(userId) == null || userId == viewer.id) return false;
        if (!viewer.blocked.remove(userId)) viewer.blocked.add(userId);
        return true;
    }

    public synchronized Video video(int id) {
        for (Video video : videos) if (video.id == id) return video;
        return null;
    }

    public synchronized Video videoByHash(String hash) {
        for (Video video : videos) if (video.hash.equals(hash)) return video;
        return null;
    }

    /** Page (1-based, PAGE_SIZE long) of the newest-first videos that pass the filter and are not by a blocked owner. */
    public synchronized List<Video> page(User viewer, Predicate<Video> filter, int page) {
        List<Video> matching = new ArrayList<>();
        for (int i = videos.size() - 1; i >= 0; i--) {
            Video video = videos.get(i);
            if (viewer != null && viewer.blocked.contains(video.ownerId)) continue;
            if (filter.test(video)) matching.add(video);
        }
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= matching.size() ? new ArrayList<>() : matching.subList(from, Math.min(matching.size(), from + PAGE_SIZE));
    }

    /** Ids from a list such as "11,12,15," (empty entries skipped). */
    public static Set<String> idSet(String ids) {
        return ids == null ? new HashSet<>() : Arrays.stream(ids.split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    /** The top mood of a mood or sub-mood id; null when unknown. */
    public synchronized String parentMood(String moodId) {
        if (moods.has(moodId)) return moodId;
        for (Map.Entry<String, JsonElement> mood : moods.entrySet()) {
            if (mood.getValue().getAsJsonObject().has(moodId)) return mood.getKey();
        }
        return null;
    }

    static String normalize(String text) {
        return text.toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", "").replaceAll(" +", " ").trim();
    }

    /** Titles that contain the text, lower-cased and without punctuation, at most ten. */
    public synchronized List<String> suggestions(String text) {
        String query = normalize(text == null ? "" : text);
        if (query.isEmpty()) return new ArrayList<>();
        return videos.stream().map(v -> normalize(v.title)).filter(t -> t.contains(query))
                .distinct().limit(10).collect(Collectors.toList());
    }

    public synchronized boolean matchesSearch(Video video, String text) {
        String query = normalize(text == null ? "" : text);
        return !query.isEmpty() && (normalize(video.title).contains(query) || normalize(video.description).contains(query));
    }
}
