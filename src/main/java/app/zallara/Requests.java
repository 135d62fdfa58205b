/*
 * Posts a form to the session's base URL plus an endpoint name and hands the response body to a
 * Reply. It writes the member's uniqueToken and MemberID into the caller's own map, so the caller
 * sees those keys afterwards. A JSONException thrown by the Reply and any network error both end
 * as a short toast.
 */
package app.zallara;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONException;

import app.dashboard.AppConfig;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

/** The form POST the screens of this package send, with the member's token and id. */
public class Requests {

    /**
     * Lets callbacks parse JSON without their own try block; post catches the exception and toasts
     * its message.
     */
    public interface Reply {
        void handle(String response) throws JSONException;
    }

    public static void post(Context context, String endpoint, Map<String, String> params, Reply reply) {
        SessionStore session = new SessionStore(context);
        params.put("uniqueToken", session.getUniqueToken());
        params.put("MemberID", session.getMemberId());
        StringRequest request = new StringRequest(Request.Method.POST, session.getBaseUrl() + endpoint, response -> {
            try {
                reply.handle(response);
            } catch (JSONException e) {
                Toast.makeText(context, "Fail " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(context, ValidationUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Zero retries, so each request is sent once and fails after AppConfig.requestTimeout
        // without being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        // Each call builds a new request queue from the context it was given.
        Volley.newRequestQueue(context).add(request);
    }
}
