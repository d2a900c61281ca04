package ai.enjoy.stubs.backend;

/**
 * Backend stand-in for FamilyApiService: the family red point shows while the user has an unread
 * family notification in the mailbox (NotificationApiStub).
 */
public class FamilyApiStub implements ApiStub {

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/family/redPoint", request -> NotificationApiStub.hasUnread(request.requireUser(), "FAMILY"));
    }
}
