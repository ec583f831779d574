package stubserver;

/** Endpoints of one area of the app, for the stand-in backend ({@link StubServer}). */
final class StudentHomeEndpoints {

    private StudentHomeEndpoints() {
    }

    static void register(StubServer server) {
    }
}
