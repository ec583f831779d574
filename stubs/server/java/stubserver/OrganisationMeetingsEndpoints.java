package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.byId;
import static stubserver.StubServer.str;

/**
 * Organisation meetings, participants and notifications, for the stand-in backend
 * ({@link StubServer}): the meeting schedule of an event with its slots, meeting requests between
 * participants (send, accept into a slot free for both, cancel with a reason), expressions
 * recorded after meetings, the participant lists, the notifications and the unscheduled meetings.
 * Seeded from stubs/server/data/organisation_meetings.json.
 *
 * Every participant is a user (by user_id). A request between two participants is one request
 * both see: sent by one, received by the other; a confirmed meeting takes the same slot in both
 * schedules, and each action notifies both. Each event (an id the seed does not know counts as the
 * seed's default event) has its requests, made from the seed's template when first asked for, and
 * each user's own slots, expressions and notifications in it.
 */
final class OrganisationMeetingsEndpoints {

    private static final String FREE = "free";
    private static final String PARKED = "parked";
    private static final String BOOKED = "booked";
    private static final String NO_MEETING = "no_meeting";
    private static final String COMPLETED = "completed";

    private static final String PENDING = "pending";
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
    private final Map<String, EventState> events = new HashMap<>();
    private int nextNotificationId = 1;

    /** One event: the requests between participants (by pair) and each user's part of it. */
    private static final class EventState {
        final String id;
        final Map<String, Request> requests = new LinkedHashMap<>();
        final Map<String, UserEvent> users = new HashMap<>();

        EventState(String id) {
            this.id = id;
        }
    }

    /** One user's schedule, expressions and notifications in one event. */
    private static final class UserEvent {
        final Map<String, Slot> slots = new LinkedHashMap<>();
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

    /** A meeting request from one participant to another. */
    private static final class Request {
        String from;
        String to;
        String status;
        String reason = "";
        String slotId = "";
        String tableId = "";

        String other(String me) {
            return from.equals(me) ? to : from;
        }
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

        server.onPages(seed.getAsJsonObject("pages"));
        // A plain one-colour square for each image path of the seed.
        server.onPictures(seed, "/meeting-images/", path -> StubServer.picture(path, 96, 96, 0.55f, 0.8f));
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
        OrganisationHomeEndpoints.unscheduledContact = m::unscheduledContact;
    }

    // ---- state ---------------------------------------------------------------------------------

    /** The participant id of a user: their participant's id, or the user id if they are none. */
    private String me(String userId) {
        for (JsonObject p : participants.values()) {
            if (str(p, "user_id").equalsIgnoreCase(userId)) {
                return str(p, "id");
            }
        }
        return userId;
    }

    /** The seed event whose participants an event id has: itself, or the default event. */
    private String canonical(String eventId) {
        return eventTitles.containsKey(eventId) ? eventId : defaultEvent;
    }

    private String eventTitle(String eventId) {
        return eventTitles.get(canonical(eventId));
    }

    private boolean isMember(String participantId, String eventId) {
        JsonObject participant = participants.get(participantId);
        if (participant == null) {
            return true;
        }
        for (JsonElement e : participant.getAsJsonArray("events")) {
            if (e.getAsString().equals(canonical(eventId))) {
                return true;
            }
        }
        return false;
    }

    /** A participant the user may meet: not the user themselves. */
    private boolean isOther(JsonObject participant, String userId) {
        return !str(participant, "id").equals(me(userId));
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private EventState event(String eventId) {
        String id = canonical(eventId);
        EventState state = events.get(id);
        if (state == null) {
            state = new EventState(id);
            for (JsonElement e : template.getAsJsonArray("requests")) {
                JsonObject t = e.getAsJsonObject();
                if (isMember(str(t, "from"), id) && isMember(str(t, "to"), id)) {
                    Request request = new Request();
                    request.from = str(t, "from");
                    request.to = str(t, "to");
                    request.status = str(t, "status");
                    request.reason = str(t, "reason");
                    request.slotId = str(t, "slotId");
                    request.tableId = str(t, "tableId");
                    state.requests.put(pair(request.from, request.to), request);
                }
            }
            events.put(id, state);
        }
        return state;
    }

    /** The request between the user and a participant, or null. */
    private Request request(EventState state, String userId, String participantId) {
        return state.requests.get(pair(me(userId), participantId));
    }

    /** A participant's part of an event, made from the event's requests when first asked for. */
    private UserEvent mine(EventState state, String participantId) {
        UserEvent mine = state.users.get(participantId);
        if (mine != null) {
            return mine;
        }
        mine = new UserEvent();
        for (JsonElement e : timeSlots) {
            Slot slot = new Slot();
            slot.id = str(e.getAsJsonObject(), "id");
            slot.time = str(e.getAsJsonObject(), "time");
            mine.slots.put(slot.id, slot);
        }
        for (JsonElement e : template.getAsJsonArray("parked")) {
            mine.slots.get(e.getAsString()).status = PARKED;
        }
        for (JsonElement e : template.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("id", "N" + nextNotificationId++);
            n.addProperty("participantId", "");
            n.addProperty("event_id", state.id);
            mine.notifications.add(n);
        }
        List<JsonObject> notes = new ArrayList<>();
        for (Request request : state.requests.values()) {
            if (!request.from.equals(participantId) && !request.to.equals(participantId)) {
                continue;
            }
            String other = request.other(participantId);
            Slot slot = mine.slots.get(request.slotId);
            if (slot != null && (CONFIRMED.equals(request.status) || NO_MEETING.equals(request.status))) {
                slot.status = CONFIRMED.equals(request.status) ? BOOKED : NO_MEETING;
                slot.participantId = other;
                slot.tableId = request.tableId;
            }
            String text = requestNote(request, participantId);
            if (text != null) {
                notes.add(note(state.id, other, "RQ", text, PENDING.equals(request.status) && request.to.equals(participantId)));
            }
            if (CONFIRMED.equals(request.status)) {
                notes.add(note(state.id, other, "EX", "Record your expression about " + who(other) + " after the meeting.", false));
            }
        }
        mine.notifications.addAll(0, notes);
        state.users.put(participantId, mine);
        return mine;
    }

    /** What a request tells a participant in it. */
    private String requestNote(Request request, String participantId) {
        String other = who(request.other(participantId));
        boolean mine = request.from.equals(participantId);
        switch (request.status) {
            case PENDING:
                return mine ? "You sent a meeting request to " + other + "." : other + " sent you a meeting request.";
            case CONFIRMED:
                return "Your meeting with " + other + " is confirmed for " + slotTime(request.slotId)
                        + (tableName(request.tableId).isEmpty() ? "" : " at " + tableName(request.tableId)) + ".";
            case CANCELLED:
                return "The meeting request with " + other + " was cancelled: " + request.reason;
            default:
                return null;
        }
    }

    private JsonObject note(String eventId, String participantId, String senderType, String message, boolean unread) {
        JsonObject n = new JsonObject();
        n.addProperty("id", "N" + nextNotificationId++);
        n.addProperty("message", message);
        n.addProperty("sender_type", senderType);
        n.addProperty("participantId", participantId);
        n.addProperty("url_to_redirect", "");
        n.addProperty("isUnread", unread ? "1" : "0");
        n.addProperty("event_id", eventId);
        return n;
    }

    /** Tells both participants of a request what happened to it. */
    private void notifyBoth(EventState state, Request request) {
        for (String participantId : Arrays.asList(request.from, request.to)) {
            mine(state, participantId).notifications.add(0, note(state.id, request.other(participantId), "RQ",
                    requestNote(request, participantId), true));
        }
    }

    /** Unread notifications of a user over the events seen so far (the default event's if none). */
    private int unreadCount(String userId) {
        synchronized (server) {
            String me = me(userId);
            event(defaultEvent);
            int count = 0;
            for (EventState e : events.values()) {
                if (e.id.equals(defaultEvent) || e.users.containsKey(me)) {
                    for (JsonObject n : mine(e, me).notifications) {
                        if ("1".equals(str(n, "isUnread"))) {
                            count++;
                        }
                    }
                }
            }
            return count;
        }
    }

    private String who(String participantId) {
        JsonObject p = participants.get(participantId);
        return p == null ? participantId : who(p);
    }

    private String who(JsonObject p) {
        return str(p, "name") + " of " + str(p, "organisationName");
    }

    private String tableName(String tableId) {
        JsonObject table = byId(tables, tableId);
        return table == null ? "" : str(table, "name");
    }

    private String slotTime(String slotId) {
        JsonObject slot = byId(timeSlots, slotId);
        return slot == null ? "" : str(slot, "time");
    }

    // ---- notifications -------------------------------------------------------------------------

    private Object notifications(StubServer.Request r) {
        EventState state = event(r.get("event_id"));
        UserEvent mine = mine(state, me(r.get("user_id")));
        int page = Math.max(1, r.getInt("page_number", 1));
        JsonArray messages = new JsonArray();
        for (JsonObject n : page(mine.notifications, page)) {
            JsonObject p = participants.get(str(n, "participantId"));
            JsonObject m = new JsonObject();
            m.addProperty("id", str(n, "id"));
            m.addProperty("message", str(n, "message"));
            m.addProperty("event_id", str(n, "event_id"));
            m.addProperty("isUnread", str(n, "isUnread"));
            m.addProperty("image_url", server.abs(p != null ? str(p, "profileImage") : str(images, "notification")));
            m.addProperty("sender_type", str(n, "sender_type"));
            m.addProperty("participantId", str(n, "participantId"));
            m.addProperty("user_id", p != null ? str(p, "user_id") : "");
            m.addProperty("user_type", p != null ? str(p, "user_type") : "");
            m.addProperty("url_to_redirect", server.abs(str(n, "url_to_redirect")));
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
        o.addProperty("profileImage", p != null ? server.abs(str(p, "profileImage")) : "");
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
        UserEvent mine = mine(event(r.get("event_id")), me(r.get("user_id")));
        String search = r.get("searchText").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (Slot slot : mine.slots.values()) {
            JsonObject o = slotJson(slot);
            if (search.isEmpty() || matches(search, o, "time", "name", "organisationName", "status", "tableName")) {
                rows.add(o);
            }
        }
        JsonObject payload = pagePayload("schedules", rows, Math.max(1, r.getInt("pageNumber", 1)));
        String message = rows.isEmpty() ? (search.isEmpty() ? "No time slots for this event"
                : "No slot matches \"" + r.get("searchText").trim() + "\"") : "My schedule";
        return StubServer.ok(message, payload);
    }

    private Object parkFreeSlot(StubServer.Request r) {
        UserEvent mine = mine(event(r.get("event_id")), me(r.get("user_id")));
        Slot slot = mine.slots.get(r.get("slotId"));
        if (slot == null) {
            return StubServer.fail(404, "Time slot not found");
        }
        if (!FREE.equals(slot.status)) {
            return StubServer.fail(409, "Only a free slot can be parked; this one is taken");
        }
        slot.status = PARKED;
        return StubServer.ok("The slot " + slot.time + " is parked as free", schedules(slotJson(slot)));
    }

    /**
     * Books the slot of a request in both participants' schedules, or gives their slot with each
     * other another status (FREE frees it).
     */
    private void setSlots(EventState state, Request request, String status) {
        for (String participantId : Arrays.asList(request.from, request.to)) {
            Slot slot = mine(state, participantId).slots.get(request.slotId);
            String other = request.other(participantId);
            if (slot != null && (BOOKED.equals(status) || slot.participantId.equals(other))) {
                slot.status = status;
                slot.participantId = FREE.equals(status) ? "" : other;
                slot.tableId = FREE.equals(status) ? "" : request.tableId;
            }
        }
    }

    private Object noMeetingTookPlace(StubServer.Request r) {
        EventState state = event(r.get("event_id"));
        String me = me(r.get("user_id"));
        Request request = request(state, r.get("user_id"), r.get("participantId"));
        Slot slot = request == null ? null : mine(state, me).slots.get(request.slotId);
        if (slot == null || !CONFIRMED.equals(request.status) || !BOOKED.equals(slot.status)) {
            return StubServer.fail(404, "There is no confirmed meeting with this participant");
        }
        mine(state, request.other(me));
        request.status = NO_MEETING;
        setSlots(state, request, NO_MEETING);
        return StubServer.ok("Recorded that no meeting took place", schedules(slotJson(slot)));
    }

    /** The slots free in both the user's schedule and the participant's. */
    private Object timeSlots(StubServer.Request r) {
        EventState state = event(r.get("event_id"));
        UserEvent mine = mine(state, me(r.get("user_id")));
        UserEvent theirs = participants.containsKey(r.get("participantId")) ? mine(state, r.get("participantId")) : mine;
        JsonArray free = new JsonArray();
        for (Slot slot : mine.slots.values()) {
            if (FREE.equals(slot.status) && FREE.equals(theirs.slots.get(slot.id).status)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", slot.id);
                o.addProperty("time", slot.time);
                free.add(o);
            }
        }
        if (free.size() == 0) {
            return StubServer.fail(404, "No time slot is free in both schedules");
        }
        JsonObject payload = new JsonObject();
        payload.add("timeSlots", free);
        payload.add("table_option", tables.deepCopy());
        return StubServer.ok("Free time slots", payload);
    }

    // ---- participant detail and requests ---------------------------------------------------------

    /** The request's state as the user sees it: sent, received, confirmed, cancelled, no_meeting or "". */
    private String statusFor(Request request, String userId) {
        if (request == null) {
            return "";
        }
        if (PENDING.equals(request.status)) {
            return request.from.equals(me(userId)) ? SENT : RECEIVED;
        }
        return request.status;
    }

    private Object participantDetail(StubServer.Request r) {
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        Request request = request(event(r.get("event_id")), r.get("user_id"), str(p, "id"));
        String status = statusFor(request, r.get("user_id"));

        JsonObject d = new JsonObject();
        d.addProperty("id", str(p, "id"));
        d.addProperty("name", str(p, "name"));
        d.addProperty("organisationName", str(p, "organisationName"));
        d.addProperty("country", str(p, "country"));
        d.addProperty("type", typeNames.getOrDefault(str(p, "type_id"), ""));
        d.addProperty("qbId", str(p, "qbId"));
        d.addProperty("profileImage", server.abs(str(p, "profileImage")));
        d.addProperty("about", str(p, "about"));
        d.add("info", p.getAsJsonObject("info").deepCopy());
        JsonObject rejectInfo = new JsonObject();
        rejectInfo.addProperty("rejectedIcon", server.abs(str(images, "rejected")));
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
        JsonObject p = participants.get(r.get("participantId"));
        String me = me(r.get("user_id"));
        if (p == null || str(p, "id").equals(me)) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("event_id"));
        mine(state, me(r.get("user_id")));
        mine(state, str(p, "id"));
        Request request = request(state, r.get("user_id"), str(p, "id"));
        if (request != null && !CANCELLED.equals(request.status)) {
            return StubServer.fail(409, "You already have a meeting request with " + who(p));
        }
        request = new Request();
        request.from = me;
        request.to = str(p, "id");
        request.status = PENDING;
        state.requests.put(pair(me, request.to), request);
        notifyBoth(state, request);
        return StubServer.ok("Meeting request sent to " + who(p), null);
    }

    private Object acceptRequest(StubServer.Request r) {
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("event_id"));
        mine(state, me(r.get("user_id")));
        mine(state, str(p, "id"));
        Request request = request(state, r.get("user_id"), str(p, "id"));
        if (!RECEIVED.equals(statusFor(request, r.get("user_id")))) {
            return StubServer.fail(409, "There is no request from " + who(p) + " to accept");
        }
        if (r.get("slotId").isEmpty()) {
            return StubServer.fail(400, "Please choose a time slot");
        }
        Slot slot = mine(state, me(r.get("user_id"))).slots.get(r.get("slotId"));
        if (slot == null || !FREE.equals(slot.status)) {
            return StubServer.fail(409, "This time slot is not free");
        }
        if (!FREE.equals(mine(state, str(p, "id")).slots.get(slot.id).status)) {
            return StubServer.fail(409, who(p) + " is not free at " + slot.time);
        }
        if (!r.get("tableId").isEmpty() && tableName(r.get("tableId")).isEmpty()) {
            return StubServer.fail(404, "Table not found");
        }
        request.status = CONFIRMED;
        request.slotId = slot.id;
        request.tableId = r.get("tableId");
        setSlots(state, request, BOOKED);
        notifyBoth(state, request);
        return StubServer.ok("Meeting confirmed for " + slot.time, null);
    }

    private Object cancelRequest(StubServer.Request r) {
        String reason = r.get("message").trim();
        if (reason.isEmpty()) {
            return StubServer.fail(400, "Please provide a reason for cancelling");
        }
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        EventState state = event(r.get("event_id"));
        mine(state, me(r.get("user_id")));
        mine(state, str(p, "id"));
        Request request = request(state, r.get("user_id"), str(p, "id"));
        if (request == null || !(PENDING.equals(request.status) || CONFIRMED.equals(request.status))) {
            return StubServer.fail(409, "There is no open request with " + who(p) + " to cancel");
        }
        if (CONFIRMED.equals(request.status)) {
            setSlots(state, request, FREE);
        }
        request.status = CANCELLED;
        request.reason = reason;
        notifyBoth(state, request);
        return StubServer.ok("Request cancelled", null);
    }

    // ---- filters -------------------------------------------------------------------------------

    /** The events the user (user_id, user_type) takes part in. */
    private Object participantEvents(StubServer.Request r) {
        JsonObject me = participant(r);
        if (me == null) {
            return StubServer.fail(404, "You take part in no event");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("events")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getAsString());
            o.addProperty("title", eventTitle(e.getAsString()));
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("events", list);
        return StubServer.ok("Events", payload);
    }

    /** The participant of the request's user (user_id and user_type), or null. */
    private JsonObject participant(StubServer.Request r) {
        JsonObject p = participants.get(me(r.get("user_id")));
        return p != null && str(p, "user_type").equals(r.get("user_type")) ? p : null;
    }

    // ---- participant lists -----------------------------------------------------------------------

    private String statusText(Request request, String userId) {
        switch (statusFor(request, userId)) {
            case "":
                return "";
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
        o.addProperty("profileImage", server.abs(str(p, "profileImage")));
        o.addProperty("event_id", eventId);
        o.addProperty("event_title", eventTitle(eventId));
        o.addProperty("status", status);
        return o;
    }

    private Object rows(List<JsonObject> rows, int page, String emptyMessage) {
        return StubServer.ok(rows.isEmpty() ? emptyMessage : "Participants", pagePayload("participants", rows, page));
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
        EventState state = event(eventId);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : participants.values()) {
            if (!isOther(p, userId) || !isMember(str(p, "id"), eventId)) {
                continue;
            }
            Request request = request(state, userId, str(p, "id"));
            if ((RECEIVED.equals(listType) || SENT.equals(listType)) && !listType.equals(statusFor(request, userId))) {
                continue;
            }
            JsonObject row = row(p, state.id, statusText(request, userId));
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
        EventState state = event(eventId);
        Slot slot = mine(state, me(userId)).slots.get(r.get("slotId"));
        if (slot != null && !FREE.equals(slot.status)) {
            return StubServer.fail(409, "The slot " + slot.time + " is no longer free");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : participants.values()) {
            if (!isOther(p, userId) || !isMember(str(p, "id"), eventId)) {
                continue;
            }
            Request request = request(state, userId, str(p, "id"));
            if (request != null && (CONFIRMED.equals(request.status) || NO_MEETING.equals(request.status))) {
                continue;
            }
            JsonObject row = row(p, state.id, statusText(request, userId));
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
        List<String> countries = StubServer.csv(r.get("country_ids"));
        List<String> types = StubServer.csv(r.get("participant_types"));
        List<String> eventIds = StubServer.csv(r.get("event_ids"));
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
                eventId = !requested.isEmpty() && isMember(str(p, "id"), requested) ? canonical(requested)
                        : p.getAsJsonArray("events").get(0).getAsString();
            }
            EventState state = event(eventId);
            String status = expressions
                    ? (mine(state, me(userId)).expressions.containsKey(str(p, "id")) ? "Expression recorded" : "No expression yet")
                    : statusText(request(state, userId, str(p, "id")), userId);
            JsonObject row = row(p, eventId, status);
            if (keywordMatches(r, row)) {
                rows.add(row);
            }
        }
        return rows(rows, Math.max(1, r.getInt("page_number", 1)), "No participants match the search and filters");
    }

    /** The students registered for the event, for a user who takes part in it. */
    private Object studentList(StubServer.Request r) {
        String eventId = canonical(r.get("event_id"));
        JsonObject me = participant(r);
        if (me == null || !isMember(str(me, "id"), eventId)) {
            return StubServer.fail(403, "You do not take part in this event");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : students) {
            if (!e.getAsJsonObject().getAsJsonArray("events").contains(new JsonPrimitive(eventId))) {
                continue;
            }
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.remove("events");
            s.addProperty("profileImage", server.abs(str(s, "profileImage")));
            s.addProperty("event_id", eventId);
            s.addProperty("event_title", eventTitle(eventId));
            s.addProperty("status", "");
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
        JsonObject recorded = mine(event(r.get("event_id")), me(r.get("user_id"))).expressions.get(str(p, "id"));
        JsonObject payload = new JsonObject();
        payload.addProperty("p_user_id", str(p, "user_id"));
        payload.addProperty("p_user_type", str(p, "user_type"));
        payload.addProperty("p_user_image_url", server.abs(str(p, "profileImage")));
        payload.addProperty("name", str(p, "name"));
        payload.addProperty("organisationName", str(p, "organisationName"));
        payload.addProperty("isExpressionRecorded", recorded != null);
        for (String key : Arrays.asList("action", "category", "mail_scheduled_date", "email_template", "remark")) {
            payload.addProperty(key, recorded != null ? str(recorded, key) : "");
        }
        return StubServer.ok("Expression", payload);
    }

    private Object recordExpression(StubServer.Request r) {
        JsonObject p = participants.get(r.get("participantId"));
        if (p == null) {
            return StubServer.fail(404, "Participant not found");
        }
        if (r.get("action").isEmpty()) {
            return StubServer.fail(400, "Please select an action");
        }
        UserEvent state = mine(event(r.get("event_id")), me(r.get("user_id")));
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
        EventState event = event(r.get("event_id"));
        UserEvent state = mine(event, me(r.get("user_id")));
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
        for (Request request : event.requests.values()) {
            if (!request.from.equals(me(r.get("user_id"))) && !request.to.equals(me(r.get("user_id")))) {
                continue;
            }
            String status = statusFor(request, r.get("user_id"));
            if (SENT.equals(status)) {
                sent++;
            } else if (RECEIVED.equals(status)) {
                received++;
            } else if (CANCELLED.equals(status)) {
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
        o.addProperty("profileImage", server.abs(str(images, image)));
        return o;
    }

    // ---- unscheduled meetings --------------------------------------------------------------------

    /** The contacts a user met without a schedule, with the count of the user's remarks on each. */
    private Object unscheduledMeetings(StubServer.Request r) {
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : unscheduledOf(r.get("user_id"), r.get("user_type"))) {
            if (keyword.isEmpty() || matches(keyword, o, "name", "org_name", "country_name", "email")) {
                JsonObject row = o.deepCopy();
                row.remove("met_by");
                row.addProperty("logo", server.abs(str(o, "logo")));
                row.addProperty("total_remarks", String.valueOf(OrganisationHomeEndpoints.remarkCount(
                        r.get("user_id"), str(o, "scaned_user_type"), str(o, "scaned_user_id"))));
                rows.add(row);
            }
        }
        JsonObject payload = pagePayload("list", rows, Math.max(1, r.getInt("page_number", 1)));
        String message = !rows.isEmpty() ? "Unscheduled meetings"
                : keyword.isEmpty() ? "You have no unscheduled meetings" : "No meeting matches \"" + r.get("keyword").trim() + "\"";
        return StubServer.ok(message, payload);
    }

    private List<JsonObject> unscheduledOf(String userId, String userType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : unscheduledSeed) {
            if (e.getAsJsonObject().getAsJsonArray("met_by").contains(new JsonPrimitive(userId + "/" + userType))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A contact (type, id) among a user's unscheduled meetings, or null. */
    private JsonObject unscheduledContact(String userId, String userType, String type, String id) {
        for (JsonObject o : unscheduledOf(userId, userType)) {
            if (str(o, "scaned_user_type").equals(type) && str(o, "scaned_user_id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private <T> List<T> page(List<T> all, int page) {
        return StubServer.page(all, page, pageSize);
    }

    /** One page of rows, as a payload with the list under key. */
    private JsonObject pagePayload(String key, List<JsonObject> rows, int page) {
        JsonArray list = new JsonArray();
        for (JsonObject o : page(rows, page)) {
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add(key, list);
        return payload;
    }

    private static boolean matches(String needle, JsonObject o, String... keys) {
        for (String key : keys) {
            if (str(o, key).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
