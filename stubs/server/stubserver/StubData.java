// Data of the stub server (see StubServer): users, categories, image/text quotes and videos, likes,
// favourites, reports and uploaded files, seeded from stubs/server/seed.json. answer() computes the
// answer of each method from them and changes them for likes, favourites, reports, deletes,
// uploads, registrations and profile updates.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class StubData {

    private static final Comparator<JsonObject> LATEST =
            Comparator.comparingInt((JsonObject o) -> number(o, "id")).reversed();
    private static final Comparator<JsonObject> POPULAR =
            Comparator.comparingInt((JsonObject o) -> number(o, "views")).reversed().thenComparing(LATEST);
    private static final Comparator<JsonObject> TOP_LIKES =
            Comparator.comparingInt((JsonObject o) -> number(o, "likes")).reversed().thenComparing(LATEST);
    private static final String[] BACKGROUNDS = {"#3F51B5", "#009688", "#E91E63", "#FF9800", "#607D8B"};
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:v=|youtu\\.be/|embed/|shorts/)([A-Za-z0-9_-]+)");

    private final String url;
    private final int pageSize;
    private final JsonObject app;
    private final String todayId;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    /** Image quotes, text quotes and videos; "kind" is "image", "text" or "video", ids are unique. */
    private final List<JsonObject> items = new ArrayList<>();
    /** "user_id:item_id" */
    private final Set<String> likes = new HashSet<>();
    /** "user_id:item_id", in the order they were added */
    private final List<String> favourites = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The id of the next upload (never reused, so stored file names stay apart). */
    private int nextId;

    StubData(JsonObject seed, String url) {
        this.url = url;
        pageSize = seed.get("page_size").getAsInt();
        app = seed.getAsJsonObject("app");
        todayId = seed.get("today_quote").getAsString();
        seed.getAsJsonArray("users").forEach(e -> users.add(e.getAsJsonObject()));
        seed.getAsJsonArray("categories").forEach(e -> categories.add(e.getAsJsonObject()));
        addItems(seed, "image_quotes", "image");
        addItems(seed, "text_quotes", "text");
        addItems(seed, "videos", "video");
        seed.getAsJsonArray("likes").forEach(e -> likes.add(key(e.getAsJsonObject())));
        seed.getAsJsonArray("favourites").forEach(e -> favourites.add(key(e.getAsJsonObject())));
        nextId = items.stream().mapToInt(o -> number(o, "id")).max().orElse(0) + 1;
    }

    private void addItems(JsonObject seed, String list, String kind) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            e.getAsJsonObject().addProperty("kind", kind);
            items.add(e.getAsJsonObject());
        }
    }

    synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized JsonElement answer(StubServer.Request r) {
        String method = r.get("method_name");
        String user = r.get("user_id");
        switch (method) {
            case "get_image_quotes":
            case "get_text_quotes":
            case "get_video_quotes": {
                String kind = method.split("_")[1];
                // that user's own uploads ("my uploads"); a guest's id ("") has none
                return page(r, select(kind, o -> s(o, "user_id").equals(user), LATEST));
            }
            case "image_quotes_latest":
            case "text_quotes_latest":
            case "video_quotes_latest":
                return page(r, select(method.split("_")[0], o -> true, LATEST));
            case "get_recent_videos":
                return page(r, select("video", o -> true, LATEST));
            case "image_quotes_popular":
            case "text_quotes_popular":
            case "video_quotes_popular":
                return page(r, select(method.split("_")[0], o -> true, POPULAR));
            case "image_quotes_top_likes":
            case "text_quotes_top_likes":
            case "video_quotes_top_likes":
                return page(r, select(method.split("_")[0], o -> true, TOP_LIKES));
            case "get_image_quotes_cat_id":
            case "get_text_quotes_cat_id":
            case "get_video_quotes_cat_id":
                return page(r, select(method.split("_")[1], o -> s(o, "cat_id").equals(r.get("cat_id")), LATEST));
            case "search_image_quotes":
            case "search_text_quotes":
            case "search_video_quotes":
                return page(r, select(method.split("_")[1], o -> matches(o, r.get("search_text")), LATEST));
            case "get_favourite_list":
                return page(r, favouritesOf(user, r.get("type")));
            case "get_image_single_quotes_id":
            case "get_text_single_quotes_id": {
                JsonObject item = item(r.get("id"), method.split("_")[1]);
                return page(r, item == null ? Collections.emptyList() : Collections.singletonList(item));
            }
            case "get_video_single_quotes_id":
                return videoDetails(r.get("id"), user);
            case "get_home":
                return home(user);
            case "get_image_like":
            case "get_text_like":
            case "get_video_like":
                return like(r, method.split("_")[1]);
            case "quotes_favourite":
                return favourite(r);
            case "quotes_report":
                return report(r);
            case "delete_quote":
                return delete(r);
            case "upload_image_quote":
            case "upload_text_quote":
            case "upload_video_quote":
                return upload(r, method.split("_")[1]);
            case "get_category_users":
                return categories(r.get("type"), false);
            case "get_cat_list":
                return categories("", true);
            case "user_login":
                return login(r);
            case "user_register":
                return register(r);
            case "user_profile":
                return profile(user(user));
            case "user_profile_update":
                return updateProfile(r);
            case "forgot_pass":
                return userByEmail(r.get("email")) == null ? status("-2", "Email not found")
                        : status("1", "Password reset instructions were sent to " + r.get("email"));
            case "get_app_details": {
                JsonArray answer = new JsonArray();
                answer.add(app.deepCopy());
                return answer;
            }
            default:
                return status("-2", "Unknown method: " + method);
        }
    }

    // ---- lists ----

    private List<JsonObject> select(String kind, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        return items.stream().filter(o -> s(o, "kind").equals(kind)).filter(filter).sorted(order)
                .collect(Collectors.toList());
    }

    private boolean matches(JsonObject item, String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        for (String field : new String[]{"tags", "quote", "title", "description"}) {
            if (s(item, field).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return categoryName(s(item, "cat_id")).toLowerCase(Locale.ROOT).contains(needle);
    }

    private List<JsonObject> favouritesOf(String user, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (String favourite : favourites) {
            JsonObject item = favourite.startsWith(user + ":") ? item(favourite.substring(user.length() + 1), kind) : null;
            if (item != null) {
                list.add(item);
            }
        }
        Collections.reverse(list); // most recently added first
        return list;
    }

    /** One page of the list, each entry carrying "num", the size of the whole list. */
    private JsonArray page(StubServer.Request r, List<JsonObject> list) {
        JsonArray page = new JsonArray();
        long from = (long) (r.page() - 1) * pageSize;
        for (long i = from; i < Math.min(list.size(), from + pageSize); i++) {
            JsonObject entry = entry(list.get((int) i), r.get("user_id"));
            entry.addProperty("num", list.size());
            page.add(entry);
        }
        return page;
    }

    private JsonArray first(List<JsonObject> list, String user) {
        JsonArray entries = new JsonArray();
        list.stream().limit(pageSize).forEach(o -> entries.add(entry(o, user)));
        return entries;
    }

    /** An item in the shape the tasks parse, liked/favourite for this user. */
    private JsonObject entry(JsonObject item, String user) {
        JsonObject o = new JsonObject();
        String id = s(item, "id");
        o.addProperty("id", id);
        o.addProperty("cat_id", s(item, "cat_id"));
        o.addProperty("category_name", categoryName(s(item, "cat_id")));
        switch (s(item, "kind")) {
            case "video": {
                String thumb = s(item, "thumb").isEmpty() ? "" : imageUrl(s(item, "thumb"));
                o.addProperty("video_thumbnail_b", thumb);
                o.addProperty("video_thumbnail_s", thumb);
                o.addProperty("video_title", s(item, "title"));
                o.addProperty("video_duration", s(item, "duration"));
                String videoUrl = s(item, "url");
                o.addProperty("video_url", videoUrl.startsWith("http") ? videoUrl : url + "/videos/" + videoUrl);
                o.addProperty("video_id", s(item, "video_id"));
                o.addProperty("video_description", s(item, "description"));
                o.addProperty("video_type", s(item, "type"));
                o.addProperty("rate_avg", "0");
                o.addProperty("total_likes", s(item, "likes"));
                break;
            }
            case "image":
                o.addProperty("quote_image_b", imageUrl(s(item, "image")));
                o.addProperty("quote_image_s", imageUrl(s(item, "image")));
                o.addProperty("quotes_likes", s(item, "likes"));
                break;
            default:
                o.addProperty("quote", s(item, "quote"));
                o.addProperty("quote_bg", s(item, "bg"));
                o.addProperty("quote_font", s(item, "font"));
                o.addProperty("quote_font_color", s(item, "font_color"));
                o.addProperty("quotes_likes", s(item, "likes"));
        }
        o.addProperty("already_like", String.valueOf(likes.contains(user + ":" + id)));
        o.addProperty("already_favourite", String.valueOf(favourites.contains(user + ":" + id)));
        o.addProperty("total_views", s(item, "views"));
        o.addProperty("total_download", s(item, "downloads"));
        o.addProperty("quote_status", true);
        return o;
    }

    private JsonArray videoDetails(String id, String user) {
        JsonArray answer = new JsonArray();
        JsonObject video = item(id, "video");
        if (video != null) {
            JsonObject entry = entry(video, user);
            JsonArray related = new JsonArray();
            select("video", o -> s(o, "cat_id").equals(s(video, "cat_id")) && o != video, LATEST)
                    .forEach(o -> related.add(entry(o, user)));
            entry.add("related", related);
            answer.add(entry);
            // this visit counts from now on (the app adds it to the count it shows itself)
            add(video, "views", 1);
        }
        return answer;
    }

    private JsonObject home(String user) {
        JsonObject home = new JsonObject();
        for (String kind : new String[]{"image", "text", "video"}) {
            home.add("featured_" + kind + "_quotes", first(select(kind, o -> o.get("featured").getAsBoolean(), LATEST), user));
            home.add("latest_" + kind + "_quotes", first(select(kind, o -> true, LATEST), user));
            if (!kind.equals("text")) {
                home.add("popular_" + kind + "_quotes", first(select(kind, o -> true, POPULAR), user));
            }
        }
        JsonArray today = new JsonArray();
        JsonObject item = item(todayId, "");
        if (item != null) {
            JsonObject entry = entry(item, user);
            entry.addProperty("type", s(item, "kind"));
            today.add(entry);
        }
        home.add("today_quote", today);
        return home;
    }

    private JsonArray categories(String type, boolean withType) {
        JsonArray answer = new JsonArray();
        for (JsonObject category : categories) {
            if (type.isEmpty() || s(category, "type").equals(type)) {
                JsonObject o = new JsonObject();
                o.addProperty("cid", s(category, "cid"));
                o.addProperty("category_name", s(category, "name"));
                o.addProperty("category_image", imageUrl(s(category, "image")));
                o.addProperty("category_image_thumb", imageUrl(s(category, "image")));
                if (withType) {
                    o.addProperty("type", s(category, "type"));
                }
                answer.add(o);
            }
        }
        return answer;
    }

    // ---- actions ----

    private JsonArray like(StubServer.Request r, String kind) {
        JsonObject item = item(r.get("id"), kind);
        if (item == null) {
            return status("-2", "Item not found");
        }
        if (user(r.get("user_id")) == null) {
            return status("-2", "Please log in first");
        }
        String key = r.get("user_id") + ":" + r.get("id");
        boolean liked = likes.contains(key);
        boolean like = r.get("like").equals("1") || (!r.get("like").equals("0") && !liked);
        if (like && likes.add(key)) {
            add(item, "likes", 1);
        } else if (!like && likes.remove(key)) {
            add(item, "likes", -1);
        }
        return like ? status("1", "Liked") : status("0", "Unliked");
    }

    private JsonArray favourite(StubServer.Request r) {
        if (item(r.get("id"), r.get("type")) == null) {
            return status("-2", "Item not found");
        }
        if (user(r.get("user_id")) == null) {
            return status("-2", "Please log in first");
        }
        String key = r.get("user_id") + ":" + r.get("id");
        if (favourites.remove(key)) {
            return status("0", "Removed from favourites");
        }
        favourites.add(key);
        return status("1", "Added to favourites");
    }

    private JsonArray report(StubServer.Request r) {
        JsonObject item = item(r.get("id"), r.get("type"));
        if (item == null) {
            return status("-2", "Item not found");
        }
        if (user(r.get("user_id")) == null) {
            return status("-2", "Please log in first");
        }
        reports.add(r.get("user_id") + ":" + s(item, "kind") + ":" + r.get("id") + ":" + r.get("report"));
        return status("1", "Report sent");
    }

    private JsonArray delete(StubServer.Request r) {
        JsonObject item = item(r.get("id"), r.get("type"));
        if (item == null) {
            return status("-2", "Item not found");
        }
        if (r.get("user_id").isEmpty() || !s(item, "user_id").equals(r.get("user_id"))) {
            return status("-2", "You can delete only your own uploads");
        }
        items.remove(item);
        likes.removeIf(k -> k.endsWith(":" + r.get("id")));
        favourites.removeIf(k -> k.endsWith(":" + r.get("id")));
        return status("1", "Deleted");
    }

    private JsonArray upload(StubServer.Request r, String kind) {
        if (user(r.get("user_id")) == null) {
            return status("-2", "Please log in first");
        }
        if (categories.stream().noneMatch(c -> s(c, "cid").equals(r.get("cat_id")))) {
            return status("-2", "Choose a category");
        }
        int id = nextId;
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(id));
        item.addProperty("kind", kind);
        item.addProperty("cat_id", r.get("cat_id"));
        item.addProperty("user_id", r.get("user_id"));
        item.addProperty("tags", r.get("tags"));
        item.addProperty("views", "0");
        item.addProperty("likes", "0");
        item.addProperty("downloads", "0");
        item.addProperty("featured", false);
        if (kind.equals("image")) {
            if (r.image == null) {
                return status("-2", "Choose an image");
            }
            item.addProperty("image", store("up" + id, r.image));
        } else if (kind.equals("text")) {
            if (r.get("search_text").trim().isEmpty()) {
                return status("-2", "Write a quote");
            }
            item.addProperty("quote", r.get("search_text"));
            item.addProperty("bg", BACKGROUNDS[id % BACKGROUNDS.length]);
            item.addProperty("font", "");
            item.addProperty("font_color", "#FFFFFF");
        } else {
            String type = r.get("type");
            if (!type.equals("youtube") && !type.equals("facebook") && !type.equals("local")) {
                return status("-2", "Unknown video type");
            }
            if (type.equals("local") ? r.video == null : r.get("url").isEmpty()) {
                return status("-2", type.equals("local") ? "Choose a video" : "Enter the video url");
            }
            String videoUrl = type.equals("local") ? store("up" + id, r.video) : r.get("url");
            item.addProperty("type", type);
            item.addProperty("url", videoUrl);
            item.addProperty("video_id", type.equals("youtube") ? youtubeId(videoUrl) : "");
            item.addProperty("thumb", r.image == null ? "" : store("up" + id, r.image));
            item.addProperty("title", r.get("search_text"));
            item.addProperty("duration", r.get("duration"));
            item.addProperty("description", r.get("description"));
        }
        items.add(item);
        nextId++;
        return status("1", "Uploaded");
    }

    private static String youtubeId(String videoUrl) {
        Matcher m = YOUTUBE_ID.matcher(videoUrl);
        return m.find() ? m.group(1) : videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
    }

    /** Keeps the uploaded bytes under a safe name (served at /images/ and /videos/) and returns it. */
    private String store(String prefix, StubServer.Part part) {
        String name = prefix + "_" + (part.filename == null ? "file" : part.filename).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, part.bytes);
        return name;
    }

    // ---- users ----

    private JsonArray login(StubServer.Request r) {
        JsonObject user;
        if (r.get("type").isEmpty() || r.get("type").equals("normal")) {
            user = userByEmail(r.get("email"));
            if (user == null || !s(user, "password").equals(r.get("password"))) {
                return status("-2", "Wrong email or password");
            }
        } else {
            user = users.stream().filter(u -> !r.get("user_id").isEmpty() && s(u, "auth_id").equals(r.get("user_id")))
                    .findFirst().orElse(null);
            if (user == null) {
                return status("-2", "No account for this sign-in");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.addProperty("user_id", s(user, "id"));
        o.addProperty("name", s(user, "name"));
        JsonArray answer = new JsonArray();
        answer.add(o);
        return answer;
    }

    private JsonArray register(StubServer.Request r) {
        if (r.get("email").trim().isEmpty() || r.get("password").isEmpty()) {
            return status("-2", "Enter an email and a password");
        }
        if (userByEmail(r.get("email")) != null) {
            return status("-2", "This email is already registered");
        }
        String id = String.valueOf(users.stream().mapToInt(u -> number(u, "id")).max().orElse(0) + 1);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", r.get("name"));
        user.addProperty("email", r.get("email").trim());
        user.addProperty("password", r.get("password"));
        user.addProperty("phone", r.get("phone"));
        user.addProperty("image", "");
        user.addProperty("auth_id", "");
        users.add(user);
        JsonArray answer = status("1", "Registration successful");
        answer.get(0).getAsJsonObject().addProperty("user_id", id);
        return answer;
    }

    private JsonArray profile(JsonObject user) {
        if (user == null) {
            return status("-2", "User not found");
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.addProperty("user_id", s(user, "id"));
        o.addProperty("name", s(user, "name"));
        o.addProperty("email", s(user, "email"));
        o.addProperty("phone", s(user, "phone"));
        o.addProperty("user_profile", s(user, "image").isEmpty() ? "" : imageUrl(s(user, "image")));
        JsonArray answer = new JsonArray();
        answer.add(o);
        return answer;
    }

    private JsonArray updateProfile(StubServer.Request r) {
        JsonObject user = user(r.get("user_id"));
        if (user == null) {
            return status("-2", "User not found");
        }
        JsonObject other = userByEmail(r.get("email"));
        if (other != null && other != user) {
            return status("-2", "This email is already registered");
        }
        for (String field : new String[]{"name", "email", "password", "phone"}) {
            if (!r.get(field).trim().isEmpty()) {
                user.addProperty(field, r.get(field));
            }
        }
        if (r.image != null) {
            user.addProperty("image", store("user" + s(user, "id"), r.image));
        }
        JsonArray answer = status("1", "Profile updated");
        answer.get(0).getAsJsonObject().addProperty("user_profile",
                s(user, "image").isEmpty() ? "" : imageUrl(s(user, "image")));
        return answer;
    }

    private JsonObject user(String id) {
        return id.isEmpty() ? null : users.stream().filter(u -> s(u, "id").equals(id)).findFirst().orElse(null);
    }

    private JsonObject userByEmail(String email) {
        return email.trim().isEmpty() ? null : users.stream()
                .filter(u -> s(u, "email").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    // ---- helpers ----

    /** The item with this id, of this kind when kind is not "". */
    private JsonObject item(String id, String kind) {
        return items.stream().filter(o -> s(o, "id").equals(id) && (kind.isEmpty() || s(o, "kind").equals(kind)))
                .findFirst().orElse(null);
    }

    private String categoryName(String cid) {
        return categories.stream().filter(c -> s(c, "cid").equals(cid)).map(c -> s(c, "name")).findFirst().orElse("");
    }

    private String imageUrl(String name) {
        return url + "/images/" + name;
    }

    static JsonArray status(String success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        JsonArray answer = new JsonArray();
        answer.add(o);
        return answer;
    }

    private static String key(JsonObject seedEntry) {
        return s(seedEntry, "user_id") + ":" + s(seedEntry, "id");
    }

    private static void add(JsonObject item, String counter, int delta) {
        item.addProperty(counter, String.valueOf(number(item, counter) + delta));
    }

    private static int number(JsonObject o, String key) {
        try {
            return Integer.parseInt(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
