package stubserver;

/** Endpoints of one area of the app, for the stand-in backend ({@link StubServer}). */
final class StudentEventsEndpoints {

    private StudentEventsEndpoints() {
    }

    static void register(StubServer server) {
    }
}
