package stubserver;

/** Endpoints of one area of the app, for the stand-in backend ({@link StubServer}). */
final class OrganisationMeetingsEndpoints {

    private OrganisationMeetingsEndpoints() {
    }

    static void register(StubServer server) {
    }
}
