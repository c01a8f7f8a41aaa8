/*
 * Callback that receives a JSON object together with an ApiError value.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonCallback {
    void onResponse(JSONObject jSONObject, ApiError apiError);
}
