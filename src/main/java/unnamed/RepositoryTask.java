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
        AuthSession session = ((SessionStore) repository.store).currentSession();
        try {
            if (session == null) {
                throw new ApiException2("login_required", "请先登录统一账号", false, null, null, 48);
            }
            if (session.accessExpiresAt <= System.currentTimeMillis() / 1000) {
                session = repository.refreshSession(session);
            }
            AuthRepository.loginWithTicket(repository, appId, ticket, session.accessToken);
            return Unit.INSTANCE;
        } catch (ApiException2 e) {
            repository.handleAuthError(e, session);
            throw ErrorHandler.<RuntimeException>rethrow(e);
        } catch (Exception e) {
            throw ErrorHandler.<RuntimeException>rethrow(e);
        }
    }
}
