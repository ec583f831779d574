/*
 * Serves StubServer's requests for agents, referral codes, the scholarship test, reviews, courses,
 * questionnaires, the global form and institutes, all from static in-memory state. register first
 * runs load, which clears every map and refills it from the agents_institutes seed, and then binds
 * each handler by its request name; applicationRows and institute read the same maps for other
 * modules. Most handlers look the caller up through AuthEndpoints and answer 401 for an unknown
 * id, then check the item and answer through StubServer.ok or fail. The state carries across
 * requests: a like, referral code, application, message or review changes what later lists and
 * details return, until register runs again.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.str;

/**
 * Agents, referral codes, the scholarship test, agent reviews, courses and institutes, for the
 * stand-in backend ({@link StubServer}). Seeded from stubs/server/data/agents_institutes.json; the
 * students are those of auth.json. Likes, messages, referral codes, reviews, the scholarship
 * registration, course applications with their questionnaires and the global application form
 * are kept in this module and change later answers.
 */
final class AgentsInstitutesEndpoints {

    private AgentsInstitutesEndpoints() {
    }

    private static int pageSize;
    private static JsonObject scholarship;
    private static int discountPercent;
    private static final Map<String, JsonObject> agents = new LinkedHashMap<>();
    private static final Map<String, JsonObject> institutes = new LinkedHashMap<>();
    private static final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private static final Map<String, Integer> messagesLeft = new HashMap<>();
    /** Per student: the agents whose referral code the student added, in the order added. */
    private static final Map<String, List<String>> myAgents = new HashMap<>();
    private static final Map<String, Set<String>> likedAgents = new HashMap<>();
    private static final Map<String, Set<String>> likedCourses = new HashMap<>();
    private static final Map<String, Set<String>> likedInstitutes = new HashMap<>();
    /** Per student: the course applications, each {id, course_id, status, is_crm_course}, in the order made. */
    private static final Map<String, List<JsonObject>> applications = new HashMap<>();
    /** Per student: how many courses the account may apply for. */
    private static final Map<String, Integer> allowance = new HashMap<>();
    /** Per course: its yes/no questions, each {id, question}. */
    private static JsonObject questions;
    private static final Set<String> scholarshipApplied = new LinkedHashSet<>();
    /** Messages sent to agents and institutes: student, receiver, text. */
    private static final List<String[]> messages = new ArrayList<>();
    private static int reviewCount;

    static void register(StubServer server) {
        load();
        server.on("StudentCourseList", AgentsInstitutesEndpoints::studentCourses);

        server.on("AgentList", r -> agentList(r, false));
        server.on("MyAgentList", r -> agentList(r, true));

        server.on("LikeAgent", r -> {
            String student = r.get("user_id");
            if (student(student) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            if (!agents.containsKey(r.get("agent_id"))) {
                return StubServer.fail(404, "Agent not found");
            }
            return like(likedAgents, student, r.get("agent_id"), r.get("status"));
        });

        server.on("AgentMsg", r -> {
            JsonObject agent = agents.get(r.get("agent_id"));
            if (agent == null && student(r.get("user_id")) != null) {
                return withPayload(404, "Agent not found");
            }
            return sendMessage(r.get("user_id"), r.get("agent_id"), r.get("message"),
                    agent == null ? "" : agent.get("agent_name").getAsString());
        });

        server.on("AddReferral", r -> {
            String student = r.get("user_id");
            if (student(student) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            String code = r.get("refrence_number").trim();
            if (code.isEmpty()) {
                return StubServer.fail(400, "Please enter referral code.");
            }
            JsonObject agent = agentByCode(code);
            if (agent == null) {
                return StubServer.fail(404, "Invalid referral code");
            }
            List<String> mine = myAgents.computeIfAbsent(student, k -> new ArrayList<>());
            String agentId = agent.get("agent_id").getAsString();
            if (mine.contains(agentId)) {
                return StubServer.fail(409, "This referral code is already added");
            }
            if (mine.size() >= 3) {
                return StubServer.fail(403, "You can add up to 3 referral codes");
            }
            mine.add(agentId);
            JsonObject payload = new JsonObject();
            payload.addProperty("agent_id", agentId);
            return StubServer.ok("Referral code added", payload);
        });

        server.on("Scholarship", r -> {
            if (student(r.get("userid")) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("amount", scholarship.get("amount").getAsString());
            payload.addProperty("content", scholarship.get("content").getAsString());
            payload.addProperty("applied", scholarshipApplied.contains(r.get("userid")));
            return StubServer.ok("Scholarship", payload);
        });

        server.on("ApplyReferral", r -> {
            String student = r.get("user_id");
            if (student(student) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            if (scholarshipApplied.contains(student)) {
                return StubServer.fail(409, "You have already registered.");
            }
            String code = r.get("refrence_number").trim();
            String[] amount = scholarship.get("amount").getAsString().split(" ");
            double fee = Double.parseDouble(amount[0]);
            if (!code.isEmpty()) {
                JsonObject agent = agentByCode(code);
                if (agent == null || !myAgents.getOrDefault(student, new ArrayList<>()).contains(agent.get("agent_id").getAsString())) {
                    return StubServer.fail(404, "Invalid referral code");
                }
                fee = fee * (100 - discountPercent) / 100;
            }
            scholarshipApplied.add(student);
            JsonObject payload = new JsonObject();
            payload.addProperty("discounted_amount", number(fee) + " " + amount[1]);
            payload.addProperty("refrence_number", code);
            return StubServer.ok("You are registered for the scholarship test", payload);
        });

        server.on("AgentStudentReview", r -> {
            JsonObject student = student(r.get("userid"));
            if (student == null) {
                return StubServer.fail(401, "Please log in again");
            }
            JsonObject agent = agents.get(r.get("agent_id"));
            if (agent == null) {
                return StubServer.fail(404, "Agent not found");
            }
            double rating;
            try {
                rating = Double.parseDouble(r.get("rating").trim());
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (rating < 1 || rating > 5) {
                return StubServer.fail(400, "Please rate the agent from 1 to 5");
            }
            if (r.get("review").trim().isEmpty()) {
                return StubServer.fail(400, "Please write your review");
            }
            int count = agent.get("reviews_count").getAsInt();
            double average = (agent.get("agent_rating").getAsDouble() * count + rating) / (count + 1);
            agent.addProperty("agent_rating", Math.round(average * 10) / 10.0);
            agent.addProperty("reviews_count", count + 1);
            reviewCount++;
            JsonObject payload = new JsonObject();
            payload.addProperty("review_id", "REV-" + reviewCount);
            payload.addProperty("review_message", r.get("review").trim());
            payload.addProperty("review_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            payload.addProperty("user_name", (str(student, "firstname") + " " + str(student, "lastname")).trim());
            payload.addProperty("user_image", str(student, "profile_image"));
            return StubServer.ok("Thank you for your review", payload);
        });

        server.on("CoursesDetail", r -> {
            JsonObject course = courses.get(r.get("course_id"));
            if (course == null) {
                return StubServer.fail(404, "Course not found");
            }
            String student = r.get("user_id");
            JsonObject payload = course.deepCopy();
            payload.remove("course_id");
            payload.remove("approx_fee");
            JsonObject institute = institutes.get(course.get("institute_id").getAsString());
            payload.addProperty("institute_name", institute == null ? "" : institute.get("name").getAsString());
            payload.addProperty("is_like", likedCourses.getOrDefault(student, new LinkedHashSet<>()).contains(r.get("course_id")));
            payload.addProperty("applied", application(student, r.get("course_id")) != null);
            payload.addProperty("applied_count", applications.getOrDefault(student, new ArrayList<>()).size());
            payload.addProperty("apply_limit", allowance.getOrDefault(student, 0));
            // No payment is taken here, so the application fee is never paid.
            payload.addProperty("is_unica_fee_paid", false);
            return StubServer.ok("Course details", payload);
        });

        server.on("LikeCource", r -> {
            String student = r.get("user_id");
            if (student(student) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            if (!courses.containsKey(r.get("course_id"))) {
                return StubServer.fail(404, "Course not found");
            }
            return like(likedCourses, student, r.get("course_id"), r.get("status"));
        });

        server.on("ApplyCourseUrl", r -> {
            String student = r.get("userid");
            if (student(student) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            if (!courses.containsKey(r.get("course_id"))) {
                return StubServer.fail(404, "Course not found");
            }
            // An intake, when one is named, must be one of the course's own.
            String intake = r.get("intake_id").trim();
            if (!intake.isEmpty() && StubServer.byId(courses.get(r.get("course_id")).getAsJsonArray("intake"), intake) == null) {
                return StubServer.fail(422, "Unknown intake");
            }
            if (application(student, r.get("course_id")) != null) {
                return StubServer.fail(409, "You have already applied for this course");
            }
            List<JsonObject> mine = applications.computeIfAbsent(student, k -> new ArrayList<>());
            if (mine.size() >= allowance.getOrDefault(student, 0)) {
                return StubServer.fail(403, "You have exceeded the limit of application allowance on your account.");
            }
            int made = 0;
            for (List<JsonObject> list : applications.values()) {
                made += list.size();
            }
            JsonObject application = new JsonObject();
            application.addProperty("id", "APP-" + (made + 1));
            application.addProperty("course_id", r.get("course_id"));
            application.addProperty("status", "Application received");
            application.addProperty("is_crm_course", "N");
            mine.add(application);
            JsonObject payload = new JsonObject();
            payload.addProperty("course_id", r.get("course_id"));
            return StubServer.ok("Your application has been submitted", payload);
        });

        server.on("CourseQuestions", r -> {
            if (student(r.get("user_id")) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            if (!courses.containsKey(r.get("course_id"))) {
                return StubServer.fail(404, "Course not found");
            }
            JsonObject payload = new JsonObject();
            payload.add("questions", questions.has(r.get("course_id")) ? questions.get(r.get("course_id")).deepCopy() : new JsonArray());
            return StubServer.ok("Questions", payload);
        });

        server.on("SaveQuestionnaire", r -> {
            String student = r.get("user_id");
            if (student(student) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            JsonObject application = application(student, r.get("course_id"));
            if (application == null) {
                return StubServer.fail(404, "Please apply for this course first");
            }
            JsonObject given = new JsonObject();
            try {
                for (JsonElement e : JsonParser.parseString(r.get("answers")).getAsJsonArray()) {
                    given.add(str(e.getAsJsonObject(), "ques_id"), e.getAsJsonObject().get("answer"));
                }
            } catch (RuntimeException e) {
                return StubServer.fail(400, "The answers could not be read");
            }
            JsonObject answers = new JsonObject();
            for (JsonElement q : questions.has(r.get("course_id")) ? questions.getAsJsonArray(r.get("course_id")) : new JsonArray()) {
                String id = str(q.getAsJsonObject(), "id");
                String answer = given.has(id) ? given.get(id).getAsString() : "";
                if (!"0".equals(answer) && !"1".equals(answer)) {
                    return StubServer.fail(400, "Please answer all the questions");
                }
                answers.addProperty(id, "1".equals(answer) ? "yes" : "no");
            }
            application.add("answers", answers);
            return StubServer.ok("Thank you, your answers have been sent", new JsonObject());
        });

        server.on("SaveGlobalForm", r -> {
            JsonObject student = student(r.get("user_id"));
            if (student == null) {
                return StubServer.fail(401, "Please log in again");
            }
            JsonArray work = new JsonArray();
            try {
                for (JsonElement e : JsonParser.parseString(r.get("work_experience")).getAsJsonArray()) {
                    JsonObject w = e.getAsJsonObject();
                    if ((str(w, "name_of_employer") + str(w, "designation") + str(w, "period") + str(w, "responsibility")).trim().isEmpty()) {
                        continue;
                    }
                    if (str(w, "name_of_employer").trim().isEmpty() || str(w, "designation").trim().isEmpty()) {
                        return StubServer.fail(400, "Please enter the employer and designation of each work experience");
                    }
                    work.add(w);
                }
            } catch (RuntimeException e) {
                return StubServer.fail(400, "The work experience could not be read");
            }
            student.add("work_experience", work);
            student.addProperty("isGlobalFormCompleted", true);
            JsonObject payload = new JsonObject();
            payload.addProperty("isGlobalFormCompleted", true);
            return StubServer.ok("Your global application has been saved", payload);
        });

        server.on("LikeInstitute", r -> {
            String student = r.get("user_id");
            if (student(student) == null) {
                return StubServer.fail(401, "Please log in again");
            }
            if (!institutes.containsKey(r.get("institute_id"))) {
                return StubServer.fail(404, "Institute not found");
            }
            return like(likedInstitutes, student, r.get("institute_id"), r.get("status"));
        });

        server.on("InstituteDetails", r -> {
            JsonObject institute = institutes.get(r.get("institute_id"));
            if (institute == null) {
                return StubServer.fail(404, "Institute not found");
            }
            String student = r.get("user_id");
            JsonObject payload = institute.deepCopy();
            payload.addProperty("is_like", likedInstitutes.getOrDefault(student, new LinkedHashSet<>()).contains(r.get("institute_id")));
            JsonArray list = new JsonArray();
            for (JsonObject course : courses.values()) {
                if (course.get("institute_id").getAsString().equals(r.get("institute_id"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("course_id", course.get("course_id").getAsString());
                    c.addProperty("course_name", course.get("title").getAsString());
                    c.addProperty("application_fee", course.getAsJsonObject("charges").get("application_fee").getAsString());
                    c.addProperty("approx_fee", course.get("approx_fee").getAsString());
                    list.add(c);
                }
            }
            payload.add("courses", list);
            JsonObject answer = StubServer.ok("Institute details", payload);
            if (messagesLeft.containsKey(student)) {
                answer.addProperty("remaining_message_count", messagesLeft.get(student));
            }
            return answer;
        });

        server.on("InstituteMsg", r -> {
            JsonObject institute = institutes.get(r.get("institute_id"));
            if (institute == null && student(r.get("user_id")) != null) {
                return withPayload(404, "Institute not found");
            }
            return sendMessage(r.get("user_id"), r.get("institute_id"), r.get("message"),
                    institute == null ? "" : institute.get("name").getAsString());
        });
    }

    /** Reads the seed and auth.json's students into this module's state. */
    private static void load() {
        JsonObject seed = StubServer.seed("agents_institutes");
        for (Map<?, ?> state : Arrays.asList(agents, institutes, courses, messagesLeft, myAgents,
                likedAgents, likedCourses, likedInstitutes, applications, allowance)) {
            state.clear();
        }
        scholarshipApplied.clear();
        messages.clear();
        reviewCount = 0;
        pageSize = seed.get("page_size").getAsInt();
        scholarship = seed.getAsJsonObject("scholarship");
        discountPercent = scholarship.get("referral_discount_percent").getAsInt();
        for (JsonElement e : scholarship.getAsJsonArray("applied")) {
            scholarshipApplied.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("agents")) {
            agents.put(e.getAsJsonObject().get("agent_id").getAsString(), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("institutes")) {
            institutes.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            courses.put(e.getAsJsonObject().get("course_id").getAsString(), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("message_quota").entrySet()) {
            messagesLeft.put(e.getKey(), e.getValue().getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("my_agents").entrySet()) {
            myAgents.put(e.getKey(), new ArrayList<>(strings(e.getValue().getAsJsonArray())));
        }
        sets(seed.getAsJsonObject("liked_agents"), likedAgents);
        sets(seed.getAsJsonObject("liked_courses"), likedCourses);
        sets(seed.getAsJsonObject("liked_institutes"), likedInstitutes);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("applications").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement a : e.getValue().getAsJsonArray()) {
                list.add(a.getAsJsonObject().deepCopy());
            }
            applications.put(e.getKey(), list);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("application_allowance").entrySet()) {
            allowance.put(e.getKey(), e.getValue().getAsInt());
        }
        questions = seed.getAsJsonObject("course_questions");
    }

    /**
     * One page of agents: all agents (AgentList) or the student's referral agents (MyAgentList),
     * filtered by location (city or address), any of the services, a least rating and a keyword.
     * The student's remaining message count goes at the top level of every answer.
     */
    private static JsonObject agentList(StubServer.Request r, boolean mine) {
        String student = r.get("user_id");
        if (student(student) == null) {
            return StubServer.fail(401, "Please log in again");
        }
        List<String> ids = mine ? myAgents.getOrDefault(student, new ArrayList<>()) : new ArrayList<>(agents.keySet());
        String location = r.get("filter_location_id").trim().toLowerCase(Locale.ROOT);
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<String> services = StubServer.csv(r.get("filter_serive_id"));
        double least = 0;
        try {
            least = r.get("filter_rating").trim().isEmpty() ? 0 : Double.parseDouble(r.get("filter_rating").trim());
        } catch (NumberFormatException e) {
            least = 0;
        }
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids) {
            JsonObject a = agents.get(id);
            if (!location.isEmpty() && !str(a, "city").toLowerCase(Locale.ROOT).equals(location)
                    && !str(a, "address").toLowerCase(Locale.ROOT).contains(location)) {
                continue;
            }
            if (!keyword.isEmpty() && !(str(a, "agent_name") + " " + str(a, "agent_consultancy_name") + " "
                    + str(a, "address")).toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (!services.isEmpty()) {
                boolean offers = false;
                for (String s : strings(a.getAsJsonArray("services"))) {
                    offers |= services.contains(s);
                }
                if (!offers) {
                    continue;
                }
            }
            if (a.get("agent_rating").getAsDouble() < least) {
                continue;
            }
            found.add(a);
        }
        int page = Math.max(1, r.getInt("page_number", 1));
        JsonArray list = new JsonArray();
        for (JsonObject a : StubServer.page(found, page, pageSize)) {
            JsonObject row = new JsonObject();
            for (String key : Arrays.asList("agent_id", "agent_name", "agent_consultancy_name", "agent_number",
                    "agent_mobile", "agent_email", "agent_logo", "address")) {
                row.addProperty(key, str(a, key));
            }
            row.addProperty("agent_rating", String.valueOf(a.get("agent_rating").getAsDouble()));
            row.addProperty("islike", likedAgents.getOrDefault(student, new LinkedHashSet<>()).contains(str(a, "agent_id")));
            row.addProperty("reference_number", str(a, "reference_number"));
            list.add(row);
        }
        JsonObject answer;
        if (list.size() == 0 && !mine) {
            answer = StubServer.fail(404, page == 1 ? "No agents found" : "No more agents");
        } else {
            JsonObject payload = new JsonObject();
            payload.add("agent", list);
            answer = StubServer.ok(list.size() + " agents", payload);
        }
        answer.addProperty("remaining_message_count", messagesLeft.getOrDefault(student, 0));
        return answer;
    }

    /** The student's application for this course, or null. */
    private static JsonObject application(String student, String courseId) {
        for (JsonObject a : applications.getOrDefault(student, new ArrayList<>())) {
            if (str(a, "course_id").equals(courseId)) {
                return a;
            }
        }
        return null;
    }

    /** The student's applications as My Applications lists them, with the course's and institute's names. */
    static JsonArray applicationRows(String student) {
        JsonArray rows = new JsonArray();
        for (JsonObject a : applications.getOrDefault(student, new ArrayList<>())) {
            JsonObject course = courses.get(str(a, "course_id"));
            JsonObject institute = institutes.get(str(course, "institute_id"));
            JsonObject row = a.deepCopy();
            row.remove("answers");
            row.addProperty("course_name", str(course, "title"));
            row.addProperty("course_university", str(institute, "name"));
            row.addProperty("country_name", str(course, "country"));
            row.addProperty("country_image", str(course, "country_flag"));
            row.addProperty("institute_id", str(institute, "id"));
            row.addProperty("institute_name", str(institute, "name"));
            rows.add(row);
        }
        return rows;
    }

    /** The institute with this id, or null. */
    static JsonObject institute(String id) {
        return institutes.get(id);
    }

    /** Sets or clears one like of a student; "true" sets it, anything else clears it. */
    private static JsonObject like(Map<String, Set<String>> likes, String student, String id, String status) {
        Set<String> set = likes.computeIfAbsent(student, k -> new LinkedHashSet<>());
        if ("true".equalsIgnoreCase(status)) {
            set.add(id);
            return StubServer.ok("Added to your favourites", new JsonObject());
        }
        set.remove(id);
        return StubServer.ok("Removed from your favourites", new JsonObject());
    }

    /**
     * A message to an agent or an institute, within the student's remaining message count. Every
     * answer has a Payload (the app shows nothing without one) and the count left.
     */
    private static JsonObject sendMessage(String student, String receiver, String text, String receiverName) {
        if (student(student) == null) {
            return withPayload(401, "Please log in again");
        }
        int left = messagesLeft.getOrDefault(student, 0);
        JsonObject answer;
        if (text.trim().isEmpty()) {
            answer = withPayload(400, "Please enter your message.");
        } else if (left <= 0) {
            answer = StubServer.fail(403, "You have used all your messages.");
        } else {
            left--;
            messagesLeft.put(student, left);
            messages.add(new String[]{student, receiver, text});
            JsonObject payload = new JsonObject();
            payload.addProperty("message_id", "MSG-" + messages.size());
            answer = StubServer.ok("Your message has been sent to " + receiverName, payload);
        }
        answer.addProperty("remaining_message_count", left);
        return answer;
    }

    private static JsonObject withPayload(int code, String message) {
        return StubServer.answer(code, message, new JsonObject());
    }

    private static JsonObject agentByCode(String code) {
        for (JsonObject a : agents.values()) {
            if (str(a, "reference_number").equalsIgnoreCase(code)) {
                return a;
            }
        }
        return null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static void sets(JsonObject seed, Map<String, Set<String>> into) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            into.put(e.getKey(), new LinkedHashSet<>(strings(e.getValue().getAsJsonArray())));
        }
    }

    /** 40.0 as "40", 37.5 as "37.5". */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** The student with this id among those who can log in, registrations included, or null. */
    private static JsonObject student(String userId) {
        return AuthEndpoints.findById(AuthEndpoints.students(), userId);
    }

    /**
     * One list of the student's course pages, computed from the stored mini profile: "matched"
     * (its level of study in one of its countries), "unmatched" (the rest), "perfect" (matched and
     * eligible), "shortlisted" (liked) and "featured". perfect_match "1" keeps only the courses the
     * student is eligible for (highest level and percentage), scholarship "1" only those with one.
     */
    private static JsonObject studentCourses(StubServer.Request r) {
        String student = r.get("user_id");
        if (student(student) == null) {
            return StubServer.fail(401, "Please log in again");
        }
        String list = r.get("list");
        if (!Arrays.asList("matched", "unmatched", "perfect", "shortlisted", "featured").contains(list)) {
            return StubServer.fail(400, "Unknown course list");
        }
        JsonObject profile = StudentHomeEndpoints.profile(student);
        Set<String> countries = new LinkedHashSet<>();
        for (JsonElement c : profile.getAsJsonArray("interested_country")) {
            countries.add(str(c.getAsJsonObject(), "id"));
        }
        JsonArray rows = new JsonArray();
        for (JsonObject c : courses.values()) {
            boolean matched = str(c, "education_level_id").equals(str(profile, "apply_education_level_id"))
                    && countries.contains(str(c, "country_id"));
            boolean eligible = decimal(str(profile, "highest_education_level_id")) >= decimal(str(c, "eligibility_level_id"))
                    && decimal(str(profile, "sub_grading_system_percentage")) >= decimal(str(c, "min_percentage"));
            boolean inList = "matched".equals(list) ? matched : "unmatched".equals(list) ? !matched
                    : "perfect".equals(list) ? matched && eligible : "featured".equals(list) ? "true".equals(str(c, "featured"))
                    : likedCourses.getOrDefault(student, new LinkedHashSet<>()).contains(str(c, "course_id"));
            if (!inList || "1".equals(r.get("perfect_match")) && !eligible
                    || "1".equals(r.get("scholarship")) && !"true".equals(str(c, "scholarship"))) {
                continue;
            }
            JsonObject institute = institutes.get(str(c, "institute_id"));
            JsonObject row = new JsonObject();
            row.addProperty("course_id", str(c, "course_id"));
            row.addProperty("course_name", str(c, "title"));
            row.addProperty("institute_id", str(c, "institute_id"));
            row.addProperty("institute_name", institute == null ? "" : str(institute, "name"));
            row.addProperty("institute_image", institute == null ? "" : str(institute, "institute_image"));
            row.addProperty("country_name", str(c, "country"));
            row.addProperty("booth_no", str(c, "booth_no"));
            row.addProperty("is_eligible", eligible ? "1" : "0");
            row.addProperty("tution_fee", str(c.getAsJsonObject("charges"), "tution_fee"));
            row.addProperty("application_fee", str(c.getAsJsonObject("charges"), "application_fee"));
            rows.add(row);
        }
        JsonObject payload = new JsonObject();
        payload.add("courses", rows);
        return StubServer.ok(rows.size() + " courses", payload);
    }

    /** A number sent or stored as text, or 0. */
    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
