package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quiz, for the stand-in backend ({@link StubServer}), at the literal URLs the quiz code
 * names: OTP log-in, the questions, each question's audio file, and the uploads of answers,
 * snapshots, video and status, which are recorded per quiz student. The result is computed from
 * the recorded answers. Seeded from stubs/server/data/quiz.json.
 */
public final class QuizEndpoints {

    private static final String PATH = "/apknew/";

    /** What each quiz student (by quiz id) has sent, in order: "status:S", "answers", "image:..", "video:..". */
    private static final Map<String, List<String>> received = new LinkedHashMap<>();

    private QuizEndpoints() {
    }

    static void register(StubServer server) {
        JsonObject seed = StubServer.seed("quiz");
        JsonArray students = seed.getAsJsonArray("students");
        JsonObject quiz = seed.getAsJsonObject("quiz");

        server.onPath(PATH + "restquiz-otp-verify-student.php", r -> {
            for (JsonElement e : students) {
                JsonObject student = e.getAsJsonObject();
                if (student.get("otp").getAsString().equals(r.get("otp").trim())) {
                    JsonObject payload = student.deepCopy();
                    payload.remove("otp");
                    return StubServer.ok("OTP verified", payload);
                }
            }
            return StubServer.fail(401, "Invalid OTP");
        });

        server.onPath(PATH + "restquiz-questions-test.php", r -> {
            if (r.get("user_id").isEmpty()) {
                return StubServer.fail(400, "user_id is required");
            }
            JsonObject copy = quiz.deepCopy();
            for (JsonElement q : copy.getAsJsonArray("questions")) {
                q.getAsJsonObject().remove("correct");
                q.getAsJsonObject().addProperty("audio_url", server.abs(q.getAsJsonObject().get("audio_url").getAsString()));
            }
            JsonObject payload = new JsonObject();
            payload.add("quiz", copy);
            return StubServer.ok("Quiz", payload);
        });

        // Each question's audio file, on this server's own address: a short silent WAV.
        for (JsonElement q : quiz.getAsJsonArray("questions")) {
            server.onPath(q.getAsJsonObject().get("audio_url").getAsString(), r -> silentWav());
        }

        server.onPath(PATH + "restquiz-student-answers.php", r -> {
            String quizStudent = quizStudent(students, r);
            if (quizStudent == null) {
                return StubServer.fail(401, "Unknown quiz student");
            }
            JsonArray answers;
            try {
                answers = JsonParser.parseString(r.get("answers")).getAsJsonArray();
            } catch (RuntimeException e) {
                return StubServer.fail(400, "answers must be a JSON array");
            }
            JsonArray questions = quiz.getAsJsonArray("questions");
            int correct = 0;
            for (JsonElement q : questions) {
                JsonObject question = q.getAsJsonObject();
                for (JsonElement a : answers) {
                    JsonObject answer = a.getAsJsonObject();
                    if (answer.get("question_id").getAsInt() == question.get("id").getAsInt()
                            && answer.get("answer_id").getAsInt() == question.get("correct").getAsInt()) {
                        correct++;
                    }
                }
            }
            record(quizStudent, "answers:" + answers);
            JsonObject payload = new JsonObject();
            payload.addProperty("quiz_student_percentage", (correct * 100 / questions.size()) + "%");
            payload.addProperty("correct_answers", correct);
            return StubServer.ok("Your answers have been submitted", payload);
        });

        server.onPath(PATH + "restquiz-answer-images.php", r -> upload(server, students, r, "documents[]", "image"));
        server.onPath(PATH + "restquiz-profile-video.php", r -> upload(server, students, r, "profile_video", "video"));

        server.onPath(PATH + "restquiz-status-update.php", r -> {
            String quizStudent = quizStudent(students, r);
            if (quizStudent == null) {
                return StubServer.fail(401, "Unknown quiz student");
            }
            record(quizStudent, "status:" + r.get("status"));
            return StubServer.ok("Status updated", new JsonObject());
        });
    }

    /** What the server has received from this quiz student so far. */
    public static synchronized List<String> received(String quizId) {
        return new ArrayList<>(received.getOrDefault(quizId, new ArrayList<>()));
    }

    private static synchronized void record(String quizId, String what) {
        received.computeIfAbsent(quizId, k -> new ArrayList<>()).add(what);
    }

    /** The quiz id of the student the request names (user_id = student, quiz_student_id = quiz), or null. */
    private static String quizStudent(JsonArray students, StubServer.Request r) {
        for (JsonElement e : students) {
            JsonObject student = e.getAsJsonObject();
            if (student.get("student_id").getAsString().equals(r.get("user_id"))
                    && student.get("quiz_id").getAsString().equals(r.get("quiz_student_id"))) {
                return student.get("quiz_id").getAsString();
            }
        }
        return null;
    }

    private static Object upload(StubServer server, JsonArray students, StubServer.Request r, String field, String kind) {
        String quizStudent = quizStudent(students, r);
        StubServer.Upload file = r.files.get(field);
        if (quizStudent == null) {
            return StubServer.fail(401, "Unknown quiz student");
        }
        if (file == null || file.data.length == 0) {
            return StubServer.fail(400, field + " is required");
        }
        String url = server.store(file);
        record(quizStudent, kind + ":" + file.fileName);
        JsonObject payload = new JsonObject();
        payload.addProperty("url", url);
        return StubServer.ok("Uploaded", payload);
    }

    private static byte[] silentWav() {
        int samples = 4000;
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        for (int i = 44; i < wav.length; i++) {
            wav[i] = (byte) 0x80;
        }
        return wav;
    }
}
