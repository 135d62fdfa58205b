/*
 * The stand-in server's distributor endpoints (see StandInServer): a distributor's retailers, their
 * PINs, status and balance transfers, retailers registered or updated by email OTP, statements.
 */
package stubserver;

import static stubserver.Endpoints.array;
import static stubserver.StandInServer.reply;

import org.json.JSONArray;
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

    static String list(StandInServer s, Map<String, String> f) throws JSONException {
        String search = f.getOrDefault("SearchString", "");
        JSONArray rows = new JSONArray();
        for (JSONObject r : s.members.values()) {
            if (r.getString("parent").equals(f.getOrDefault("ParentID", "")) && r.getString("mobile").contains(search)) {
                rows.put(new JSONObject().put("SN", rows.length() + 1).put("Name", r.getString("name"))
                        .put("CompanyName", r.getString("company")).put("member_id", r.getString("member_id"))
                        .put("MobileNo", r.getString("mobile")).put("Type", r.getString("type"))
                        .put("Status", r.getString("status")).put("balance", r.getDouble("balance"))
                        .put("balance2", r.getDouble("dmt_balance")).put("member_code", r.getString("member_code"))
                        .put("allow_wallet2", r.getBoolean("dmt_allow")));
            }
        }
        JSONObject reply = new JSONObject().put("Table", rows);
        JSONObject parent = s.memberById(f.getOrDefault("ParentID", ""));
        if (parent != null) {
            reply.put("Table1", new JSONArray().put(new JSONObject().put("balance", String.valueOf(parent.getDouble("balance")))))
                    .put("Dmt_Balance", String.valueOf(parent.getDouble("dmt_balance")));
        }
        return reply.toString();
    }

    /** TRA moves regular balance, TRA2 the DMT wallet, from the distributor to its retailer. */
    static String transfer(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject d = s.memberById(f.getOrDefault("MemberID", ""));
        JSONObject r = d == null ? null : retailerOf(s, d, f.getOrDefault("mobile", ""));
        if (r == null) {
            return array(reply(false, "Retailer " + f.getOrDefault("mobile", "") + " not found"));
        }
        String purse = f.getOrDefault("Keyword", "").equals("TRA2") ? "dmt_balance" : "balance";
        String amountText = f.getOrDefault("Amount", "");
        double amount = amountText.matches("[0-9]+") ? Double.parseDouble(amountText) : 0;
        if (amount <= 0 || d.getDouble(purse) < amount) {
            return array(reply(false, "Cannot transfer " + amountText + " from a balance of " + d.getDouble(purse)));
        }
        d.put(purse, d.getDouble(purse) - amount);
        r.put(purse, r.getDouble(purse) + amount);
        Recharges.record(s, d, "Transfer to " + r.getString("name"), r.getString("mobile"), amount, "Debit").put("kind", "debit");
        Recharges.record(s, r, "Received from " + d.getString("name"), d.getString("mobile"), amount, "Credit").put("kind", "credit");
        return array(reply(true, "Transferred Rs " + amountText + " to " + r.getString("name") + " (" + r.getString("mobile") + ")"));
    }

    static String status(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject d = s.memberById(f.getOrDefault("MemberID", ""));
        JSONObject r = d == null ? null : retailerOf(s, d, f.getOrDefault("mobile", ""));
        if (r == null) {
            return array(new JSONObject().put("OutputData", "Retailer not found"));
        }
        r.put("status", f.getOrDefault("Keyword", "").equals("ACTIVE") ? "Active" : "In-Active");
        return array(new JSONObject().put("OutputData", r.getString("name") + " is now " + r.getString("status")));
    }

    /** The member's own record, or its distributor's view of one of its retailers. */
    static JSONObject ownOrRetailer(StandInServer s, Map<String, String> f, String mobile) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        if (m != null && m.getString("mobile").equals(mobile)) {
            return m;
        }
        return m == null ? null : retailerOf(s, m, mobile);
    }

    static String profile(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject r = ownOrRetailer(s, f, f.getOrDefault("MobileNumber", ""));
        if (r == null) {
            return array(reply(false, "Retailer not found"));
        }
        return array(reply(true, "Profile").put("Pan", r.getString("pan")).put("Aadhar", r.getString("aadhar"))
                .put("Email", r.getString("email")).put("Name", r.getString("name"))
                .put("Counter", r.getString("company")).put("Address", r.getString("address")));
    }

    static String sendOtp(StandInServer s, Map<String, String> f) throws JSONException {
        if (Endpoints.oldVersion(s, f)) {
            return array(reply(false, Endpoints.UPDATE));
        }
        String mobile = f.getOrDefault("MobileNo", "");
        boolean update = f.getOrDefault("Keyword", "").equals("UPDATERETAILER");
        if (update ? ownOrRetailer(s, f, mobile) == null : s.members.containsKey(mobile)) {
            return array(reply(false, update ? "Retailer " + mobile + " not found" : "Mobile " + mobile + " is already registered"));
        }
        s.newOtp(f.getOrDefault("EmailID", ""));
        return array(reply(true, "OTP sent to " + f.getOrDefault("EmailID", "")));
    }

    static String verifyOtp(StandInServer s, Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("EmailID", "");
        if (!f.getOrDefault("OTP", "").equals(s.otps.get(email))) {
            return array(reply(false, "Wrong OTP"));
        }
        s.otps.remove(email);
        String mobile = f.getOrDefault("MobileNumber", "");
        JSONObject r = f.getOrDefault("Keyword", "").equals("UPDATERETAILER") ? ownOrRetailer(s, f, mobile)
                : Endpoints.newMember(s, mobile, "Retailer", f.getOrDefault("MemberID", ""), "", "", "", "", "", "");
        r.put("name", f.get("Name")).put("company", f.get("Shop")).put("email", email).put("pan", f.get("PAN"))
                .put("aadhar", f.get("Aadhar")).put("address", f.get("Address"));
        return array(reply(true, "Retailer " + r.getString("name") + " (" + mobile + ") saved, member code " + r.getString("member_code")));
    }

    /** Mode 0 the recharges and transfers, mode 1 every balance change; purchases the credits. */
    static String statement(StandInServer s, Map<String, String> f, boolean purchases) throws JSONException {
        JSONObject whose = s.memberById(f.getOrDefault("MemberID", ""));
        if (whose == null) {
            return "False or No Data";
        }
        String from = ymd(f.getOrDefault("FromDate", "")), to = ymd(f.getOrDefault("ToDate", ""));
        JSONArray rows = new JSONArray();
        for (int i = s.transactions.length() - 1; i >= 0; i--) {
            JSONObject t = s.transactions.getJSONObject(i);
            String kind = t.getString("kind"), day = ymd(t.getString("Date").substring(0, 10));
            boolean wanted = purchases ? kind.equals("credit")
                    : f.getOrDefault("Mode", "0").equals("1") || kind.equals("recharge") || kind.equals("dmt");
            if (t.getString("member_id").equals(whose.getString("member_id")) && wanted
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                rows.put(t);
            }
        }
        return new JSONObject().put("Table", rows).toString();
    }

    /** dd-MM-yyyy as yyyyMMdd, so that dates compare as text. */
    static String ymd(String date) {
        return date.matches("\\d{2}-\\d{2}-\\d{4}") ? date.substring(6) + date.substring(3, 5) + date.substring(0, 2) : "";
    }
}
