/*
 * The constructor loads each seed array into a field, sets the next card id to one past the
 * highest seed card id, and registers the seed's pages and pictures. register builds a single
 * instance, keeps it in current for remarkCount, and binds each endpoint name to one of its
 * methods. Most handlers first find the caller by user_id and user_type and answer 401 when no
 * user matches. A user's visible events are the seed events whose user_types include the user's
 * type, plus the events that user added, minus any whose end date is before today. That end date
 * is either fixed or today plus ends_in_days. The attending event is looked up only among the
 * visible events, so an attending event that has ended reads as none. Cards and remarks are
 * appended in order and listed newest first. Remarks are keyed by the caller together with the
 * scanned type and id. A scanned code is matched against the organisation's students first and
 * then against its users, ignoring case.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubserver.StubServer.byId;
import static stubserver.StubServer.str;

/**
 * The organisation side's log-in (in the app and, by a scanned code, in the web portal), home
 * (banners, events, attending event, menu), business cards and QR scan with remarks (also on the
 * user's unscheduled meeting contacts), for the stand-in backend ({@link StubServer}). Seeded from
 * stubs/server/data/organisation_home.json; the students are those of auth.json. Users of login
 * type "other" have user type A (agent), I (institute) or O (organisation); a scanned student has
 * the empty type. GetTextFromImageAPI stands in for the server's text reader: it reads the QR code
 * (vCard or MECARD) printed on a business card picture, as many cards carry one.
 */
final class OrganisationHomeEndpoints {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final int REMARKS_PER_PAGE = 10;

    /**
     * Unread notification count of a user (by user id) for the events answer; the module that
     * keeps the organisation notifications may set it.
     */
    static Function<String, Integer> unreadNotifications = userId -> 0;

    /** Finds a contact (type, id) among a user's unscheduled meetings (user id, user type). */
    interface ContactLookup {
        JsonObject find(String userId, String userType, String type, String id);
    }

    /** A user's unscheduled meeting contacts, whom remarks may be saved about; the module that keeps them sets it. */
    static ContactLookup unscheduledContact = (userId, userType, type, id) -> null;

    private static OrganisationHomeEndpoints current;

    private final StubServer server;
    private final JsonArray users;
    private final JsonArray orgStudents;
    private final JsonArray events;
    private final JsonArray userEvents = new JsonArray();
    private final JsonArray banners;
    private final JsonArray menus;
    private final JsonArray studentMenus;
    private final JsonArray actions;
    private final JsonArray categories;
    private final JsonArray templates;
    private final JsonArray cards;
    private final JsonArray remarks;
    /** Codes that the web portal's log-in page showed; a scanned one records whose session it is. */
    private final JsonArray webLogins;
    private int nextCardId;
    private int nextEventId = 1;

    private OrganisationHomeEndpoints(StubServer server) {
        this.server = server;
        JsonObject seed = StubServer.seed("organisation_home");
        users = seed.getAsJsonArray("users");
        orgStudents = seed.getAsJsonArray("students");
        events = seed.getAsJsonArray("events");
        banners = seed.getAsJsonArray("banners");
        menus = seed.getAsJsonArray("menus");
        studentMenus = seed.getAsJsonArray("student_menus");
        actions = seed.getAsJsonArray("actions");
        categories = seed.getAsJsonArray("categories");
        templates = seed.getAsJsonArray("templates");
        cards = seed.getAsJsonArray("cards");
        remarks = seed.getAsJsonArray("remarks");
        webLogins = seed.getAsJsonArray("web_logins");
        for (JsonElement c : cards) {
            nextCardId = Math.max(nextCardId, Integer.parseInt(str(c.getAsJsonObject(), "id")));
        }
        nextCardId++;
        server.onPages(seed.getAsJsonObject("pages"));
        server.onPictures(seed, "/org-images/", OrganisationHomeEndpoints::picture);
    }

    static void register(StubServer server) {
        OrganisationHomeEndpoints m = new OrganisationHomeEndpoints(server);
        current = m;
        server.on("InstOrConsLogin", m::login);
        server.on("GetBannersUrl", m::banners);
        server.on("EventsOfOrganization", m::eventsOfOrganization);
        server.on("ChangeAttendingEventAPI", m::changeAttendingEvent);
        server.on("AddAttendingEventAPI", m::addAttendingEvent);
        server.on("GetAttendingEventAPI", m::getAttendingEvent);
        server.on("OrganizationMenuAPI", m::menu);
        server.on("WebPortalLogin", m::webLogin);
        server.on("MasterActions", r -> StubServer.ok("Actions", listPayload("action_lists", m.actions)));
        server.on("MasterCategories", r -> StubServer.ok("Categories", listPayload("category_lists", m.categories)));
        server.on("TemplatesListApi", m::templates);
        server.on("GetTextFromImageAPI", r -> readCard(r.get("image")));
        server.on("UploadBusinessCardDetailApi", m::uploadCard);
        server.on("BusinessCardListApi", m::cardList);
        server.on("SearchORGQRCode", m::searchCode);
        server.on("RemarkListApi", m::remarkList);
        server.on("SaveScannedUser", m::saveScannedUser);
    }

    // ---- log-in and home ---------------------------------------------------------------------

    private Object login(StubServer.Request r) {
        JsonObject user = null;
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equalsIgnoreCase(r.get("username").trim())) {
                user = u;
            }
        }
        if (user == null || !str(user, "password").equals(r.get("password"))) {
            return StubServer.fail(401, "Invalid email or password");
        }
        JsonObject event = attendingEvent(user);
        JsonObject payload = new JsonObject();
        payload.addProperty("userid", str(user, "userid"));
        payload.addProperty("user_type", str(user, "user_type"));
        payload.addProperty("name", str(user, "name"));
        payload.addProperty("email", str(user, "email"));
        payload.addProperty("mobile", str(user, "mobile"));
        payload.addProperty("profile_image", server.abs(str(user, "logo")));
        payload.addProperty("unica_code", str(user, "unica_code"));
        payload.addProperty("attending_event", event == null ? "" : str(event, "event_name"));
        payload.addProperty("event_id", event == null ? "" : str(event, "event_id"));
        payload.addProperty("qbId", str(user, "qbId"));
        return StubServer.ok("Login successful", payload);
    }

    /** Logs the user into the web portal session of a code its log-in page showed; each code serves once. */
    private Object webLogin(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        for (JsonElement e : webLogins) {
            JsonObject login = e.getAsJsonObject();
            if (str(login, "code").equals(r.get("code").trim()) && !login.has("user_id")) {
                login.addProperty("user_id", str(user, "userid"));
                login.addProperty("user_type", str(user, "user_type"));
                login.addProperty("logged_in_at", LocalDateTime.now().format(MINUTE));
                return StubServer.ok("You are logged in to the web portal as " + str(user, "name"), null);
            }
        }
        return StubServer.fail(404, "This code is not a valid web log-in code. Scan the code the web page shows now.");
    }

    private Object banners(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        JsonArray payload = new JsonArray();
        for (JsonElement e : banners) {
            JsonObject b = e.getAsJsonObject();
            if (forType(b, str(user, "user_type"))) {
                JsonObject banner = new JsonObject();
                banner.addProperty("banner_url", server.abs(str(b, "banner_url")));
                banner.addProperty("link_url", server.abs(str(b, "link_url")));
                payload.add(banner);
            }
        }
        return StubServer.ok("Banners", payload);
    }

    private Object eventsOfOrganization(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        JsonArray list = new JsonArray();
        for (JsonObject event : visibleEvents(user)) {
            JsonObject e = new JsonObject();
            e.addProperty("event_id", str(event, "event_id"));
            e.addProperty("event_name", str(event, "event_name"));
            e.addProperty("end_date", endDate(event).format(DAY));
            list.add(e);
        }
        JsonObject other = new JsonObject();
        other.addProperty("event_id", "0");
        other.addProperty("event_name", "Other");
        other.addProperty("end_date", "");
        list.add(other);
        JsonObject payload = new JsonObject();
        payload.add("events", list);
        payload.addProperty("unread_notification_count", String.valueOf(unreadNotifications.apply(str(user, "userid"))));
        return StubServer.ok("Events", payload);
    }

    private Object changeAttendingEvent(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        for (JsonObject event : visibleEvents(user)) {
            if (str(event, "event_id").equals(r.get("event_id"))) {
                user.addProperty("attending_event_id", str(event, "event_id"));
                return StubServer.ok("You are now attending " + str(event, "event_name"), null);
            }
        }
        return StubServer.fail(404, "Event not found");
    }

    private Object addAttendingEvent(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        String name = r.get("name").trim();
        if (name.isEmpty()) {
            return StubServer.fail(422, "Please enter event name");
        }
        LocalDate end;
        try {
            end = LocalDate.parse(r.get("end_date").trim(), DAY);
        } catch (Exception e) {
            return StubServer.fail(422, "Please select a valid end date");
        }
        if (end.isBefore(LocalDate.now())) {
            return StubServer.fail(422, "The end date has passed");
        }
        JsonObject event = new JsonObject();
        event.addProperty("event_id", "UEV-" + nextEventId++);
        event.addProperty("event_name", name);
        event.addProperty("end_date", end.format(DAY));
        event.addProperty("student_fair", false);
        event.addProperty("owner", str(user, "userid"));
        userEvents.add(event);
        user.addProperty("attending_event_id", str(event, "event_id"));
        return StubServer.ok("Event added", null);
    }

    private Object getAttendingEvent(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        JsonObject event = attendingEvent(user);
        if (event == null) {
            return StubServer.fail(404, "You are not attending any event");
        }
        JsonObject e = new JsonObject();
        e.addProperty("name", str(event, "event_name"));
        e.addProperty("id", str(event, "event_id"));
        JsonArray list = new JsonArray();
        list.add(e);
        JsonObject payload = new JsonObject();
        payload.add("event", list);
        return StubServer.ok("Attending event", payload);
    }

    /** The menu of the home: the attending (mandatory) event id, the menus, and the student fair menus when that event is one. */
    private Object menu(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        JsonObject event = attendingEvent(user);
        JsonObject payload = new JsonObject();
        payload.addProperty("event_id", event == null ? "" : str(event, "event_id"));
        payload.add("menus", absoluteMenus(menus));
        boolean studentFair = event != null && event.has("student_fair") && event.get("student_fair").getAsBoolean();
        payload.add("studentmenus", studentFair ? absoluteMenus(studentMenus) : new JsonArray());
        return StubServer.ok("Menu", payload);
    }

    private Object templates(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (forType(t, str(user, "user_type"))) {
                JsonObject template = new JsonObject();
                template.addProperty("id", str(t, "id"));
                template.addProperty("title", str(t, "title"));
                list.add(template);
            }
        }
        if (list.size() == 0) {
            return StubServer.fail(404, "No email templates are set up for your account");
        }
        JsonObject payload = new JsonObject();
        payload.add("template_lists", list);
        return StubServer.ok("Templates", payload);
    }

    // ---- business cards ----------------------------------------------------------------------

    private Object uploadCard(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        String email = r.get("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            return StubServer.fail(422, "Please enter valid email");
        }
        if (byId(actions, r.get("action")) == null) {
            return StubServer.fail(422, "Please select action");
        }
        if (byId(categories, r.get("category")) == null) {
            return StubServer.fail(422, "Please select category");
        }
        String country = r.get("country_id").trim();
        if (country.isEmpty() || "-1".equals(country)) {
            return StubServer.fail(422, "Please select Country");
        }
        JsonObject card;
        String message;
        String cardId = r.get("business_card_id").trim();
        if (!cardId.isEmpty()) {
            card = null;
            for (JsonElement e : cards) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "id").equals(cardId) && str(c, "user_id").equals(str(user, "userid"))) {
                    card = c;
                }
            }
            if (card == null) {
                return StubServer.fail(404, "Business card not found");
            }
            message = "Business card updated successfully";
        } else {
            StubServer.Upload image = r.files.get("card_image");
            if (image == null || image.data.length == 0) {
                return StubServer.fail(422, "Please upload business card image");
            }
            card = new JsonObject();
            card.addProperty("id", String.valueOf(nextCardId++));
            card.addProperty("user_id", str(user, "userid"));
            card.addProperty("card_image", server.store(image));
            cards.add(card);
            message = "Business card uploaded successfully";
        }
        card.addProperty("attending_event", r.get("attendingEvent"));
        card.addProperty("delegate_name", r.get("delegate_name").trim());
        card.addProperty("org_name", r.get("org_name").trim());
        card.addProperty("email", email);
        card.addProperty("mobile", r.get("mobile").trim());
        card.addProperty("designaion", r.get("designaion").trim());
        card.addProperty("location", r.get("location").trim());
        card.addProperty("remarks", r.get("remarks").trim());
        card.addProperty("email_date", validDay(r.get("email_date")) ? r.get("email_date").trim() : "0000-00-00");
        card.addProperty("country_id", country);
        card.addProperty("action", r.get("action"));
        card.addProperty("category", r.get("category"));
        card.addProperty("template", r.get("template"));
        return StubServer.ok(message, cardJson(card));
    }

    private Object cardList(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        JsonArray list = new JsonArray();
        for (int i = cards.size() - 1; i >= 0; i--) {
            JsonObject c = cards.get(i).getAsJsonObject();
            if (str(c, "user_id").equals(str(user, "userid"))) {
                list.add(cardJson(c));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("cards", list);
        return StubServer.ok("Business cards", payload);
    }

    private JsonObject cardJson(JsonObject card) {
        JsonObject c = card.deepCopy();
        c.remove("user_id");
        c.addProperty("card_image", server.abs(str(card, "card_image")));
        return c;
    }

    /**
     * The text reader's stand-in: the QR code on the card picture (vCard or MECARD) gives NAME,
     * ORGANIZATION, DESIGNATION, EMAIL and MOBILE; a picture without one gives only CARD_TEXT.
     */
    static JsonObject readCard(String base64) {
        JsonObject out = new JsonObject();
        String text = "";
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            // No picture or no code on it: nothing is read.
        }
        Map<String, String> fields = text.startsWith("MECARD:") ? meCard(text)
                : text.startsWith("BEGIN:VCARD") ? vCard(text) : null;
        if (fields != null) {
            for (String key : new String[]{"NAME", "ORGANIZATION", "DESIGNATION", "EMAIL", "MOBILE", "ADDRESS"}) {
                out.addProperty(key, fields.getOrDefault(key, ""));
            }
            out.addProperty("PERSON", fields.getOrDefault("NAME", ""));
        }
        out.addProperty("CARD_TEXT", text);
        return out;
    }

    private static Map<String, String> vCard(String text) {
        Map<String, String> f = new java.util.HashMap<>();
        for (String line : text.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).split(";")[0].toUpperCase();
            String value = line.substring(colon + 1).trim();
            switch (key) {
                case "FN":
                    f.put("NAME", value);
                    break;
                case "N":
                    String[] n = value.split(";");
                    f.putIfAbsent("NAME", ((n.length > 1 ? n[1] + " " : "") + n[0]).trim());
                    break;
                case "ORG":
                    f.put("ORGANIZATION", value.split(";")[0]);
                    break;
                case "TITLE":
                    f.put("DESIGNATION", value);
                    break;
                case "EMAIL":
                    f.putIfAbsent("EMAIL", value);
                    break;
                case "TEL":
                    f.putIfAbsent("MOBILE", value);
                    break;
                case "ADR":
                    f.put("ADDRESS", joinParts(value.split(";")));
                    break;
                default:
                    break;
            }
        }
        return f;
    }

    private static Map<String, String> meCard(String text) {
        Map<String, String> f = new java.util.HashMap<>();
        for (String part : text.substring("MECARD:".length()).split(";")) {
            int colon = part.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = part.substring(0, colon).toUpperCase();
            String value = part.substring(colon + 1).trim();
            switch (key) {
                case "N":
                    String[] n = value.split(",");
                    f.put("NAME", ((n.length > 1 ? n[1] + " " : "") + n[0]).trim());
                    break;
                case "ORG":
                    f.put("ORGANIZATION", value);
                    break;
                case "TITLE":
                    f.put("DESIGNATION", value);
                    break;
                case "EMAIL":
                    f.putIfAbsent("EMAIL", value);
                    break;
                case "TEL":
                    f.putIfAbsent("MOBILE", value);
                    break;
                case "ADR":
                    f.put("ADDRESS", joinParts(value.split(",")));
                    break;
                default:
                    break;
            }
        }
        return f;
    }

    private static String joinParts(String[] parts) {
        List<String> kept = new ArrayList<>();
        for (String p : parts) {
            if (!p.trim().isEmpty()) {
                kept.add(p.trim());
            }
        }
        return String.join(", ", kept);
    }

    // ---- QR scan and remarks -----------------------------------------------------------------

    private Object searchCode(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        String code = r.get("unica_code").trim();
        if (code.isEmpty()) {
            code = r.get("org_reference_number").trim();
        }
        JsonObject found = scannedByCode(code);
        if (found == null) {
            return StubServer.fail(404, "No user found for this QR code");
        }
        found.addProperty("search_user_remark_count", String.valueOf(
                remarksOf(str(user, "userid"), str(found, "scaned_user_type"), str(found, "scaned_user_id")).size()));
        return StubServer.ok("User found", found);
    }

    private Object remarkList(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        List<JsonObject> all = remarksOf(str(user, "userid"), r.get("scaned_user_type"), r.get("scaned_user_id"));
        int page = Math.max(1, r.getInt("page_number", 1));
        JsonArray list = new JsonArray();
        for (JsonObject remark : StubServer.page(all, page, REMARKS_PER_PAGE)) {
            JsonObject item = new JsonObject();
            JsonObject action = byId(actions, str(remark, "action_id"));
            JsonObject template = byId(templates, str(remark, "template_id"));
            item.addProperty("action_title", action == null ? "" : str(action, "title"));
            item.addProperty("template_title", template == null ? "" : str(template, "title"));
            item.addProperty("add_date", str(remark, "add_date"));
            item.addProperty("remark", str(remark, "remark"));
            item.addProperty("current_city", str(remark, "current_city"));
            list.add(item);
        }
        JsonObject payload = new JsonObject();
        payload.add("remarks", list);
        return StubServer.ok("Remarks", payload);
    }

    private Object saveScannedUser(StubServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return StubServer.fail(401, "Unknown user");
        }
        if (scannedById(r.get("scaned_user_type"), r.get("scaned_user_id")) == null && unscheduledContact.find(
                str(user, "userid"), str(user, "user_type"), r.get("scaned_user_type"), r.get("scaned_user_id")) == null) {
            return StubServer.fail(404, "Scanned user not found");
        }
        if (byId(actions, r.get("action_id")) == null) {
            return StubServer.fail(422, "Please select an action.");
        }
        String templateId = r.get("template_id").trim();
        if (!templateId.isEmpty() && !"-1".equals(templateId) && byId(templates, templateId) == null) {
            return StubServer.fail(422, "Unknown email template");
        }
        JsonObject remark = new JsonObject();
        remark.addProperty("user_id", str(user, "userid"));
        remark.addProperty("scaned_user_type", r.get("scaned_user_type"));
        remark.addProperty("scaned_user_id", r.get("scaned_user_id"));
        remark.addProperty("scaned_country_id", r.get("scaned_country_id"));
        remark.addProperty("action_id", r.get("action_id"));
        remark.addProperty("template_id", templateId);
        remark.addProperty("remark", r.get("remark").trim());
        remark.addProperty("current_city", r.get("current_city"));
        remark.addProperty("attending_event", r.get("attending_event"));
        remark.addProperty("add_date", LocalDateTime.now().format(MINUTE));
        remarks.add(remark);
        return StubServer.ok("Saved successfully", null);
    }

    /** How many remarks a user saved about a contact. */
    static int remarkCount(String userId, String scannedType, String scannedId) {
        return current.remarksOf(userId, scannedType, scannedId).size();
    }

    /** The remarks of a user about a scanned user, newest first. */
    private List<JsonObject> remarksOf(String userId, String scannedType, String scannedId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : remarks) {
            JsonObject remark = e.getAsJsonObject();
            if (str(remark, "user_id").equals(userId) && str(remark, "scaned_user_type").equals(scannedType)
                    && str(remark, "scaned_user_id").equals(scannedId)) {
                list.add(0, remark);
            }
        }
        return list;
    }

    private JsonObject scannedByCode(String code) {
        for (JsonElement e : orgStudents) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "unica_code").equalsIgnoreCase(code)) {
                return scannedStudent(s);
            }
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "unica_code").equalsIgnoreCase(code)) {
                return scannedUser(u);
            }
        }
        return null;
    }

    private JsonObject scannedById(String type, String id) {
        if (type.isEmpty()) {
            for (JsonElement e : orgStudents) {
                if (str(e.getAsJsonObject(), "student_id").equals(id)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "userid").equals(id) && str(u, "user_type").equals(type)) {
                return u;
            }
        }
        return null;
    }

    /** A student as the scan answers it: the empty type, with the details of auth.json. */
    private JsonObject scannedStudent(JsonObject s) {
        JsonObject student = AuthEndpoints.findById(AuthEndpoints.students(), str(s, "student_id"));
        JsonObject p = new JsonObject();
        p.addProperty("scaned_user_type", "");
        p.addProperty("scaned_user_id", str(s, "student_id"));
        p.addProperty("name", student == null ? "" : (str(student, "firstname") + " " + str(student, "lastname")).trim());
        p.addProperty("email", student == null ? "" : str(student, "email"));
        p.addProperty("mobile", student == null ? "" : str(student, "mobileNumber"));
        p.addProperty("country_id", str(s, "country_id"));
        p.addProperty("country_name", str(s, "country_name"));
        p.addProperty("city", str(s, "city"));
        if (student != null && !str(student, "profile_image").isEmpty()) {
            p.addProperty("logo", str(student, "profile_image"));
        }
        return p;
    }

    private JsonObject scannedUser(JsonObject u) {
        JsonObject p = new JsonObject();
        p.addProperty("scaned_user_type", str(u, "user_type"));
        p.addProperty("scaned_user_id", str(u, "userid"));
        p.addProperty("country_id", str(u, "country_id"));
        p.addProperty("name", str(u, "name"));
        p.addProperty("org_name", str(u, "org_name"));
        p.addProperty("country_name", str(u, "country_name"));
        p.addProperty("phone_number", str(u, "phone_number"));
        p.addProperty("mobile", str(u, "mobile"));
        p.addProperty("email", str(u, "email"));
        p.addProperty("city", str(u, "city"));
        p.addProperty("logo", server.abs(str(u, "logo")));
        return p;
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The organisation user of the request's user_id and user_type, or null. */
    private JsonObject user(StubServer.Request r) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "userid").equals(r.get("user_id")) && str(u, "user_type").equals(r.get("user_type"))) {
                return u;
            }
        }
        return null;
    }

    /** The events a user may attend: those of the seed for the user's type and the user's own, not yet ended. */
    private List<JsonObject> visibleEvents(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            if (forType(event, str(user, "user_type")) && !endDate(event).isBefore(today)) {
                list.add(event);
            }
        }
        for (JsonElement e : userEvents) {
            JsonObject event = e.getAsJsonObject();
            if (str(event, "owner").equals(str(user, "userid")) && !endDate(event).isBefore(today)) {
                list.add(event);
            }
        }
        return list;
    }

    private JsonObject attendingEvent(JsonObject user) {
        String id = str(user, "attending_event_id");
        for (JsonObject event : visibleEvents(user)) {
            if (str(event, "event_id").equals(id)) {
                return event;
            }
        }
        return null;
    }

    private static LocalDate endDate(JsonObject event) {
        if (event.has("ends_in_days")) {
            return LocalDate.now().plusDays(event.get("ends_in_days").getAsLong());
        }
        return LocalDate.parse(str(event, "end_date"), DAY);
    }

    private static boolean forType(JsonObject o, String userType) {
        return o.getAsJsonArray("user_types").contains(new JsonPrimitive(userType));
    }

    private JsonArray absoluteMenus(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("icon", server.abs(str(m, "icon")));
            m.addProperty("url", server.abs(str(m, "url")));
            out.add(m);
        }
        return out;
    }

    private static JsonObject listPayload(String key, JsonArray list) {
        JsonObject payload = new JsonObject();
        payload.add(key, list);
        return payload;
    }

    private static boolean validDay(String day) {
        try {
            LocalDate.parse(day.trim(), DAY);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A plain picture for an image path of the seed: one colour, wide for banners and cards. */
    private static byte[] picture(String path) {
        boolean wide = path.contains("banner") || path.contains("card");
        return StubServer.picture(path, wide ? 660 : 96, wide ? 300 : 96, 0.5f, 0.85f);
    }
}
