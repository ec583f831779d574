package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Log-in, configuration and the exam catalogue, for the stand-in backend ({@link StubServer}).
 * Seeded from stubs/server/data/auth.json.
 */
final class AuthEndpoints {

    private AuthEndpoints() {
    }

    static void register(StubServer server) {
        JsonObject seed = StubServer.seed("auth");
        JsonArray students = seed.getAsJsonArray("students");
        String appAgentId = seed.get("app_agent_id").getAsString();

        server.on("Login", r -> {
            JsonObject student = findByEmail(students, r.get("username"));
            if (student == null || !student.get("password").getAsString().equals(r.get("password"))) {
                return StubServer.fail(401, "Invalid email or password");
            }
            JsonObject payload = student.deepCopy();
            payload.remove("password");
            return StubServer.ok("Login successful", payload);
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

        server.onPath("/terms-and-conditions.html", r -> page("Terms &amp; Conditions", seed.get("terms").getAsString()));
        server.onPath("/privacy-policy.html", r -> page("Privacy Policy", seed.get("privacy").getAsString()));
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

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }
}
