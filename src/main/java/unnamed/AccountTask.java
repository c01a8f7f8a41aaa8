package unnamed;

import org.json.JSONObject;

/**
 * Account work run by AuthRepository.runAsync. Kind 0 verifies the stored session and returns
 * Pair(user, policy), kind 1 asks the cloud control for this version's policy (ApiResponse), kind
 * 2 starts a device login (OwwDeviceCode).
 */
public final class AccountTask implements ValueProvider {
    public final AuthRepository repository;
    public final int kind;

    public AccountTask(AuthRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        try {
            StoreApiClient api = (StoreApiClient) repository.api;
            switch (kind) {
                case 0:
                    return repository.fetchAccount(repository.activeSession());
                case 1:
                    return StoreUtils.parseVersionPolicy(api.callAccountApi(0, new JSONObject()).getJSONObject("app_policy"));
                default: {
                    JSONObject json = api.callAccountApi(4, new JSONObject());
                    return new OwwDeviceCode(json.getString("ticket"), json.getString("user_code"), json.getString("verification_uri_complete"), json.optInt("expires_in", 300), json.optInt("interval", 2));
                }
            }
        } catch (Exception e) {
            throw AccountTask.<RuntimeException>rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
