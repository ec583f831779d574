package stubserver;

/** Endpoints of one area of the app, for the stand-in backend ({@link StubServer}). */
final class OrganisationHomeEndpoints {

    private OrganisationHomeEndpoints() {
    }

    static void register(StubServer server) {
    }
}
