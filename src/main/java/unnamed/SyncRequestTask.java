package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One membership request (op 10 status or order poll, op 11 create order) on the membership
 * executor; its reply goes to the callback on the main thread.
 */
public final class SyncRequestTask implements Runnable {
    public final AuthRepository repository;
    public final int op;
    public final String payType;
    public final String orderNo;
    public final JsonCallback callback;

    public SyncRequestTask(AuthRepository repository, int op, String payType, String orderNo, JsonCallback callback) {
        this.repository = repository;
        this.op = op;
        this.payType = payType;
        this.orderNo = orderNo;
        this.callback = callback;
    }

    @Override
    public final void run() {
        JSONObject data = null;
        ApiError error = null;
        AuthSession session = null;
        // The account role of the same store: the client of the account API and this session store.
        AuthRepository account = new AuthRepository();
        account.api = new StoreApiClient((Context) repository.api, 0);
        account.store = repository.store;
        try {
            // Without the startup key the membership service is not called, as on the account screen.
            if (StringUtils.isBlank((String) ((LazyValue) repository.mainHandler).getValue())) {
                error = new ApiError("startup_key_missing", "此构建未配置统一云控，无法继续使用。");
            } else {
                session = account.activeSession();
                try {
                    data = ((StoreApiClient) account.api).callAccountApi(op, params(session));
                } catch (AccountApiException e) {
                    if (!"token_expired".equals(e.errorCode)) throw e;
                    session = account.refreshSession(session);
                    data = ((StoreApiClient) account.api).callAccountApi(op, params(session));
                }
            }
        } catch (AccountApiException e) {
            if (session != null) account.handleAuthError(e, session);
            error = new ApiError(e.errorCode, e.message);
        } catch (Exception e) {
            error = new ApiError("network_error", "无法连接会员服务");
        }
        final JSONObject result = data;
        final ApiError failure = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result, failure));
    }

    /** The access token, with the payment type and order number when they are given. */
    public final JSONObject params(AuthSession session) throws JSONException {
        JSONObject params = new JSONObject().put("access_token", session.accessToken);
        if (!StringUtils.isEmpty(payType)) params.put("pay_type", payType);
        if (!StringUtils.isEmpty(orderNo)) params.put("order_no", orderNo);
        return params;
    }
}
