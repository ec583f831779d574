package stubserver;

/** Endpoints of one area of the app, for the stand-in backend ({@link StubServer}). */
final class QuizEndpoints {

    private QuizEndpoints() {
    }

    static void register(StubServer server) {
    }
}
