package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Organisation meetings, participants and notifications, for the stand-in backend
 * ({@link StubServer}): the meeting schedule of an event with its slots, meeting requests between
 * the logged-in user and the participants (send, accept into a free slot, cancel with a reason),
 * expressions recorded after meetings, the participant lists, the notifications and the
 * unscheduled meetings. Seeded from stubs/server/data/organisation_meetings.json.
 *
 * Each user (by user_id) has their own state; a user seen for the first time gets the seed's
 * default data. Within a user, each event (by event_id) has its own schedule, requests,
 * expressions and notifications, made from the seed's event template when first asked for; an
 * event id the seed does not know has the participants of the seed's default event.
 */
final class OrganisationMeetingsEndpoints {

    private static final String FREE = "free";
    private static final String PARKED = "parked";
    private static final String BOOKED = "booked";
    private static final String NO_MEETING = "no_meeting";
    private static final String COMPLETED = "completed";

    private static final String SENT = "sent";
    private static final String RECEIVED = "received";
    private static final String CONFIRMED = "confirmed";
    private static final String CANCELLED = "cancelled";

    private final StubServer server;
    private final int pageSize;
    private final String defaultEvent;
    private final Map<String, String> eventTitles = new LinkedHashMap<>();
    private final Map<String, JsonObject> participants = new LinkedHashMap<>();
    private final Map<String, String> typeNames = new HashMap<>();
    private final JsonArray participantTypes;
    private final JsonArray timeSlots;
    private final JsonArray tables;
    private final JsonObject template;
    private final JsonArray unscheduledSeed;
    private final JsonArray students;
    private final JsonObject images;
    private final Map<String, UserState> users = new HashMap<>();
    private int nextNotificationId = 1;

    /** What one user has: a state per event and their unscheduled meetings. */
    private static final class UserState {
        final Map<String, EventState> events = new LinkedHashMap<>();
        JsonArray unscheduled;
    }

    /** One user's schedule, requests, expressions and notifications for one event. */
    private static final class EventState {
        final Map<String, Slot> slots = new LinkedHashMap<>();
        final Map<String, Request> requests = new HashMap<>();
        final Map<String, JsonObject> expressions = new HashMap<>();
        /** Newest first. */
        final List<JsonObject> notifications = new ArrayList<>();
    }

    private static final class Slot {
        String id;
        String time;
        String status = FREE;
        String participantId = "";
        String tableId = "";
    }

    private static final class Request {
        String status;
        String reason = "";
    }

    private OrganisationMeetingsEndpoints(StubServer server) {
        this.server = server;
        JsonObject seed = StubServer.seed("organisation_meetings");
        pageSize = seed.get("page_size").getAsInt();
        defaultEvent = str(seed, "default_event");
        for (JsonElement e : seed.getAsJsonArray("events")) {
            eventTitles.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "title"));
        }
        for (JsonElement e : seed.getAsJsonArray("participants")) {
            participants.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        participantTypes = seed.getAsJsonArray("participant_types");
        for (JsonElement e : participantTypes) {
            typeNames.put(str(e.getAsJsonObject(), "filterId"), str(e.getAsJsonObject(), "filterName"));
        }
        timeSlots = seed.getAsJsonArray("time_slots");
        tables = seed.getAsJsonArray("tables");
        template = seed.getAsJsonObject("event_template");
        unscheduledSeed = seed.getAsJsonArray("unscheduled");
        students = seed.getAsJsonArray("students");
        images = seed.getAsJsonObject("images");

        for (Map.Entry<String, JsonElement> page : seed.getAsJsonObject("pages").entrySet()) {
            JsonArray p = page.getValue().getAsJsonArray();
            String title = p.get(0).getAsString();
            String text = p.get(1).getAsString();
            server.onPath(page.getKey(), r -> "<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + text + "</p></body></html>");
        }
        List<String> paths = new ArrayList<>();
        collectImages(seed, paths);
        for (String path : paths) {
            server.onPath(path, r -> picture(path));
        }
    }

    static void register(StubServer server) {
        OrganisationMeetingsEndpoints m = new OrganisationMeetingsEndpoints(server);
        server.on("GetOrgAgentNotification", m::notifications);
        server.on("MyScheduleListAPI", m::schedule);
        server.on("MyScheduleListWithSearchAPI", m::schedule);
        server.on("ParkFreeSlotAPI", m::parkFreeSlot);
        server.on("noMeetingTookPlaceAPI", m::noMeetingTookPlace);
        server.on("ViewParticipantDetailListAPI", m::participantDetail);
        server.on("SendParticipationRequest", m::sendRequest);
        server.on("AcceptParticipationRequest", m::acceptRequest);
        server.on("CancelParticipationRequest", m::cancelRequest);
        server.on("GetTimeSlotApi", m::timeSlots);
        server.on("GetParticipantType", r -> {
            JsonObject payload = new JsonObject();
            payload.add("participantType", m.participantTypes.deepCopy());
            return StubServer.ok("Participant types", payload);
        });
        server.on("GetParticipantEvent", m::participantEvents);
        server.on("UnscheduledMeetingsList", m::unscheduledMeetings);
        server.on("ViewParticipantListAPI", m::participantList);
        server.on("SearchAvailableParticipantAPI", m::availableParticipants);
        server.on("ParticipantsOfAllEventsAPI", r -> m.allEventsList(r, false));
        server.on("RecordExpressionListAPI", r -> m.allEventsList(r, true));
        server.on("StudentParticipantsListAPI", m::studentList);
        server.on("GetRecordExpressionAPI", m::getExpression);
        server.on("RecordExpressionAPI", m::recordExpression);
        server.on("MeetingReportAPI", m::meetingReport);
        // The home's notification badge counts the unread notifications kept here.
        OrganisationHomeEndpoints.unreadNotifications = m::unreadCount;
    }

    // ---- state ---------------------------------------------------------------------------------

    private UserState user(String userId) {
        UserState state = users.get(userId);
        if (state == null) {
            state = new UserState();
            state.unscheduled = unscheduledSeed.deepCopy();
            users.put(userId, state);
        }
        return state;
    }

    /** The seed event whose participants an event id has: itself, or the default event. */
    private String canonical(String eventId) {
        return eventTitles.containsKey(eventId) ? eventId : defaultEvent;
    }

    private String eventTitle(String eventId) {
        String title = eventTitles.get(eventId);
        return title != null ? title : eventTitles.get(defaultEvent);
    }

    private boolean isMember(JsonObject participant, String eventId) {
        for (JsonElement e : participant.getAsJsonArray("events")) {
            if (e.getAsString().equals(canonical(eventId))) {
                return true;
            }
        }
        return false;
    }

    /** A participant the user may meet: not the user themselves. */
    private boolean isOther(JsonObject participant, String userId) {
        return !str(participant, "user_id").equalsIgnoreCase(userId);
    }

    private EventState event(String userId, String eventId) {
        UserState userState = user(userId);
        EventState state = userState.events.get(eventId);
        if (state != null) {
            return state;
        }
        state = new EventState();
        for (JsonElement e : timeSlots) {
            Slot slot = new Slot();
            slot.id = str(e.getAsJsonObject(), "id");
            slot.time = str(e.getAsJsonObject(), "time");
            state.slots.put(slot.id, slot);
        }
        for (JsonElement e : template.getAsJsonArray("parked")) {
            state.slots.get(e.getAsString()).status = PARKED;
        }
        for (JsonElement e : template.getAsJsonArray("requests")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject p = participants.get(str(t, "participantId"));
            if (p != null && isOther(p, userId) && isMember(p, eventId)) {
                Request request = new Request();
                request.status = str(t, "status");
                request.reason = str(t, "reason");
                state.requests.put(str(t, "participantId"), request);
            }
        }
        for (JsonElement e : template.getAsJsonArray("meetings")) {
            JsonObject t = e.getAsJsonObject();
            if (state.requests.containsKey(str(t, "participantId"))) {
                Slot slot = state.slots.get(str(t, "slotId"));
                slot.status = BOOKED;
                slot.participantId = str(t, "participantId");
                slot.tableId = str(t, "tableId");
            }
        }
        JsonArray notes = template.getAsJsonArray("notifications");
        for (JsonElement e : notes) {
            JsonObject t = e.getAsJsonObject();
            String pid = str(t, "participantId");
            JsonObject p = participants.get(pid);
            if (!pid.isEmpty() && (p == null || !isOther(p, userId) || !isMember(p, eventId))) {
                continue;
            }
            JsonObject n = t.deepCopy();
            n.addProperty("id", "N" + nextNotificationId++);
            n.addProperty("event_id", eventId);
            state.notifications.add(n);
        }
        userState.events.put(eventId, state);
        return state;
    }

    private void notify(EventState state, String eventId, String participantId, String senderType, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("id", "N" + nextNotificationId++);
        n.addProperty("message", message);
        n.addProperty("sender_type", senderType);
        n.addProperty("participantId", participantId);
        n.addProperty("url_to_redirect", "");
        n.addProperty("isUnread", "1");
        n.addProperty("event_id", eventId);
        state.notifications.add(0, n);
    }

    /** Unread notifications of a user over the events seen so far (the default event's if none). */
    private int unreadCount(String userId) {
        synchronized (server) {
            UserState state = user(userId);
            if (state.events.isEmpty()) {
                event(userId, defaultEvent);
            }
            int count = 0;
            for (EventState e : state.events.values()) {
                for (JsonObject n : e.notifications) {
                    if ("1".equals(str(n, "isUnread"))) {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    private String who(JsonObject p) {
        return str(p, "name") + " of " + str(p, "organisationName");
    }

    private String tableName(String tableId) {
        for (JsonElement e : tables) {
            if (str(e.getAsJsonObject(), "id").equals(tableId)) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    // ---- notifications -------------------------------------------------------------------------

    private Object notifications(StubServer.Request r) {
        String eventId = r.get("event_id");
        EventState state = event(r.get("user_id"), eventId);
        int page = Math.max(1, r.getInt("page_number", 1));
        JsonArray messages = new JsonArray();
        List<JsonObject> shown = page(state.notifications, page);
        for (JsonObject n : shown) {
            JsonObject p = participants.get(str(n, "participantId"));
            JsonObject m = new JsonObject();
            m.addProperty("id", str(n, "id"));
            m.addProperty("message", str(n, "message"));
            m.addProperty("event_id", str(n, "event_id"));
            m.addProperty("isUnread", str(n, "isUnread"));
            m.addProperty("image_url", abs(p != null ? str(p, "profileImage") : str(images, "notification")));
            m.addProperty("sender_type", str(n, "sender_type"));
            m.addProperty("participantId", str(n, "participantId"));
            m.addProperty("user_id", p != null ? str(p, "user_id") : "");
            m.addProperty("user_type", p != null ? str(p, "user_type") : "");
            m.addProperty("url_to_redirect", abs(str(n, "url_to_redirect")));
            messages.add(m);
            n.addProperty("isUnread", "0");
        }
        if (messages.size() == 0 && page == 1) {
            return StubServer.fail(404, "You have no notifications yet");
        }
        JsonObject payload = new JsonObject();
        payload.add("messages", messages);
        return StubServer.ok("Notifications", payload);
    }

    // ---- schedule ------------------------------------------------------------------------------

    private JsonObject slotJson(Slot slot) {
        JsonObject o = new JsonObject();
        JsonObject p = participants.get(slot.participantId);
        o.addProperty("slotId", slot.id);
        o.addProperty("time", slot.time);
        o.addProperty("participantId", p != null ? slot.participantId : "");
        o.addProperty("qbId", p != null ? str(p, "qbId") : "");
        o.addProperty("name", p != null ? str(p, "name") : "");
        o.addProperty("organisationName", p != null ? str(p, "organisationName") : "");
        o.addProperty("profileImage", p != null ? abs(str(p, "profileImage")) : "");
        o.addProperty("tableName", tableName(slot.tableId));
        o.addProperty("isMeetingCompleted", COMPLETED.equals(slot.status));
        JsonArray actions = new JsonArray();
        switch (slot.status) {
            case FREE:
                o.addProperty("status", "Free");
                actions.add(action("Find Participant", 1, 0, 0, 0, ""));
                actions.add(action("Park Free", 0, 1, 0, 0, ""));
                break;
            case PARKED:
                o.addProperty("status", "Parked as free");
                break;
            case BOOKED:
                o.addProperty("status", "Meeting confirmed");
                int pid = Integer.parseInt(slot.participantId);
                actions.add(action("No Meeting", 0, 0, pid, 1,
                        "Confirm that no meeting took place with " + who(p) + "?"));
                actions.add(action("Record Expression", 0, 0, pid, 0, ""));
                break;
            case NO_MEETING:
                o.addProperty("status", "No meeting took place");
                break;
            default:
                o.addProperty("status", "Expression recorded");
                break;
        }
        o.add("actions", actions);
        return o;
    }

    private static JsonObject action(String name, int searchPeople, int parkFree, int participantId, int noMeeting,
                                     String confirmMessage) {
        JsonObject a = new JsonObject();
        a.addProperty("name", name);
        a.addProperty("search_people", searchPeople);
        a.addProperty("park_free", parkFree);
        a.addProperty("participantId", participantId);
        a.addProperty("no_meeting", noMeeting);
        a.addProperty("confirm_message", confirmMessage);
        return a;
    }

    private static JsonObject schedules(JsonObject... slots) {
        JsonObject payload = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject s : slots) {
            list.add(s);
        }
        payload.add("schedules", list);
        return payload;
    }

    private Object schedule(StubServer.Request r) {
        EventState state = event(r.get("user_id"), r.get("event_id"));
        String search = r.get("searchText").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (Slot slot : state.slots.values()) {
            JsonObject o = slotJson(slot);
            if (search.isEmpty() || matches(search, o, "time", "name", "organisationName", "status", "tableName")) {
                rows.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : page(rows, Math.max(1, r.getInt("pageNumber", 1)))) {
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("schedules", list);
        String message = rows.isEmpty() ? (search.isEmpty() ? "No time slots for this event"
                : "No slot matches \"" + r.get("searchText").trim() + "\"") : "My schedule";
        return StubServer.ok(message, payload);
    }

    private Object parkFreeSlot(StubServer.Request r) {
        EventState state = event(r.get("user_id"), r.get("event_id"));
        Slot slot = state.slots.get(r.get("slotId"));
        if (slot == null) {
            return StubServer.fail(404, "Time slot not found");
        }
        if (!FREE.equals(slot.status)) {
            return StubServer.fail(409, "Only a free slot can be parked; this one is taken");
        }
        slot.status = PARKED;
        return StubServer.ok("The slot " + slot.time + " is parked as free", schedules(slotJson(slot)));
    }

    private Object noMeetingTookPlace(StubServer.Request r) {
        EventState state = event(r.get("user_id"), r.get("event_id"));
        String pid = r.get("participantId");
        for (Slot slot : state.slots.values()) {
            if (BOOKED.equals(slot.status) && slot.participantId.equals(pid)) {
                slot.status = NO_MEETING;
                Request request = state.requests.get(pid);
                if (request != null) {
                    request.status = NO_MEETING;
                }
                return StubServer.ok("Recorded that no meeting took place", schedules(slotJson(slot)));
            }
        }
        return StubServer.fail(404, "There is no confirmed meeting with this participant");
    }

    private Object timeSlots(StubServer.Request r) {
        EventState state = event(r.get("user_id"), r.get("event_id"));
        JsonArray free = new JsonArray();
        for (Slot slot : state.slots.values()) {
            if (FREE.equals(slot.status)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", slot.id);
                o.addProperty("time", slot.time);
                free.add(o);
            }
        }
        if (free.size() == 0) {
            return StubServer.fail(404, "No free time slot is left in your schedule");
        }
        JsonObject payload = new JsonObject();
        payload.add("timeSlots", free);
        payload.add("table_option", tables.deepCopy());
        return StubServer.ok("Free time slots", payload);
    }

    // ---- participant detail and requests ---------------------------------------------------------

    private Object participantDetail(StubServer.Request r) {
        String eventId = r.get("event_id");
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("user_id"), eventId);
        Request request = state.requests.get(str(p, "id"));
        String status = request != null ? request.status : "";

        JsonObject d = new JsonObject();
        d.addProperty("id", str(p, "id"));
        d.addProperty("name", str(p, "name"));
        d.addProperty("organisationName", str(p, "organisationName"));
        d.addProperty("country", str(p, "country"));
        d.addProperty("type", typeNames.getOrDefault(str(p, "type_id"), ""));
        d.addProperty("qbId", str(p, "qbId"));
        d.addProperty("profileImage", abs(str(p, "profileImage")));
        d.addProperty("about", str(p, "about"));
        d.add("info", p.getAsJsonObject("info").deepCopy());
        JsonObject rejectInfo = new JsonObject();
        rejectInfo.addProperty("rejectedIcon", abs(str(images, "rejected")));
        rejectInfo.addProperty("rejectedText", CANCELLED.equals(status) ? "Request cancelled: " + request.reason : "");
        d.addProperty("isRejected", CANCELLED.equals(status) ? "true" : "false");
        d.add("rejectInfo", rejectInfo);

        JsonArray buttons = new JsonArray();
        switch (status) {
            case SENT:
                buttons.add(button("Request Sent", 0, 1));
                buttons.add(button("Cancel Request", 1, 3));
                break;
            case RECEIVED:
                buttons.add(button("Accept", 1, 2));
                buttons.add(button("Reject", 1, 3));
                break;
            case CONFIRMED:
                buttons.add(button("Confirmed", 0, 0));
                buttons.add(button("Cancel Meeting", 1, 3));
                break;
            case NO_MEETING:
                buttons.add(button("No Meeting Took Place", 0, 0));
                break;
            default:
                buttons.add(button("Send Request", 1, 1));
                break;
        }
        d.add("buttons", buttons);
        return StubServer.ok("Participant detail", d);
    }

    private static JsonObject button(String name, int status, int action) {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        b.addProperty("status", status);
        b.addProperty("action", action);
        return b;
    }

    private Object sendRequest(StubServer.Request r) {
        String eventId = r.get("event_id");
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("user_id"), eventId);
        Request request = state.requests.get(str(p, "id"));
        if (request != null && !CANCELLED.equals(request.status)) {
            return StubServer.fail(409, "You already have a meeting request with " + who(p));
        }
        request = new Request();
        request.status = SENT;
        state.requests.put(str(p, "id"), request);
        notify(state, eventId, str(p, "id"), "RQ", "You sent a meeting request to " + who(p) + ".");
        return StubServer.ok("Meeting request sent to " + who(p), null);
    }

    private Object acceptRequest(StubServer.Request r) {
        String eventId = r.get("event_id");
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("user_id"), eventId);
        Request request = state.requests.get(str(p, "id"));
        if (request == null || !RECEIVED.equals(request.status)) {
            return StubServer.fail(409, "There is no request from " + who(p) + " to accept");
        }
        if (r.get("slotId").isEmpty()) {
            return StubServer.fail(400, "Please choose a time slot");
        }
        Slot slot = state.slots.get(r.get("slotId"));
        if (slot == null || !FREE.equals(slot.status)) {
            return StubServer.fail(409, "This time slot is not free");
        }
        if (!r.get("tableId").isEmpty() && tableName(r.get("tableId")).isEmpty()) {
            return StubServer.fail(404, "Table not found");
        }
        slot.status = BOOKED;
        slot.participantId = str(p, "id");
        slot.tableId = r.get("tableId");
        request.status = CONFIRMED;
        String table = tableName(slot.tableId);
        notify(state, eventId, str(p, "id"), "RQ", "Your meeting with " + who(p) + " is confirmed for "
                + slot.time + (table.isEmpty() ? "" : " at " + table) + ".");
        return StubServer.ok("Meeting confirmed for " + slot.time, null);
    }

    private Object cancelRequest(StubServer.Request r) {
        String eventId = r.get("event_id");
        String reason = r.get("message").trim();
        if (reason.isEmpty()) {
            return StubServer.fail(400, "Please provide a reason for cancelling");
        }
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("user_id"), eventId);
        Request request = state.requests.get(str(p, "id"));
        if (request == null || !(SENT.equals(request.status) || RECEIVED.equals(request.status)
                || CONFIRMED.equals(request.status))) {
            return StubServer.fail(409, "There is no open request with " + who(p) + " to cancel");
        }
        for (Slot slot : state.slots.values()) {
            if (BOOKED.equals(slot.status) && slot.participantId.equals(str(p, "id"))) {
                slot.status = FREE;
                slot.participantId = "";
                slot.tableId = "";
            }
        }
        request.status = CANCELLED;
        request.reason = reason;
        notify(state, eventId, str(p, "id"), "RQ", "You cancelled the meeting request with " + who(p) + ": " + reason);
        return StubServer.ok("Request cancelled", null);
    }

    // ---- filters -------------------------------------------------------------------------------

    private Object participantEvents(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : eventTitles.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("title", e.getValue());
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("events", list);
        return StubServer.ok("Events", payload);
    }

    // ---- participant lists -----------------------------------------------------------------------

    private static String statusText(Request request) {
        if (request == null) {
            return "";
        }
        switch (request.status) {
            case SENT:
                return "Request sent";
            case RECEIVED:
                return "Request received";
            case CONFIRMED:
                return "Meeting confirmed";
            case NO_MEETING:
                return "No meeting took place";
            default:
                return "Cancelled";
        }
    }

    private JsonObject row(JsonObject p, String eventId, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("organisationName", str(p, "organisationName"));
        o.addProperty("country", str(p, "country"));
        o.addProperty("type", typeNames.getOrDefault(str(p, "type_id"), ""));
        o.addProperty("profileImage", abs(str(p, "profileImage")));
        o.addProperty("event_id", eventId);
        o.addProperty("event_title", eventTitle(eventId));
        o.addProperty("status", status);
        return o;
    }

    private Object rows(List<JsonObject> rows, int page, String emptyMessage) {
        JsonArray list = new JsonArray();
        for (JsonObject o : page(rows, page)) {
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("participants", list);
        return StubServer.ok(rows.isEmpty() ? emptyMessage : "Participants", payload);
    }

    private boolean keywordMatches(StubServer.Request r, JsonObject row) {
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        return keyword.isEmpty() || matches(keyword, row, "name", "organisationName", "country", "type");
    }

    /** Participants of the event, all or those with a request received or sent. */
    private Object participantList(StubServer.Request r) {
        String userId = r.get("user_id");
        String eventId = r.get("event_id");
        String listType = r.get("list_type");
        EventState state = event(userId, eventId);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : participants.values()) {
            if (!isOther(p, userId) || !isMember(p, eventId)) {
                continue;
            }
            Request request = state.requests.get(str(p, "id"));
            if ((RECEIVED.equals(listType) || SENT.equals(listType))
                    && (request == null || !listType.equals(request.status))) {
                continue;
            }
            JsonObject row = row(p, eventId, statusText(request));
            if (keywordMatches(r, row)) {
                rows.add(row);
            }
        }
        String empty = RECEIVED.equals(listType) ? "No meeting requests received"
                : SENT.equals(listType) ? "No meeting requests sent" : "No participants found";
        return rows(rows, Math.max(1, r.getInt("page_number", 1)), empty);
    }

    /** Participants of the event the user has no confirmed meeting with, for a free slot. */
    private Object availableParticipants(StubServer.Request r) {
        String userId = r.get("user_id");
        String eventId = r.get("event_id");
        EventState state = event(userId, eventId);
        Slot slot = state.slots.get(r.get("slotId"));
        if (slot != null && !FREE.equals(slot.status)) {
            return StubServer.fail(409, "The slot " + slot.time + " is no longer free");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : participants.values()) {
            if (!isOther(p, userId) || !isMember(p, eventId)) {
                continue;
            }
            Request request = state.requests.get(str(p, "id"));
            if (request != null && (CONFIRMED.equals(request.status) || NO_MEETING.equals(request.status))) {
                continue;
            }
            JsonObject row = row(p, eventId, statusText(request));
            if (keywordMatches(r, row)) {
                rows.add(row);
            }
        }
        return rows(rows, Math.max(1, r.getInt("page_number", 1)), "No participant is available for this slot");
    }

    /**
     * Participants of all events, filtered by keyword, countries, types and events; with
     * expressions set, each row tells whether the user recorded an expression about them.
     */
    private Object allEventsList(StubServer.Request r, boolean expressions) {
        String userId = r.get("user_id");
        List<String> countries = csv(r.get("country_ids"));
        List<String> types = csv(r.get("participant_types"));
        List<String> eventIds = csv(r.get("event_ids"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : participants.values()) {
            if (!isOther(p, userId)) {
                continue;
            }
            if (!countries.isEmpty() && !countries.contains(str(p, "country_id"))) {
                continue;
            }
            if (!types.isEmpty() && !types.contains(str(p, "type_id"))) {
                continue;
            }
            String eventId = null;
            if (!eventIds.isEmpty()) {
                for (JsonElement e : p.getAsJsonArray("events")) {
                    if (eventId == null && eventIds.contains(e.getAsString())) {
                        eventId = e.getAsString();
                    }
                }
                if (eventId == null) {
                    continue;
                }
            } else {
                String requested = r.get("event_id");
                eventId = !requested.isEmpty() && isMember(p, requested) ? requested
                        : p.getAsJsonArray("events").get(0).getAsString();
            }
            EventState state = event(userId, eventId);
            String status = expressions
                    ? (state.expressions.containsKey(str(p, "id")) ? "Expression recorded" : "No expression yet")
                    : statusText(state.requests.get(str(p, "id")));
            JsonObject row = row(p, eventId, status);
            if (keywordMatches(r, row)) {
                rows.add(row);
            }
        }
        return rows(rows, Math.max(1, r.getInt("page_number", 1)), "No participants match the search and filters");
    }

    private Object studentList(StubServer.Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("profileImage", abs(str(s, "profileImage")));
            s.addProperty("event_id", r.get("event_id"));
            if (keywordMatches(r, s)) {
                rows.add(s);
            }
        }
        return rows(rows, Math.max(1, r.getInt("page_number", 1)), "No students have registered yet");
    }

    // ---- expressions ---------------------------------------------------------------------------

    private Object getExpression(StubServer.Request r) {
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("user_id"), r.get("event_id"));
        JsonObject recorded = state.expressions.get(str(p, "id"));
        JsonObject payload = new JsonObject();
        payload.addProperty("p_user_id", str(p, "user_id"));
        payload.addProperty("p_user_type", str(p, "user_type"));
        payload.addProperty("p_user_image_url", abs(str(p, "profileImage")));
        payload.addProperty("name", str(p, "name"));
        payload.addProperty("organisationName", str(p, "organisationName"));
        payload.addProperty("isExpressionRecorded", recorded != null);
        for (String key : Arrays.asList("action", "category", "mail_scheduled_date", "email_template", "remark")) {
            payload.addProperty(key, recorded != null ? str(recorded, key) : "");
        }
        return StubServer.ok("Expression", payload);
    }

    private Object recordExpression(StubServer.Request r) {
        String eventId = r.get("event_id");
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        if (r.get("action").isEmpty()) {
            return StubServer.fail(400, "Please select an action");
        }
        EventState state = event(r.get("user_id"), eventId);
        JsonObject expression = new JsonObject();
        for (String key : Arrays.asList("action", "category", "p_user_id", "p_user_type", "mail_scheduled_date",
                "email_template", "remark", "scan_image")) {
            expression.addProperty(key, r.get(key));
        }
        state.expressions.put(str(p, "id"), expression);
        for (Slot slot : state.slots.values()) {
            if (BOOKED.equals(slot.status) && slot.participantId.equals(str(p, "id"))) {
                slot.status = COMPLETED;
            }
        }
        return StubServer.ok("Expression recorded for " + who(p), null);
    }

    // ---- report --------------------------------------------------------------------------------

    private Object meetingReport(StubServer.Request r) {
        EventState state = event(r.get("user_id"), r.get("event_id"));
        int confirmed = 0;
        int noMeeting = 0;
        int completed = 0;
        for (Slot slot : state.slots.values()) {
            if (BOOKED.equals(slot.status)) {
                confirmed++;
            } else if (NO_MEETING.equals(slot.status)) {
                noMeeting++;
            } else if (COMPLETED.equals(slot.status)) {
                completed++;
            }
        }
        int sent = 0;
        int received = 0;
        int cancelled = 0;
        for (Request request : state.requests.values()) {
            if (SENT.equals(request.status)) {
                sent++;
            } else if (RECEIVED.equals(request.status)) {
                received++;
            } else if (CANCELLED.equals(request.status)) {
                cancelled++;
            }
        }
        JsonArray reports = new JsonArray();
        reports.add(report("Meetings confirmed", confirmed + completed, "confirmed", "report_confirmed"));
        reports.add(report("Expressions recorded", state.expressions.size(), "expression", "report_expression"));
        reports.add(report("No meeting took place", noMeeting, "no_meeting", "report_no_meeting"));
        reports.add(report("Requests sent", sent, "sent", "report_sent"));
        reports.add(report("Requests received", received, "received", "report_received"));
        reports.add(report("Requests cancelled", cancelled, "cancelled", "report_cancelled"));
        JsonObject payload = new JsonObject();
        payload.add("reports", reports);
        return StubServer.ok("Meeting report of " + eventTitle(r.get("event_id")), payload);
    }

    private JsonObject report(String name, int count, String status, String image) {
        JsonObject o = new JsonObject();
        o.addProperty("reportName", name);
        o.addProperty("reportCount", String.valueOf(count));
        o.addProperty("reportStatus", status);
        o.addProperty("profileImage", abs(str(images, image)));
        return o;
    }

    // ---- unscheduled meetings --------------------------------------------------------------------

    private Object unscheduledMeetings(StubServer.Request r) {
        UserState state = user(r.get("user_id"));
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : state.unscheduled) {
            JsonObject o = e.getAsJsonObject();
            if (keyword.isEmpty() || matches(keyword, o, "name", "org_name", "country_name", "email")) {
                JsonObject row = o.deepCopy();
                row.addProperty("logo", abs(str(o, "logo")));
                rows.add(row);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : page(rows, Math.max(1, r.getInt("page_number", 1)))) {
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        String message = !rows.isEmpty() ? "Unscheduled meetings"
                : keyword.isEmpty() ? "You have no unscheduled meetings" : "No meeting matches \"" + r.get("keyword").trim() + "\"";
        return StubServer.ok(message, payload);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private <T> List<T> page(List<T> all, int page) {
        return page(all, page, pageSize);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static boolean matches(String needle, JsonObject o, String... keys) {
        for (String key : keys) {
            if (str(o, key).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A path of this server made into a whole URL; other values stay as they are. */
    private String abs(String url) {
        return url.startsWith("/") ? server.address() + url : url;
    }

    private static void collectImages(JsonElement e, List<String> paths) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                collectImages(entry.getValue(), paths);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collectImages(item, paths);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/meeting-images/") && !paths.contains(e.getAsString())) {
            paths.add(e.getAsString());
        }
    }

    /** A plain one-colour square for an image path of the seed; the colour follows the path. */
    private static byte[] picture(String path) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.55f, 0.8f)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
