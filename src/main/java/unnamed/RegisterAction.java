/*
 * Registers a new account: get() puts the six values given at construction into one JSON body,
 * sends it as account operation 2, and turns the reply into a session through the repository's
 * parseSession. Any failure is rethrown unchecked by AccountTask.rethrow.
 */
package unnamed;

import org.json.JSONObject;

/** Creates the account and stores the session the server returns. */
public final class RegisterAction implements ValueProvider {
    public final AuthRepository repository;
    public final String username;
    public final String password;
    public final String confirm;
    public final String email;
    public final String code;

    public RegisterAction(AuthRepository repository, String username, String password, String confirm, String email, String code) {
        this.repository = repository;
        this.username = username;
        this.password = password;
        this.confirm = confirm;
        this.email = email;
        this.code = code;
    }

    @Override
    public final Object get() {
        try {
            JSONObject body = new JSONObject().put("username", username).put("password", password).put("password_confirm", confirm).put("email", email).put("email_code", code);
            // Position 2 of ACCOUNT_OPS is register; parseSession gets an empty string and null
            // for its other two arguments.
            return repository.parseSession(((StoreApiClient) repository.api).callAccountApi(2, body), "", null);
        } catch (Exception e) {
            throw AccountTask.<RuntimeException>rethrow(e);
        }
    }
}
