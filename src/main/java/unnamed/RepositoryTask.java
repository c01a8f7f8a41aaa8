package unnamed;

/** Kind 2: approves another app's login ticket with the stored session (refreshed if expired). */
public final class RepositoryTask implements ValueProvider {
    public final AuthRepository repository;
    public final String appId;
    public final String ticket;
    public final int kind;

    public RepositoryTask(AuthRepository repository, String appId, String ticket, int kind) {
        this.repository = repository;
        this.appId = appId;
        this.ticket = ticket;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        try {
            // refreshSession handles its own refusals; only the ticket call is handled here.
            AuthSession session = repository.activeSession();
            try {
                AuthRepository.loginWithTicket(repository, appId, ticket, session.accessToken);
            } catch (AccountApiException e) {
                repository.handleAuthError(e, session);
                throw e;
            }
            return Unit.INSTANCE;
        } catch (Exception e) {
            throw AccountTask.<RuntimeException>rethrow(e);
        }
    }
}
