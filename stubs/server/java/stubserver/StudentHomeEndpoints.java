package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * The student home for the stand-in backend ({@link StubServer}): the side menu and dashboard,
 * the device token, the document list, the mini profile (read and save, kept per student), the
 * job-abroad contact, the student's unique code, and the education levels and course types of the
 * mini profile. Seeded from stubs/server/data/student_home.json; the students are those that
 * log in (AuthEndpoints), registrations included. Links of the seed that start with "/" are
 * pages this server serves.
 */
final class StudentHomeEndpoints {

    /** The string fields of a mini profile, in the names getMiniprofile answers with. */
    private static final String[] PROFILE_STRINGS = {
            "education_status", "higher_education_name", "institution_name", "completed_educations",
            "sub_grading_system_percentage", "highest_education_level_id", "last_education_country_id",
            "grading_system_id", "sub_grading_system_id", "apply_education_level_id", "apply_course_type_id",
            "interested_year", "budget_id", "inr_budget_id",
            "gre_exam_date", "gre_verbal_score", "gre_verbal", "gre_quantitative_score", "gre_quantitative",
            "gre_analytical_writing_score", "gre_analytical_writing",
            "gmat_exam_date", "gmat_verbal_score", "gmat_verbal", "gmat_quantitative_score", "gmat_quantitative",
            "gmat_analytical_writing_score", "gmat_analytical_writing", "gmat_total_score", "gmat_total_percentage",
            "sat_exam_date", "sat_raw_score", "sat_math_score", "sat_reading_score", "sat_writing_score",
            "sat_writing_language_score"};

    /** Mini profiles by student id, changed by ASIACreateMiniProfile. */
    private static final Map<String, JsonObject> profiles = new HashMap<>();
    /** The last device token each student sent, with its device and user type. */
    static final Map<String, JsonObject> tokens = new HashMap<>();

    private StudentHomeEndpoints() {
    }

    static void register(StubServer server) {
        JsonObject seed = StubServer.seed("student_home");
        JsonArray students = AuthEndpoints.students();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("mini_profiles").entrySet()) {
            profiles.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        }

        // The pages behind the menu's and the general information's links.
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
            JsonObject page = e.getValue().getAsJsonObject();
            String html = StubServer.htmlPage(page.get("title").getAsString(), page.get("text").getAsString());
            server.onPath(e.getKey(), r -> html);
        }
        // A page for every uploaded document of the seed.
        JsonObject documents = seed.getAsJsonObject("documents");
        for (Map.Entry<String, JsonElement> e : documents.entrySet()) {
            JsonArray docs = e.getValue().getAsJsonArray();
            for (int i = 0; i < docs.size(); i++) {
                String name = docs.get(i).getAsJsonObject().get("document_name").getAsString();
                server.onPath(documentPath(e.getKey(), i), r -> StubServer.htmlPage(name, "Uploaded document: " + name));
            }
        }

        server.on("AsiaStudentsidemenu", r -> {
            if (AuthEndpoints.findById(students, r.get("user_id")) == null) {
                return StubServer.fail(404, "No menu for this user");
            }
            JsonObject payload = new JsonObject();
            payload.add("menus", withServer(server, seed.getAsJsonArray("menus")));
            payload.add("general_info_links", withServer(server, seed.getAsJsonObject("general_info_links")));
            return StubServer.ok("Menu", payload);
        });

        server.on("UpdateTokenAPI", r -> {
            if (AuthEndpoints.findById(students, r.get("user_id")) == null) {
                return StubServer.fail(404, "Unknown user");
            }
            if (r.get("deviceToken").trim().isEmpty()) {
                return StubServer.fail(400, "No device token");
            }
            JsonObject token = new JsonObject();
            token.addProperty("deviceToken", r.get("deviceToken"));
            token.addProperty("deviceType", r.get("deviceType"));
            token.addProperty("user_type", r.get("user_type"));
            tokens.put(r.get("user_id"), token);
            return StubServer.ok("Token updated", null);
        });

        server.on("DocumentList", r -> {
            String userId = r.get("user_id");
            if (AuthEndpoints.findById(students, userId) == null) {
                return StubServer.fail(404, "Unknown user");
            }
            JsonArray list = new JsonArray();
            JsonArray docs = documents.has(userId) ? documents.getAsJsonArray(userId) : new JsonArray();
            for (int i = 0; i < docs.size(); i++) {
                JsonObject doc = docs.get(i).getAsJsonObject().deepCopy();
                if (!doc.has("file_url")) {
                    doc.addProperty("file_url", doc.get("status").getAsBoolean() ? "" : server.address() + documentPath(userId, i));
                }
                list.add(doc);
            }
            if (list.size() == 0) {
                return StubServer.ok("No documents are asked of you yet", new JsonObject());
            }
            JsonObject payload = new JsonObject();
            payload.add("uploded_documents", list);
            return StubServer.ok("Documents", payload);
        });

        // A document the student chose: it is kept, and the list shows it uploaded from now on.
        server.on("UploadDocument", r -> {
            String userId = r.get("user_id");
            if (AuthEndpoints.findById(students, userId) == null) {
                return StubServer.fail(404, "Unknown user");
            }
            StubServer.Upload file = r.files.get("document");
            if (file == null || file.data.length == 0) {
                return StubServer.fail(400, "Please choose a file");
            }
            JsonArray docs = documents.has(userId) ? documents.getAsJsonArray(userId) : new JsonArray();
            for (JsonElement e : docs) {
                JsonObject doc = e.getAsJsonObject();
                if (doc.get("document_name").getAsString().equals(r.get("document_name"))) {
                    doc.addProperty("status", false);
                    doc.addProperty("file_url", server.store(file));
                    JsonObject payload = new JsonObject();
                    payload.addProperty("file_url", doc.get("file_url").getAsString());
                    return StubServer.ok(r.get("document_name") + " uploaded", payload);
                }
            }
            return StubServer.fail(404, "No such document is asked of you");
        });

        server.on("getMiniprofile", r -> {
            String userId = r.get("user_id");
            if (AuthEndpoints.findById(students, userId) == null) {
                return StubServer.fail(404, "Unknown user");
            }
            return StubServer.ok("Mini profile", profile(userId).deepCopy());
        });

        server.on("ASIACreateMiniProfile", r -> {
            String userId = r.get("user_id");
            JsonObject student = AuthEndpoints.findById(students, userId);
            if (student == null) {
                return StubServer.fail(404, "Unknown user");
            }
            // The next log-in reports the mini profile as complete.
            student.addProperty("mini_profile_status", "true");
            JsonObject profile = new JsonObject();
            for (String key : PROFILE_STRINGS) {
                profile.addProperty(key, r.get(key));
            }
            JsonArray countries = new JsonArray();
            for (JsonElement id : array(r.get("interested_country"))) {
                JsonObject country = new JsonObject();
                country.addProperty("id", id.getAsString());
                countries.add(country);
            }
            profile.add("interested_country", countries);
            profile.add("interested_category_id", array(r.get("interested_category_id")));
            profile.add("interested_category_id_option2", array(r.get("interested_category_id_option2")));
            profile.addProperty("valid_scores", "true".equalsIgnoreCase(r.get("valid_scores")));
            // The exams are the ids qualified_exams names, each with its score from qualified_exam_scores.
            JsonArray exams = new JsonArray();
            JsonArray examIds = array(r.get("qualified_exams"));
            for (JsonElement score : array(r.get("qualified_exam_scores"))) {
                if (score.isJsonObject() && examIds.contains(score.getAsJsonObject().get("exam_id"))) {
                    exams.add(score);
                }
            }
            profile.add("qualified_exams", exams);
            JsonObject english = object(r.get("english_exam_level"));
            if (!english.has("IELTS") || !english.has("TOEFLIBT")) {
                english = new JsonObject();
                english.addProperty("IELTS", "");
                english.addProperty("TOEFLIBT", "");
            }
            profile.add("english_exam_level", english);
            profiles.put(userId, profile);
            return StubServer.ok("Mini profile saved", null);
        });

        server.on("JOB_ABROAD", r -> {
            if (AuthEndpoints.findById(students, r.get("user_id")) == null) {
                return StubServer.fail(404, "Unknown user");
            }
            JsonObject payload = new JsonObject();
            payload.add("job_abroad", seed.getAsJsonObject("job_abroad").deepCopy());
            return StubServer.ok("Job abroad", payload);
        });

        server.on("Student_Unica_Code", r -> {
            JsonObject codes = seed.getAsJsonObject("unique_codes");
            String userId = r.get("userid");
            JsonObject answer = new JsonObject();
            JsonObject payload = new JsonObject();
            boolean found = AuthEndpoints.findById(students, userId) != null && codes.has(userId);
            answer.addProperty("Status", found);
            answer.addProperty("Message", found ? "Unique code" : "No unique code for this user");
            if (found) {
                payload.addProperty("unica_code", codes.get(userId).getAsString());
            }
            answer.add("Payload", payload);
            return answer;
        });

        server.on("Educations", r -> {
            JsonObject payload = new JsonObject();
            payload.add("degree", seed.getAsJsonArray("degrees").deepCopy());
            return StubServer.ok("Educations", payload);
        });

        server.on("COURSE_TYPE", r -> {
            JsonObject payload = new JsonObject();
            payload.add("courses_type", seed.getAsJsonArray("courses_type").deepCopy());
            return StubServer.ok("Course types", payload);
        });
    }

    /** The student's stored mini profile, or a blank one. */
    static JsonObject profile(String userId) {
        return profiles.containsKey(userId) ? profiles.get(userId) : blankProfile();
    }

    /** A profile with every field the app requires, all empty: a student who has not filled it in. */
    private static JsonObject blankProfile() {
        JsonObject profile = new JsonObject();
        for (String key : PROFILE_STRINGS) {
            profile.addProperty(key, "");
        }
        profile.add("interested_country", new JsonArray());
        profile.add("interested_category_id", new JsonArray());
        profile.add("interested_category_id_option2", new JsonArray());
        profile.add("qualified_exams", new JsonArray());
        profile.addProperty("valid_scores", false);
        JsonObject english = new JsonObject();
        english.addProperty("IELTS", "");
        english.addProperty("TOEFLIBT", "");
        profile.add("english_exam_level", english);
        return profile;
    }

    private static String documentPath(String userId, int index) {
        return "/documents/" + userId + "/" + index + ".html";
    }

    /** A copy in which every "url" and "link" that is a path of this server is made whole. */
    private static <T extends JsonElement> T withServer(StubServer server, T element) {
        @SuppressWarnings("unchecked")
        T copy = (T) element.deepCopy();
        rewrite(server, copy);
        return copy;
    }

    private static void rewrite(StubServer server, JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                rewrite(server, e);
            }
        } else if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (("url".equals(e.getKey()) || "link".equals(e.getKey())) && e.getValue().isJsonPrimitive()
                        && e.getValue().getAsJsonPrimitive().isString()) {
                    e.setValue(new JsonPrimitive(server.abs(e.getValue().getAsString())));
                } else {
                    rewrite(server, e.getValue());
                }
            }
        }
    }

    /** A JSON array sent as text, or an empty array. */
    private static JsonArray array(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (Exception ex) {
            return new JsonArray();
        }
    }

    /** A JSON object sent as text, or an empty object. */
    private static JsonObject object(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception ex) {
            return new JsonObject();
        }
    }
}
