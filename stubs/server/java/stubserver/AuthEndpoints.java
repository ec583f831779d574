/*
 * Every handler that register binds on the StubServer reads and changes one shared students array
 * taken from the auth seed. A student added by AsiaRegister is therefore found by later Login,
 * SocialLogin, ForgotPassword and UpdateProfilePic calls, and other modules see it through
 * students(), which holds null until register has run. A social id that signs in unregistered gets
 * a fresh STU- id, kept in a map local to register. AsiaRegister keeps that id only when the
 * request sends it back with the same social id. Email lookups ignore case; social id and user id
 * lookups do not. For example, with three students and one pending sign-in, newUserId tries STU-5
 * first and counts upward past any id already taken.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static stubserver.StubServer.str;

/**
 * Log-in (e-mail and social), registration, forgot password, the profile picture, configuration
 * and the exam catalogue, for the stand-in backend ({@link StubServer}).
 * Seeded from stubs/server/data/auth.json.
 */
final class AuthEndpoints {

    /** The students, registrations included. */
    private static JsonArray students;

    private AuthEndpoints() {
    }

    /** The students as log-in sees them, for the other modules to read and change. */
    static JsonArray students() {
        return students;
    }

    static void register(StubServer server) {
        JsonObject seed = StubServer.seed("auth");
        students = seed.getAsJsonArray("students");
        String appAgentId = seed.get("app_agent_id").getAsString();
        // Social ids that signed in unregistered, with the user id each is to register under.
        Map<String, String> pendingIds = new HashMap<>();

        server.on("Login", r -> {
            JsonObject student = findByEmail(students, r.get("username"));
            if (student == null || !student.has("password") || !student.get("password").getAsString().equals(r.get("password"))) {
                return StubServer.fail(401, "Invalid email or password");
            }
            return StubServer.ok("Login successful", loginPayload(student));
        });

        server.on("SocialLogin", r -> {
            String socialId = r.get("socialid").trim();
            if (socialId.isEmpty()) {
                return StubServer.fail(400, "Social id is required");
            }
            JsonObject payload = new JsonObject();
            JsonObject student = findBySocialId(students, socialId);
            if (student == null) {
                String id = pendingIds.get(socialId);
                if (id == null) {
                    id = newUserId(students, pendingIds);
                    pendingIds.put(socialId, id);
                }
                payload.addProperty("registration_status", "false");
                payload.addProperty("id", id);
                return StubServer.ok("Please complete your registration", payload);
            }
            payload.addProperty("registration_status", "true");
            payload.addProperty("id", str(student, "userid"));
            payload.addProperty("firstname", str(student, "firstname"));
            payload.addProperty("lastname", str(student, "lastname"));
            payload.addProperty("mobile_number", str(student, "mobileNumber"));
            payload.addProperty("email", str(student, "email"));
            payload.addProperty("gender", str(student, "gender"));
            payload.addProperty("profile_image", str(student, "profile_image"));
            payload.addProperty("country_id", str(student, "country_id"));
            payload.addProperty("country_code", str(student, "country_code"));
            payload.addProperty("profile_completed", "true".equalsIgnoreCase(str(student, "mini_profile_status")) ? "Y" : "N");
            payload.addProperty("isGlobalFormCompleted", student.get("isGlobalFormCompleted").getAsBoolean());
            if (student.has("dob")) {
                payload.addProperty("dob", str(student, "dob"));
            }
            if (student.has("referral_code")) {
                payload.addProperty("referral_code", str(student, "referral_code"));
            }
            payload.addProperty("app_agent_id", student.has("app_agent_id") ? str(student, "app_agent_id") : appAgentId);
            return StubServer.ok("Login successful", payload);
        });

        server.on("AsiaRegister", r -> {
            String email = r.get("email").trim();
            String socialId = r.get("socialid").trim();
            if (email.isEmpty() || r.get("firstname").trim().isEmpty()) {
                return StubServer.fail(400, "Name and email are required");
            }
            if (socialId.isEmpty() && r.get("password").isEmpty()) {
                return StubServer.fail(400, "Password is required");
            }
            if (findByEmail(students, email) != null) {
                return StubServer.fail(409, "This email is already registered");
            }
            if (!socialId.isEmpty() && findBySocialId(students, socialId) != null) {
                return StubServer.fail(409, "This account is already registered");
            }
            // A social sign-in registers under the id that SocialLogin gave it.
            String userId = r.get("userid").trim();
            if (socialId.isEmpty() || !userId.equals(pendingIds.get(socialId))) {
                userId = newUserId(students, pendingIds);
            }
            pendingIds.remove(socialId);

            JsonObject student = new JsonObject();
            student.addProperty("email", email);
            if (socialId.isEmpty()) {
                student.addProperty("password", r.get("password"));
            } else {
                student.addProperty("socialid", socialId);
            }
            student.addProperty("userid", userId);
            student.addProperty("firstname", r.get("firstname").trim());
            student.addProperty("lastname", r.get("lastname").trim());
            student.addProperty("mobileNumber", r.get("mobile_number").trim());
            student.addProperty("gender", "");
            student.addProperty("profile_image", r.get("profile_image").trim());
            student.addProperty("mini_profile_status", "false");
            student.addProperty("isGlobalFormCompleted", false);
            student.addProperty("country_id", "");
            student.addProperty("country_code", "");
            student.addProperty("app_agent_id", r.get("app_agent_id").isEmpty() ? appAgentId : r.get("app_agent_id"));
            students.add(student);
            return StubServer.ok("Registration successful", loginPayload(student));
        });

        server.on("ForgotPassword", r -> {
            String email = r.get("email").trim();
            if (email.isEmpty()) {
                return StubServer.fail(400, "Email is required");
            }
            if (findByEmail(students, email) == null) {
                return StubServer.fail(404, "No account is registered with this email");
            }
            return StubServer.ok("A link to reset your password has been sent to " + email, new JsonObject());
        });

        server.on("UpdateProfilePic", r -> {
            JsonObject student = findById(students, r.get("userid"));
            if (student == null) {
                return StubServer.fail(404, "User not found");
            }
            StubServer.Upload upload = r.files.get("profile_image");
            if (upload != null && upload.data.length > 0) {
                student.addProperty("profile_image", server.store(upload));
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("profile_image", str(student, "profile_image"));
            return StubServer.ok("Profile picture updated", payload);
        });

        StubServer.Endpoint configuration = r -> {
            JsonObject payload = new JsonObject();
            payload.addProperty("app_agent_id", appAgentId);
            return StubServer.ok("Configuration", payload);
        };
        server.onPath(StubServer.API + "agents/sample_client/configurations.php", configuration);
        server.onPath(StubServer.API + "agents/sample_agent/configurations.php", configuration);

        server.on("Valid_Exams", r -> {
            JsonObject payload = new JsonObject();
            payload.add("exams", seed.getAsJsonArray("exams"));
            return StubServer.ok("Exams", payload);
        });

        server.onPath("/terms-and-conditions.html", r -> StubServer.htmlPage("Terms &amp; Conditions", seed.get("terms").getAsString()));
        server.onPath("/privacy-policy.html", r -> StubServer.htmlPage("Privacy Policy", seed.get("privacy").getAsString()));
    }

    /** The student with this email, or null. */
    static JsonObject findByEmail(JsonArray students, String email) {
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return s;
            }
        }
        return null;
    }

    /** The student signed up with this Google or Facebook id, or null. */
    static JsonObject findBySocialId(JsonArray students, String socialId) {
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("socialid") && s.get("socialid").getAsString().equals(socialId)) {
                return s;
            }
        }
        return null;
    }

    /** The student with this user id, or null. */
    static JsonObject findById(JsonArray students, String userId) {
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userid").getAsString().equals(userId.trim())) {
                return s;
            }
        }
        return null;
    }

    /** A user id that no student has and no pending social sign-in holds. */
    private static String newUserId(JsonArray students, Map<String, String> pendingIds) {
        int n = students.size() + pendingIds.size() + 1;
        while (findById(students, "STU-" + n) != null || pendingIds.containsValue("STU-" + n)) {
            n++;
        }
        return "STU-" + n;
    }

    /** The student as Login and AsiaRegister answer it: without the password and social id. */
    private static JsonObject loginPayload(JsonObject student) {
        JsonObject payload = student.deepCopy();
        payload.remove("password");
        payload.remove("socialid");
        return payload;
    }
}
