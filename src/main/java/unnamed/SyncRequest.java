package unnamed;

import org.json.JSONObject;

/**
 * One settings sync request: the account it is for, the settings as they were when it was sent
 * (baseline), whether the reply replaces them from the schema defaults (useDefaults), and
 * fetchOnly, which is false only when local changes are being sent up. get() runs the request on a
 * background thread and returns the server's {values, revision}.
 */
public final class SyncRequest implements ValueProvider {
    public final AccountSettingsSync sync;
    public final String owner;
    public final JSONObject baseline;
    public final boolean useDefaults;
    public final boolean fetchOnly;

    public SyncRequest(AccountSettingsSync sync, String owner, JSONObject baseline, boolean useDefaults, boolean fetchOnly) {
        this.sync = sync;
        this.owner = owner;
        this.baseline = baseline;
        this.useDefaults = useDefaults;
        this.fetchOnly = fetchOnly;
    }

    @Override
    public final Object get() {
        try {
            StoreApiClient client = new StoreApiClient(sync.fallbackSource.activity, 1);
            if (fetchOnly) {
                return StoreApiClient.callStoreApi(client, "settings", null, "", 6);
            }
            JSONObject body = new JSONObject().put("values", baseline).put("revision", sync.syncPrefs.getLong("revision", 0L));
            return StoreApiClient.callStoreApi(client, "settings", body, "", 4);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
