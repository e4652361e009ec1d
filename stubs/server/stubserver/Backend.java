// Stub server: the vendor backend (settings, feed directory, registration, content, login, upload, ads) working from stubs/data.
package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Backend {
    private static final String FEED_IMAGES = "http://afeed.schoolapp.example/images/feeds/";
    private static final String UPLOADS = "http://ifeed.schoolapp.example/uploads/";
    private static final String BANNER_IMAGES = "http://fp.schoolapp.example/banners/img";
    private static final String BANNER_LOG = "http://fp.schoolapp.example/banners/log.php";

    private final File imgDir;
    private final Map<String, Object> apps;
    private final List<Object> countries;
    private final Map<Long, Map<String, Object>> feeds = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> logs = new HashMap<>();
    private final Map<Long, Long> uploadCategories = new HashMap<>();
    private final Map<String, Object> adChannels;
    private final List<Object> banners;

    // State kept in memory, changed by the calls.
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>(); // "feedId/uuid" -> registration
    private final Set<String> loggedIn = new HashSet<>();                         // "feedId/uuid" after a good login
    private final Map<Long, byte[]> uploads = new HashMap<>();
    private final Map<Long, Long> impressions = new HashMap<>();
    private long nextUserId;
    private long nextUploadId;

    Backend(File dataDir, File imgDir) throws IOException {
        this.imgDir = imgDir;
        apps = Json.obj(Json.obj(StubServer.readJson(new File(dataDir, "settings.json"))).get("apps"));

        Map<String, Object> directory = Json.obj(StubServer.readJson(new File(dataDir, "feeds.json")));
        countries = Json.list(directory.get("countries"));
        nextUserId = Json.num(directory.get("firstUserId"));
        for (Object f : Json.list(directory.get("feeds"))) {
            feeds.put(Json.num(Json.obj(f).get("id")), Json.obj(f));
        }

        Map<String, Object> content = Json.obj(StubServer.readJson(new File(dataDir, "content.json")));
        nextUploadId = Json.num(content.get("firstUploadId"));
        for (Map.Entry<String, Object> e : Json.obj(content.get("feeds")).entrySet()) {
            long feedId = Long.parseLong(e.getKey());
            Map<String, Object> feedContent = Json.obj(e.getValue());
            List<Map<String, Object>> log = new ArrayList<>();
            for (Object item : Json.list(feedContent.get("log"))) {
                log.add(Json.obj(item));
            }
            logs.put(feedId, log);
            if (feedContent.get("uploadCategory") != null) {
                uploadCategories.put(feedId, Json.num(feedContent.get("uploadCategory")));
            }
        }

        Map<String, Object> ads = Json.obj(StubServer.readJson(new File(dataDir, "ads.json")));
        adChannels = Json.obj(ads.get("channels"));
        banners = Json.list(ads.get("banners"));
    }

    Reply handle(Req req) {
        String p = req.path;
        boolean post = req.method.equals("POST");
        switch (p) {
            case "/settings.php": return post ? settings(Json.obj(req.json())) : Reply.badMethod();
            case "/clients.php": return clients(req.query);
            case "/user_update.php": return post ? userUpdate(Json.obj(req.json())) : Reply.badMethod();
            case "/user_delete.php": return post ? userDelete(Json.list(req.json())) : Reply.badMethod();
            case "/content.php": return post ? content(Json.obj(req.json())) : Reply.badMethod();
            case "/auth.php": return post ? auth(Req.form(req.text())) : Reply.badMethod();
            case "/upload.php": return post ? upload(Json.obj(req.json())) : Reply.badMethod();
            case "/mydetails.php": return myDetails(req.query);
            case "/banners/list.php": return bannerList(req.query);
            case "/banners/log.php": return bannerLog(req.query);
            default: break;
        }
        if (p.startsWith("/banners/img/")) {
            String file = p.substring("/banners/img/".length());
            for (Object b : banners) {
                if (file.equals(Json.obj(b).get("file"))) {
                    return StubServer.png(new File(imgDir, "banner.png"));
                }
            }
            return Reply.notFound();
        }
        if (p.startsWith("/uploads/") && p.endsWith(".jpg")) {
            Long id = Json.num(p.substring("/uploads/".length(), p.length() - 4));
            byte[] image = id == null ? null : uploads.get(id);
            return image == null ? Reply.notFound() : new Reply(200, "image/jpeg", image);
        }
        if (p.startsWith("/items/")) {
            return item(Json.num(p.substring("/items/".length())));
        }
        return null;
    }

    // POST settings.php {serial, token, appId}: the whole settings when the app's serial is older, else only the serial.
    private Reply settings(Map<String, Object> body) {
        if (body == null) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        String appId = Json.str(Json.num(body.get("appId")));
        Map<String, Object> app = Json.obj(apps.get(appId));
        if (app == null || !app.get("token").equals(body.get("token"))) {
            return Reply.json(403, StubServer.error("unknown app or settings token"));
        }
        long serial = Json.num(app.get("serial"));
        Long asked = Json.num(body.get("serial"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("serial", serial);
        if (asked != null && asked >= serial) {
            return Reply.json(200, answer);
        }
        Map<String, Object> settings = Json.obj(Json.copy(app.get("settings")));
        answer.putAll(settings);

        Map<String, Object> countryNames = new LinkedHashMap<>();
        Map<String, Object> regions = new LinkedHashMap<>();
        for (Object c : countries) {
            Map<String, Object> country = Json.obj(c);
            String id = Json.str(country.get("id"));
            countryNames.put(id, country.get("name"));
            regions.put(id, Json.copy(country.get("regions")));
        }
        answer.put("countries", countryNames);
        answer.put("regions", regions);

        Map<String, Object> clients = Json.obj(settings.get("clients"));
        if (clients != null && Boolean.FALSE.equals(clients.get("enabled"))) {
            List<Object> details = new ArrayList<>();
            for (Map<String, Object> feed : feeds.values()) {
                if (inApp(feed, Long.parseLong(appId))) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("id", feed.get("id"));
                    d.put("title", feed.get("title"));
                    d.put("token", feed.get("token"));
                    d.put("imageURL", FEED_IMAGES + feed.get("id") + ".png");
                    d.put("private", isPrivate(feed) ? 1 : 0);
                    details.add(d);
                }
            }
            answer.put("clientDetails", details);
        }
        return Reply.json(200, answer);
    }

    // GET clients.php?id=<appId>&country=<id>[&ctype=<n>]: that app's feeds in that country.
    private Reply clients(Map<String, String> q) {
        Long appId = Json.num(q.get("id"));
        Long country = Json.num(q.get("country"));
        Long ctype = q.containsKey("ctype") ? Json.num(q.get("ctype")) : null;
        if (appId == null || !apps.containsKey(String.valueOf(appId)) || country == null) {
            return Reply.json(400, StubServer.error("id (a known app) and country are needed"));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> feed : feeds.values()) {
            if (!inApp(feed, appId) || !country.equals(Json.num(feed.get("country")))
                    || (ctype != null && !ctype.equals(Json.num(feed.get("ctype"))))) {
                continue;
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("identifier", feed.get("id"));
            f.put("title", feed.get("title"));
            f.put("token", feed.get("token"));
            f.put("imageURL", FEED_IMAGES + feed.get("id") + ".png");
            f.put("private", isPrivate(feed) ? 1 : 0);
            f.put("province", feed.get("region"));
            f.put("defaultLanguage", feed.get("defaultLanguage"));
            f.put("languages", feed.get("languages"));
            list.add(f);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("feeds", list);
        return Reply.json(200, answer);
    }

    // POST user_update.php: creates the user of (feedID, uuid) with a new userID, or updates it.
    private Reply userUpdate(Map<String, Object> body) {
        if (body == null) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        Long feedId = Json.num(body.get("feedID"));
        String uuid = Json.str(body.get("uuid"));
        Map<String, Object> feed = feedId == null ? null : feeds.get(feedId);
        if (feed == null || uuid == null || uuid.isEmpty()) {
            return Reply.json(200, StubServer.status(2, "Unknown feed"));
        }
        if (!feed.get("token").equals(body.get("feedToken"))) {
            return Reply.json(200, StubServer.status(3, "Invalid feed token"));
        }
        String key = feedId + "/" + uuid;
        if (isPrivate(feed) && !loggedIn.contains(key)) {
            return Reply.json(200, StubServer.status(4, "Please log in to " + feed.get("title") + " first"));
        }
        List<Object> preauthorised = Json.list(feed.get("preauthorised"));
        if (preauthorised != null) {
            String email = Json.str(body.get("userEmailAddress"));
            boolean allowed = false;
            for (Object e : preauthorised) {
                allowed |= email != null && email.equalsIgnoreCase(Json.str(e));
            }
            if (!allowed) {
                return Reply.json(200, StubServer.status(1, Json.str(feed.get("preauthMessage"))));
            }
        }
        Map<String, Object> user = users.get(key);
        boolean created = user == null;
        if (created) {
            user = new LinkedHashMap<>();
            user.put("userID", nextUserId++);
            user.put("feedID", feedId);
            user.put("uuid", uuid);
            users.put(key, user);
        }
        for (String field : new String[] {"userName", "userEmailAddress", "device", "appId", "deviceToken", "lang", "channels", "grades"}) {
            if (body.containsKey(field)) {
                user.put(field, body.get(field));
            }
        }
        if (body.get("details") != null) {
            user.put("details", body.get("details"));
        }
        Map<String, Object> answer = StubServer.status(0, created ? "User registered" : "User updated");
        answer.put("userID", user.get("userID"));
        return Reply.json(200, answer);
    }

    // POST user_delete.php [{uuid, feedID, feedToken}]: removes those registrations.
    private Reply userDelete(List<Object> body) {
        if (body == null) {
            throw new IllegalArgumentException("a JSON array is expected");
        }
        for (Object o : body) {
            Map<String, Object> entry = Json.obj(o);
            Map<String, Object> feed = entry == null ? null : feeds.get(Json.num(entry.get("feedID")));
            if (feed == null) {
                return Reply.json(200, StubServer.status(2, "Unknown feed"));
            }
            if (!feed.get("token").equals(entry.get("feedToken"))) {
                return Reply.json(200, StubServer.status(3, "Invalid feed token"));
            }
        }
        int removed = 0;
        for (Object o : body) {
            Map<String, Object> entry = Json.obj(o);
            String key = Json.num(entry.get("feedID")) + "/" + entry.get("uuid");
            loggedIn.remove(key);
            if (users.remove(key) != null) {
                removed++;
            }
        }
        return Reply.json(200, StubServer.status(0, removed + " of " + body.size() + " registrations removed"));
    }

    // POST content.php: for a registered user, the changes of that feed above the app's serial.
    private Reply content(Map<String, Object> body) {
        if (body == null) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        Long feedId = Json.num(body.get("feedID"));
        Map<String, Object> user = registered(feedId, body.get("uuid"), body.get("userID"));
        if (user == null || !feeds.get(feedId).get("token").equals(body.get("feedToken"))) {
            return Reply.json(403, StubServer.status(1, "Unknown user"));
        }
        Long asked = Json.num(body.get("serial"));
        long since = asked == null ? -1 : asked;

        List<Map<String, Object>> log = logs.getOrDefault(feedId, new ArrayList<>());
        Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
        Map<String, Long> firstSerial = new HashMap<>();
        long top = 0;
        for (Map<String, Object> item : log) {
            String key = itemKey(item);
            long serial = Json.num(item.get("serial"));
            top = Math.max(top, serial);
            firstSerial.merge(key, serial, Math::min);
            Map<String, Object> known = latest.get(key);
            if (known == null || Json.num(known.get("serial")) < serial) {
                latest.put(key, item);
            }
        }
        List<Map<String, Object>> changes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : latest.entrySet()) {
            Map<String, Object> item = e.getValue();
            boolean delete = "delete".equals(item.get("transaction"));
            // A delete goes only to an app that may hold the item: one whose serial has reached the item's first serial.
            if (Json.num(item.get("serial")) <= since || (delete && firstSerial.get(e.getKey()) > since)) {
                continue;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("feed", item.get("feed"));
            out.put("transaction", delete ? "delete" : "update");
            out.put("serial", item.get("serial"));
            out.put("values", StubServer.resolveDates(item.get("values")));
            changes.add(out);
        }
        changes.sort(Comparator.comparingLong(m -> Json.num(m.get("serial"))));

        // Feeds the app still follows that this backend does not know are closed: the app drops them.
        List<Object> subscribed = Json.list(body.get("subscribed_clients"));
        if (subscribed != null) {
            for (Object id : subscribed) {
                Long other = Json.num(id);
                if (other != null && !feeds.containsKey(other)) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    values.put("identifier", other);
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("feed", "clients");
                    out.put("transaction", "delete");
                    out.put("serial", top);
                    out.put("values", values);
                    changes.add(out);
                }
            }
        }
        return Reply.json(200, changes);
    }

    // POST auth.php (form: username, password, clientid, uuid): authenticate=1 for an account of that feed.
    private Reply auth(Map<String, String> form) {
        Long feedId = Json.num(form.get("clientid"));
        Map<String, Object> feed = feedId == null ? null : feeds.get(feedId);
        boolean ok = false;
        if (feed != null && feed.get("accounts") != null && form.get("uuid") != null) {
            for (Object a : Json.list(feed.get("accounts"))) {
                Map<String, Object> account = Json.obj(a);
                ok |= account.get("username").equals(form.get("username")) && account.get("password").equals(form.get("password"));
            }
        }
        if (ok) {
            loggedIn.add(feedId + "/" + form.get("uuid"));
        }
        return Reply.text(200, "text/plain", ok ? "authenticate=1" : "authenticate=0");
    }

    // POST upload.php: stores the image and adds it to the feed's gallery, so that the next sync brings it.
    private Reply upload(Map<String, Object> body) {
        if (body == null) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        Long feedId = Json.num(body.get("feedID"));
        Map<String, Object> user = registered(feedId, body.get("uuid"), body.get("userID"));
        if (user == null || !feeds.get(feedId).get("token").equals(body.get("feedToken"))) {
            return Reply.json(200, StubServer.status(1, "Unknown user"));
        }
        Map<String, Object> file = Json.obj(body.get("image_file"));
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(Json.str(file.get("data")));
        } catch (RuntimeException e) {
            return Reply.json(200, StubServer.status(1, "No readable image"));
        }
        if (image.length == 0) {
            return Reply.json(200, StubServer.status(1, "No readable image"));
        }
        long id = nextUploadId++;
        uploads.put(id, image);
        String url = UPLOADS + id + ".jpg";
        Map<String, Object> imageUrls = new LinkedHashMap<>();
        imageUrls.put("100x100", url);
        imageUrls.put("400x300", url);
        imageUrls.put("hi-res", url);
        Map<String, Object> en = new LinkedHashMap<>();
        String title = Json.str(file.get("title"));
        en.put("title", title == null || title.isEmpty() ? "Upload by " + user.get("userName") : title);
        Map<String, Object> lang = new LinkedHashMap<>();
        lang.put("en", en);
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("identifier", id);
        values.put("category", uploadCategories.getOrDefault(feedId, 0L));
        values.put("date", StubServer.now());
        values.put("imageURL", imageUrls);
        values.put("lang", lang);

        List<Map<String, Object>> log = logs.computeIfAbsent(feedId, k -> new ArrayList<>());
        long serial = 0;
        for (Map<String, Object> item : log) {
            serial = Math.max(serial, Json.num(item.get("serial")));
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("feed", "gallery");
        item.put("transaction", "update");
        item.put("serial", serial + 1);
        item.put("values", values);
        log.add(item);
        return Reply.json(200, StubServer.status(0, "Image uploaded"));
    }

    // GET mydetails.php?feedId=&uuid=&userId= (a custom tab): what the feed holds about that user.
    private Reply myDetails(Map<String, String> q) {
        Long feedId = Json.num(q.get("feedId"));
        Map<String, Object> user = registered(feedId, q.get("uuid"), q.get("userId"));
        if (user == null) {
            return Reply.text(403, "text/html", "<html><body><p>Unknown user.</p></body></html>");
        }
        StringBuilder b = new StringBuilder("<html><body><h1>").append(html(feeds.get(feedId).get("title"))).append("</h1><dl>");
        for (String field : new String[] {"userName", "userEmailAddress", "lang", "channels", "grades", "details"}) {
            if (user.get(field) != null) {
                b.append("<dt>").append(field).append("</dt><dd>").append(html(Json.write(user.get(field)))).append("</dd>");
            }
        }
        return Reply.text(200, "text/html", b.append("</dl></body></html>").toString());
    }

    // GET /items/<id>: a page for a content item (the url of a video, homework, resource, news or event).
    private Reply item(Long id) {
        Map<String, Object> found = null;
        for (List<Map<String, Object>> log : logs.values()) {
            for (Map<String, Object> item : log) {
                Map<String, Object> values = Json.obj(item.get("values"));
                if (values != null && id != null && id.equals(Json.num(values.get("identifier")))
                        && (found == null || Json.num(found.get("serial")) < Json.num(item.get("serial")))) {
                    found = item;
                }
            }
        }
        if (found == null || "delete".equals(found.get("transaction"))) {
            return Reply.notFound();
        }
        Map<String, Object> lang = Json.obj(Json.obj(found.get("values")).get("lang"));
        Map<String, Object> en = lang == null ? null : Json.obj(lang.get("en"));
        if (en == null) {
            return Reply.notFound();
        }
        String details = en.get("details") == null ? "" : "<p>" + html(en.get("details")) + "</p>";
        return Reply.text(200, "text/html", "<html><body><h1>" + html(en.get("title")) + "</h1>" + details + "</body></html>");
    }

    // GET banners/list.php?clientId=a,b&userId=x,y&channel=&sw=: config and the banners of those clients for that channel.
    private Reply bannerList(Map<String, String> q) {
        String channel = q.get("channel");
        Map<String, Object> size = Json.obj(adChannels.get(channel));
        if (size == null || q.get("clientId") == null || q.get("userId") == null) {
            return Reply.json(400, StubServer.error("clientId, userId and a known channel are needed"));
        }
        String[] clientIds = q.get("clientId").split(",");
        String[] userIds = q.get("userId").split(",");
        Set<Long> clients = new HashSet<>();
        for (int k = 0; k < clientIds.length && k < userIds.length; k++) {
            Long c = Json.num(clientIds[k]);
            if (registered(c, null, userIds[k]) != null) {
                clients.add(c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Object o : banners) {
            Map<String, Object> banner = Json.obj(o);
            if (!channel.equals(banner.get("channel"))) {
                continue;
            }
            for (Object c : Json.list(banner.get("clients"))) {
                if (clients.contains(Json.num(c))) {
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("bcId", banner.get("bcId"));
                    b.put("bId", banner.get("bId"));
                    b.put("cId", c);
                    b.put("c", Boolean.TRUE.equals(banner.get("clickable")) ? 1 : 0);
                    b.put("f", banner.get("file"));
                    list.add(b);
                }
            }
        }
        Map<String, Object> urls = new LinkedHashMap<>();
        urls.put("dl", BANNER_IMAGES);
        urls.put("log", BANNER_LOG);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("urls", urls);
        config.put("size", size);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("config", config);
        answer.put("banners", list);
        return Reply.text(200, "text/javascript", "bannerList(" + Json.write(answer) + ");");
    }

    // GET banners/log.php?clientId=&userId=&bannerId=&bannerClientId=&type=i|c&pf=&r=: counts an impression, or sends a click to the banner's target.
    private Reply bannerLog(Map<String, String> q) {
        Long bannerId = Json.num(q.get("bannerId"));
        Map<String, Object> banner = null;
        for (Object o : banners) {
            Map<String, Object> b = Json.obj(o);
            if (bannerId != null && bannerId.equals(Json.num(b.get("bId"))) && Json.num(b.get("bcId")).equals(Json.num(q.get("bannerClientId")))) {
                banner = b;
            }
        }
        if (banner == null) {
            return Reply.notFound();
        }
        if ("i".equals(q.get("type"))) {
            long n = impressions.merge(bannerId, 1L, Long::sum);
            return Reply.text(200, "text/plain", "impressions=" + n);
        }
        if ("c".equals(q.get("type")) && Boolean.TRUE.equals(banner.get("clickable"))) {
            return Reply.redirect(Json.str(banner.get("target")));
        }
        return Reply.json(400, StubServer.error("type must be i, or c for a clickable banner"));
    }

    /** The registration of feedId with that userId (and that uuid, when given), else null. */
    private Map<String, Object> registered(Long feedId, Object uuid, Object userId) {
        Long uid = Json.num(userId);
        if (feedId == null || uid == null || !feeds.containsKey(feedId)) {
            return null;
        }
        if (uuid != null) {
            Map<String, Object> user = users.get(feedId + "/" + uuid);
            return user != null && uid.equals(user.get("userID")) ? user : null;
        }
        for (Map<String, Object> user : users.values()) {
            if (feedId.equals(user.get("feedID")) && uid.equals(user.get("userID"))) {
                return user;
            }
        }
        return null;
    }

    private static String itemKey(Map<String, Object> item) {
        String feed = Json.str(item.get("feed"));
        if (feed.equals("client_settings")) {
            return feed;
        }
        return (feed.equals("video") ? "gallery" : feed) + ":" + Json.num(Json.obj(item.get("values")).get("identifier"));
    }

    private static boolean inApp(Map<String, Object> feed, long appId) {
        for (Object a : Json.list(feed.get("apps"))) {
            if (Json.num(a) == appId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPrivate(Map<String, Object> feed) {
        return Boolean.TRUE.equals(feed.get("private"));
    }

    private static String html(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
