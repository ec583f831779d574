package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.str;

/**
 * The student's fair events (list with search, city and country filters, registration, the
 * institutions at an event), the list of course applications (kept by
 * {@link AgentsInstitutesEndpoints}, as are the institutes), notification inbox (list,
 * accept/reject, read) and app rating, for the stand-in backend ({@link StubServer}).
 * Seeded from stubs/server/data/student_events.json; registrations, answers to notifications,
 * read marks and ratings are kept in this module's fields.
 */
final class StudentEventsEndpoints {

    private static final int EVENT_PAGE_SIZE = 5;
    private static final int NOTIFICATION_PAGE_SIZE = 5;

    private final StubServer server;
    private final JsonObject seed;
    private final List<JsonObject> events = new ArrayList<>();
    /** Student id to the ids of the events the student registered for. */
    private final Map<String, Set<String>> registrations = new HashMap<>();
    /** Student id to the student's notifications, newest first (copies of the seed, changed in place). */
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    /** Student id to the latest rating and feedback. */
    private final Map<String, JsonObject> ratings = new LinkedHashMap<>();

    private StudentEventsEndpoints(StubServer server) {
        this.server = server;
        this.seed = StubServer.seed("student_events");
        for (JsonElement e : seed.getAsJsonArray("events")) {
            events.add(e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("registrations").entrySet()) {
            Set<String> ids = new HashSet<>();
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                ids.add(id.getAsString());
            }
            registrations.put(e.getKey(), ids);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("notifications").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement n : e.getValue().getAsJsonArray()) {
                list.add(n.getAsJsonObject().deepCopy());
            }
            notifications.put(e.getKey(), list);
        }
    }

    static void register(StubServer server) {
        StudentEventsEndpoints m = new StudentEventsEndpoints(server);
        server.on("AsiaEventList", m::eventList);
        server.on("AsiaregisterEvent", r -> m.registerEvent(r.get("user_id"), r.get("event_id"), r.get("city_id")));
        server.on("registerEvent", r -> m.registerEvent(r.get("userid"), r.get("event_id"), r.get("city_id")));
        server.on("EventInstitutionList", m::institutions);
        server.on("applicationStatus", m::applicationStatus);
        server.on("GetNotificationsList", m::notificationList);
        server.on("UpdateNotificationWithId", m::updateNotification);
        server.on("ReadNotification", m::readNotification);
        server.on("RateUs", m::rateUs);
        // The pictures and pages that the seed names by path are served here too.
        for (String colour : new String[]{"blue", "green", "orange"}) {
            Color c = "blue".equals(colour) ? new Color(0x1565C0) : "green".equals(colour) ? new Color(0x2E7D32) : new Color(0xEF6C00);
            byte[] event = StubServer.png(c, 96, 96);
            byte[] banner = StubServer.png(c, 320, 120);
            server.onPath("/student-events/images/event-" + colour + ".png", r -> event);
            server.onPath("/student-events/images/banner-" + colour + ".png", r -> banner);
        }
        for (Map.Entry<String, JsonElement> page : m.seed.getAsJsonObject("pages").entrySet()) {
            String html = "<html><body><p>" + page.getValue().getAsString() + "</p></body></html>";
            server.onPath(page.getKey(), r -> html);
        }
    }

    // ---- events -------------------------------------------------------------------------------

    private Object eventList(StubServer.Request r) {
        String userId = r.get("userid");
        if (userId.trim().isEmpty()) {
            return StubServer.fail(401, "Please login to see events");
        }
        List<String> cities = jsonList(r.get("city"));
        List<String> countries = jsonList(r.get("participate_country_id"));
        String search = r.get("search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events) {
            if (!cities.isEmpty() && !cities.contains(str(event, "city_id"))) {
                continue;
            }
            if (!countries.isEmpty() && !anyOf(event.getAsJsonArray("participate_country_ids"), countries)) {
                continue;
            }
            if (!search.isEmpty() && !(str(event, "event_name") + " " + str(event, "event_location") + " "
                    + str(event, "description")).toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            found.add(event);
        }
        int page = Math.max(1, r.getInt("page_number", 1));
        List<JsonObject> onPage = StubServer.page(found, page, EVENT_PAGE_SIZE);
        if (onPage.isEmpty()) {
            return StubServer.fail(404, page == 1 ? "No events found" : "No more events");
        }
        Set<String> registered = registrations.getOrDefault(userId, new HashSet<>());
        JsonArray out = new JsonArray();
        for (JsonObject event : onPage) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"event_id", "event_name", "event_location", "event_date", "longitude",
                    "latitude", "city_id", "description", "time"}) {
                o.addProperty(key, str(event, key));
            }
            o.addProperty("event_image", server.abs(str(event, "event_image")));
            o.addProperty("isRegistered", registered.contains(str(event, "event_id")));
            JsonArray banners = new JsonArray();
            for (JsonElement b : event.getAsJsonArray("event_banners")) {
                JsonObject banner = new JsonObject();
                banner.addProperty("banner_url", server.abs(str(b.getAsJsonObject(), "banner_url")));
                banner.addProperty("link_url", server.abs(str(b.getAsJsonObject(), "link_url")));
                banners.add(banner);
            }
            o.add("event_banners", banners);
            out.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("events", out);
        return StubServer.ok("Events found", payload);
    }

    private Object registerEvent(String userId, String eventId, String cityId) {
        if (userId.trim().isEmpty()) {
            return StubServer.fail(401, "Please login to register");
        }
        JsonObject event = findEvent(eventId, cityId);
        if (event == null) {
            return StubServer.fail(404, "Event not found");
        }
        Set<String> registered = registrations.computeIfAbsent(userId, k -> new HashSet<>());
        if (!registered.add(eventId)) {
            return StubServer.fail(409, "Already Registered.");
        }
        return StubServer.ok("You are registered for " + str(event, "event_name") + ".", new JsonObject());
    }

    private Object institutions(StubServer.Request r) {
        JsonObject event = findEvent(r.get("event_id"), r.get("city_id"));
        if (event == null) {
            return StubServer.fail(404, "Event not found");
        }
        JsonArray list = event.getAsJsonArray("institutions");
        if (list.size() == 0) {
            return StubServer.fail(404, "No institutions have confirmed for this event yet");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonObject institute = AgentsInstitutesEndpoints.institute(str(o, "institute_id"));
            o.addProperty("institute_name", str(institute, "name"));
            o.addProperty("country_name", str(institute, "location"));
            out.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("institutions", out);
        return StubServer.ok("Institutions found", payload);
    }

    /** The event with this id; a city id, when given, must be the event's. */
    private JsonObject findEvent(String eventId, String cityId) {
        for (JsonObject event : events) {
            if (str(event, "event_id").equals(eventId)
                    && (cityId.isEmpty() || str(event, "city_id").equals(cityId))) {
                return event;
            }
        }
        return null;
    }

    // ---- applications -------------------------------------------------------------------------

    private Object applicationStatus(StubServer.Request r) {
        JsonObject payload = new JsonObject();
        JsonArray status = new JsonArray();
        payload.add("Status", status);
        JsonObject counsellor = seed.getAsJsonObject("counsellors").getAsJsonObject(r.get("app_agent_id"));
        payload.addProperty("app_agent_mobile", counsellor == null ? "" : str(counsellor, "app_agent_mobile"));
        payload.addProperty("app_agent_whatsup", counsellor == null ? "" : str(counsellor, "app_agent_whatsup"));
        String userId = r.get("user_id");
        if (userId.trim().isEmpty()) {
            return StubServer.fail(401, "Please login to see your applications");
        }
        JsonArray applications = AgentsInstitutesEndpoints.applicationRows(userId);
        boolean withCrm = "Y".equalsIgnoreCase(r.get("crm_application"));
        if (applications != null) {
            for (JsonElement e : applications) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if (!withCrm && "Y".equalsIgnoreCase(str(a, "is_crm_course"))) {
                    continue;
                }
                a.addProperty("country_image", server.abs(str(a, "country_image")));
                status.add(a);
            }
        }
        return StubServer.ok(status.size() == 0 ? "You have not applied to any course yet" : "Applications found", payload);
    }

    // ---- notifications ------------------------------------------------------------------------

    private Object notificationList(StubServer.Request r) {
        List<JsonObject> list = notifications.getOrDefault(r.get("user_id"), new ArrayList<>());
        int page = Math.max(1, r.getInt("page_number", 1));
        List<JsonObject> onPage = StubServer.page(list, page, NOTIFICATION_PAGE_SIZE);
        if (onPage.isEmpty()) {
            return StubServer.fail(404, page == 1 ? "No notifications yet" : "No more notifications");
        }
        JsonArray out = new JsonArray();
        for (JsonObject n : onPage) {
            JsonObject o = n.deepCopy();
            o.addProperty("image_url", server.abs(str(n, "image_url")));
            o.addProperty("unica_redirection_url", server.abs(str(n, "unica_redirection_url")));
            out.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("messages", out);
        return StubServer.ok("Notifications found", payload);
    }

    private Object updateNotification(StubServer.Request r) {
        JsonObject n = findNotification(r.get("userid"), r.get("notification_id"));
        String action = r.get("action_status");
        if (n == null) {
            return StubServer.fail(404, "Notification not found");
        }
        if (!"1".equals(str(n, "need_action"))) {
            return StubServer.fail(400, "This notification needs no answer");
        }
        if (!"accept".equals(action) && !"reject".equals(action)) {
            return StubServer.fail(400, "Please accept or reject");
        }
        if (!str(n, "actionStatus").isEmpty()) {
            return StubServer.fail(409, "You have already answered this notification");
        }
        n.addProperty("actionStatus", action);
        n.addProperty("isUnread", "0");
        return StubServer.ok("accept".equals(action) ? "Accepted" : "Rejected", new JsonObject());
    }

    /** The student's read receipt sends userid and notificationId; the organisation side's sends user_id and notification_id. */
    private Object readNotification(StubServer.Request r) {
        String userId = r.params.containsKey("userid") ? r.get("userid") : r.get("user_id");
        String id = r.params.containsKey("notificationId") ? r.get("notificationId") : r.get("notification_id");
        JsonObject n = findNotification(userId, id);
        if (n == null) {
            return StubServer.fail(404, "Notification not found");
        }
        n.addProperty("isUnread", "0");
        return StubServer.ok("Notification read", new JsonObject());
    }

    private JsonObject findNotification(String userId, String id) {
        for (JsonObject n : notifications.getOrDefault(userId, new ArrayList<>())) {
            if (str(n, "id").equals(id)) {
                return n;
            }
        }
        return null;
    }

    // ---- rating -------------------------------------------------------------------------------

    private Object rateUs(StubServer.Request r) {
        String userId = r.get("userid");
        int rating = r.getInt("rating", 0);
        if (userId.trim().isEmpty()) {
            return StubServer.fail(401, "Please login to rate us");
        }
        if (rating < 1 || rating > 5) {
            return StubServer.fail(400, "Please rate us");
        }
        if (r.get("feedback").trim().isEmpty()) {
            return StubServer.fail(400, "Please provide your feedback");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("rating", rating);
        entry.addProperty("feedback", r.get("feedback"));
        ratings.put(userId, entry);
        return StubServer.ok("Thank you for rating us", new JsonObject());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The ids in a JSON array text such as ["3","7"]; "" gives none, and a bare value gives itself. */
    private static List<String> jsonList(String text) {
        List<String> out = new ArrayList<>();
        String t = text.trim();
        if (t.isEmpty()) {
            return out;
        }
        try {
            JsonElement e = JsonParser.parseString(t);
            if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    out.add(item.getAsString());
                }
                return out;
            }
        } catch (RuntimeException ignored) {
            // not JSON: taken as one value below
        }
        out.add(t);
        return out;
    }

    private static boolean anyOf(JsonArray values, List<String> wanted) {
        for (JsonElement v : values) {
            if (wanted.contains(v.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
