/*
 * The stand-in server's money-transfer endpoints (see StandInServer): the IFSC lookup, account
 * verification and payouts from the DMT wallet with the slab charge, senders, receipts, slabs and
 * transfers between a member's own two wallets.
 */
package stubserver;

import static stubserver.Endpoints.array;
import static stubserver.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Transfers {

    static String ifsc(StandInServer s, String code) throws JSONException {
        JSONArray banks = s.seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("IFSC").equalsIgnoreCase(code)) {
                return new JSONObject(banks.getJSONObject(i).toString()).put("UPI", true).toString();
            }
        }
        return new JSONObject().put("UPI", false).put("IFSC", code).toString();
    }

    static double charge(StandInServer s, double amount) throws JSONException {
        JSONArray slabs = s.seed.getJSONArray("slabs");
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            if (amount >= slab.getDouble("MinAmount") && amount <= slab.getDouble("MaxAmount")) {
                return slab.getDouble("Charge");
            }
        }
        return -1;
    }

    /** Verifies the account, or with pay set pays the amount out of the DMT wallet. */
    static String payout(StandInServer s, Map<String, String> f, boolean pay) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        if (m == null || !f.getOrDefault("password", "").equals(m.getString("dmt_password"))) {
            return array(reply(false, "Wrong DMT password"));
        }
        boolean upi = f.getOrDefault("mode", "").contains("UPI");
        String account = f.getOrDefault("account", "");
        String key = upi ? account : f.getOrDefault("ifsc", "").toUpperCase() + "/" + account;
        JSONObject accounts = s.seed.getJSONObject("accounts");
        if (!accounts.has(key)) {
            return array(reply(false, "Account " + account + " not found"));
        }
        String name = accounts.getString(key);
        if (!pay) {
            return array(reply(true, "Account " + account + " verified: " + name));
        }
        String amountText = f.getOrDefault("ammount", "");
        double amount = amountText.matches("[0-9]+") ? Double.parseDouble(amountText) : 0;
        double charge = charge(s, amount);
        if (charge < 0) {
            return array(reply(false, "Amount " + amountText + " is outside the DMT slabs"));
        }
        if (m.getDouble("dmt_balance") < amount + charge) {
            return array(reply(false, "DMT balance " + m.getDouble("dmt_balance") + " is not enough"));
        }
        m.put("dmt_balance", m.getDouble("dmt_balance") - amount - charge);
        JSONObject t = Recharges.record(s, m, "DMT", account, amount, "Success");
        t.put("kind", "dmt").put("Beneficiary", name).put("Account", account).put("Amount", amountText)
                .put("Charge", String.valueOf(charge)).put("balance_after", m.getDouble("dmt_balance"));
        return array(reply(true, "Transfer Success Rs " + amountText + " to " + name + " A/c " + account
                + ", charge " + charge + ", TID " + t.getInt("TID")));
    }

    static String balance(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        if (m == null) {
            return array(reply(false, "Member not found"));
        }
        return array(reply(true, "Balance").put("balance", String.valueOf(m.getDouble("balance")))
                .put("Dmt_Balance", String.valueOf(m.getDouble("dmt_balance"))));
    }

    static String slabs(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        JSONArray slabs = s.seed.getJSONArray("slabs");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            rows.put(new JSONObject().put("SN", i + 1).put("MinAmount", slab.getString("MinAmount"))
                    .put("MaxAmount", slab.getString("MaxAmount")).put("Charge", slab.getString("Charge")));
        }
        JSONObject reply = new JSONObject().put("Table", rows);
        if (m != null) {
            reply.put("Table1", new JSONArray().put(new JSONObject().put("balance", String.valueOf(m.getDouble("balance")))));
        }
        return reply.toString();
    }

    static String sender(StandInServer s, Map<String, String> f) throws JSONException {
        String mobile = f.getOrDefault("SenderMobile", "");
        JSONObject senders = s.seed.getJSONObject("senders");
        if (!senders.has(mobile)) {
            return array(reply(false, "Sender " + mobile + " is not registered for DMT"));
        }
        return array(reply(true, "Sender: " + senders.getString(mobile) + " (" + mobile + ")")
                .put("SenderName", senders.getString(mobile)));
    }

    static String receipts(StandInServer s, Map<String, String> f) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = s.transactions.length() - 1; i >= 0; i--) {
            JSONObject t = s.transactions.getJSONObject(i);
            if (t.optString("kind").equals("dmt") && t.getString("member_id").equals(f.getOrDefault("MemberID", ""))) {
                rows.put(t);
            }
        }
        return new JSONObject().put("Table", rows).toString();
    }

    static String walletTransfer(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        String amountText = f.getOrDefault("Amount", "");
        boolean fromRegular = f.getOrDefault("From", "").equals("Regular");
        String from = fromRegular ? "balance" : "dmt_balance";
        String to = fromRegular ? "dmt_balance" : "balance";
        if (m == null || !amountText.matches("[0-9]+") || Double.parseDouble(amountText) <= 0) {
            return array(reply(false, "Invalid amount " + amountText));
        }
        double amount = Double.parseDouble(amountText);
        if (m.getDouble(from) < amount) {
            return array(reply(false, "Only " + m.getDouble(from) + " in the wallet"));
        }
        m.put(from, m.getDouble(from) - amount).put(to, m.getDouble(to) + amount);
        Recharges.record(s, m, "Wallet Transfer", fromRegular ? "Regular to DMT" : "DMT to Regular", amount, "Success").put("kind", "wallet");
        return array(reply(true, "Moved Rs " + amountText + (fromRegular ? " to Money Transfer" : " to Regular"))
                .put("balance", String.valueOf(m.getDouble("balance")))
                .put("Dmt_Balance", String.valueOf(m.getDouble("dmt_balance"))));
    }
}
