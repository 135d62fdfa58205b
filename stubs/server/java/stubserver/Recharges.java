/*
 * The stand-in server's recharge endpoints (see StandInServer): operators and balances, plans and
 * offers, mobile, DTH and bill recharges that check the operator and the balance, the mini report.
 */
package stubserver;

import static stubserver.Endpoints.array;
import static stubserver.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Recharges {

    static JSONObject balances(JSONObject m) throws JSONException {
        return new JSONObject().put("balance", String.valueOf(m.getDouble("balance")))
                .put("Dmt_Balance", String.valueOf(m.getDouble("dmt_balance")));
    }

    static String balanceEnquiry(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        if (m == null) {
            return array(reply(false, "Member not found"));
        }
        return new JSONObject().put("Table", s.seed.getJSONArray("operators"))
                .put("Table1", new JSONArray().put(balances(m))).toString();
    }

    static JSONObject operator(StandInServer s, String keyword) throws JSONException {
        JSONArray operators = s.seed.getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            if (operators.getJSONObject(i).getString("keyword").equals(keyword)) {
                return operators.getJSONObject(i);
            }
        }
        return null;
    }

    static String lookup(StandInServer s, Map<String, String> f, String table, String title) throws JSONException {
        String keyword = f.getOrDefault("Keyword", "");
        JSONObject texts = s.seed.getJSONObject(table);
        if (!texts.has(keyword)) {
            return array(reply(false, title + " not available for " + keyword));
        }
        String number = f.getOrDefault("CustomerMobile", "");
        return array(reply(true, texts.getString(keyword) + (number.isEmpty() ? "" : " (for " + number + ")")));
    }

    /** Mobile (type 1), DTH (2) and bill (3) recharges: checks, debits and records them. */
    static String recharge(StandInServer s, Map<String, String> f, int type) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        String keyword = f.getOrDefault("Keyword", "");
        if (m == null) {
            return array(reply(false, "Member not found"));
        }
        if (type == 1 && keyword.equals("RESET")) {
            return Retailers.resetPin(s, m, f);
        }
        JSONObject op = operator(s, keyword);
        String number = f.getOrDefault("CustomerMobile", "");
        String amountText = f.getOrDefault("Amount", "");
        if (op == null || op.getInt("keyword_type") != type) {
            return array(reply(false, "Unknown operator " + keyword));
        }
        if (op.getInt("status") != 1) {
            return array(reply(false, op.getString("description") + " is down, please try later"));
        }
        if (!amountText.matches("[0-9]+")) {
            return array(reply(false, "Invalid amount " + amountText));
        }
        int amount = Integer.parseInt(amountText);
        if (amount < op.getInt("min_amt") || amount > op.getInt("max_amt")) {
            return array(reply(false, "Amount must be between " + op.getInt("min_amt") + " and " + op.getInt("max_amt")));
        }
        if (!number.matches("[0-9]+") || number.length() < op.getInt("id_len") || number.length() > op.getInt("id_len2")) {
            return array(reply(false, "Invalid number " + number + " for " + op.getString("description")));
        }
        if (m.getDouble("balance") < amount) {
            return array(reply(false, "Insufficient balance " + m.getDouble("balance")));
        }
        m.put("balance", m.getDouble("balance") - amount);
        JSONObject t = record(s, m, op.getString("description"), number, amount, "Success");
        return array(reply(true, "Recharge Success " + op.getString("description") + " " + number + " Rs " + amount
                + " Txn " + t.getInt("TID") + " Balance " + m.getDouble("balance")));
    }

    static JSONObject record(StandInServer s, JSONObject m, String operator, String number, double amount, String status) throws JSONException {
        int tid = Integer.parseInt(s.newId());
        JSONObject t = new JSONObject().put("SN", s.transactions.length() + 1).put("TID", tid)
                .put("member_id", m.getString("member_id")).put("Date", StandInServer.now("dd-MM-yyyy HH:mm:ss"))
                .put("Operator", operator).put("Subscriber", number).put("op_tid", "OP" + tid).put("Status", status)
                .put("resp_msg", status + " " + operator).put("Channel", "App").put("recharge_amount", String.valueOf(amount))
                .put("balance_after", m.getDouble("balance")).put("kind", "recharge");
        s.transactions.put(t);
        return t;
    }

    static String miniReport(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        JSONArray rows = new JSONArray();
        for (int i = s.transactions.length() - 1; m != null && i >= 0; i--) {
            JSONObject t = s.transactions.getJSONObject(i);
            if (t.getString("member_id").equals(m.getString("member_id"))) {
                rows.put(t);
            }
        }
        if (rows.length() == 0) {
            return "False or No Data";
        }
        return new JSONObject().put("Table", rows).put("Table1", new JSONArray().put(balances(m))).toString();
    }

    static String heavyRefresh(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject op = operator(s, f.getOrDefault("Keyword", ""));
        String number = f.getOrDefault("CustomerMobile", "");
        if (op == null || op.getInt("keyword_type") != 2) {
            return array(reply(false, "Heavy refresh is only for DTH operators"));
        }
        String last = "no recharge found";
        for (int i = 0; i < s.transactions.length(); i++) {
            JSONObject t = s.transactions.getJSONObject(i);
            if (t.getString("Subscriber").equals(number)) {
                last = "last recharge Rs " + t.getString("recharge_amount") + " on " + t.getString("Date");
            }
        }
        return array(reply(true, "Heavy refresh sent to " + op.getString("description") + " for " + number + ", " + last));
    }

    static String dthReversal(StandInServer s, Map<String, String> f) throws JSONException {
        String tid = f.getOrDefault("TransactionID", "");
        for (int i = 0; i < s.transactions.length(); i++) {
            JSONObject t = s.transactions.getJSONObject(i);
            if (String.valueOf(t.getInt("TID")).equals(tid) && t.getString("member_id").equals(f.getOrDefault("MemberID", ""))) {
                if (!t.getString("Status").equals("Success")) {
                    return array(reply(false, "Transaction " + tid + " is " + t.getString("Status")));
                }
                t.put("Status", "Reversal Requested");
                return array(reply(true, "Reversal requested for " + t.getString("Operator") + " " + t.getString("Subscriber")
                        + " Rs " + t.getString("recharge_amount") + ": " + f.getOrDefault("Remark", "")));
            }
        }
        return array(reply(false, "Transaction " + tid + " not found"));
    }
}
