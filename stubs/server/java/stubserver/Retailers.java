/*
 * The stand-in server's distributor endpoints (see StandInServer): a distributor's retailers, their
 * PINs, status and balance transfers, and new retailers registered by email OTP.
 */
package stubserver;

import static stubserver.Endpoints.array;
import static stubserver.StandInServer.reply;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Retailers {

    /** The distributor's own retailer with that mobile, or null. */
    static JSONObject retailerOf(StandInServer s, JSONObject distributor, String mobile) throws JSONException {
        JSONObject r = s.members.get(mobile);
        return r != null && r.getString("parent").equals(distributor.getString("member_id")) ? r : null;
    }

    static String resetPin(StandInServer s, JSONObject distributor, Map<String, String> f) throws JSONException {
        JSONObject r = retailerOf(s, distributor, f.getOrDefault("CustomerMobile", ""));
        if (r == null) {
            return array(reply(false, "Retailer not found"));
        }
        String pin = s.newOtp(r.getString("mobile")).substring(2);
        r.put("pin", pin);
        return array(reply(true, "New PIN sent to " + r.getString("mobile") + " for " + r.getString("name")));
    }
}
