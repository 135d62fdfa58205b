/*
 * The stand-in server's add-money endpoints (see StandInServer): payment orders that stay unpaid
 * until the server learns, as a gateway would tell it, that they were paid; then the chosen wallet
 * is credited once. It also stands in for the UPI gateway's create_order and payment page.
 */
package stubserver;

import static stubserver.Endpoints.array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Payments {

    static final String SERVER = "http://127.0.0.1:" + StandInServer.PORT + "/";

    static String checksum(StandInServer s, Map<String, String> f, String kind) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        String amount = f.getOrDefault("Amount", "");
        if (m == null || !amount.matches("[0-9]+") || Integer.parseInt(amount) < 10) {
            return array(StandInServer.reply(false, "Invalid amount " + amount));
        }
        String wallet = f.getOrDefault("Wallet", "Regular");
        if (wallet.equals("Money Transfer") && !m.getBoolean("dmt_allow")) {
            return array(StandInServer.reply(false, "Money Transfer wallet is not active on your account"));
        }
        String orderId = "ORD" + s.newId();
        JSONObject order = new JSONObject().put("OrderID", orderId).put("member_id", m.getString("member_id"))
                .put("Amount", amount).put("Wallet", wallet).put("RefDetails", f.getOrDefault("Remark", ""))
                .put("BankName", kind).put("Status", "Pending").put("TID", "").put("SN", s.orders.size() + 1)
                .put("Date", StandInServer.now("dd-MM-yyyy")).put("Time", StandInServer.now("HH:mm:ss"))
                .put("MobileNo", m.getString("mobile")).put("CompanyName", m.getString("company"))
                .put("PersonName", m.getString("name"));
        s.orders.put(orderId, order);
        JSONObject about = s.seed.getJSONObject("about");
        // CHECK_SUM here is only the hex of Java's hashCode of this order's JSON text, computed
        // without any key. A Paytm checksum, by contrast, is computed with the merchant's key so
        // that Paytm can check it. Likewise, RazorPayOrderID is just "order_" followed by this
        // server's own order id, whereas Razorpay issues its order ids itself when an order is
        // created through its API.
        return array(StandInServer.reply(true, "Order created").put("MID", "TALVEDOR01").put("CHANNEL_ID", "WAP")
                .put("INDUSTRY_TYPE_ID", "Retail").put("WEBSITE", "DEFAULT").put("EMAIL", m.getString("email"))
                .put("MOBILE_NO", m.getString("mobile")).put("CUST_ID", m.getString("member_id"))
                .put("ORDER_ID", orderId).put("TXN_AMOUNT", amount)
                .put("CALLBACK_URL", SERVER + "PaymentCallback").put("CHECK_SUM", Integer.toHexString(order.toString().hashCode()))
                .put("UPI_ID", "talvedor@upi").put("UPI_NAME", about.getString("CompanyName"))
                .put("ApiKey", "rzp_test_standin").put("merchantID", "rzp_test_standin").put("merchantKey", "")
                .put("RazorPayOrderID", "order_" + orderId));
    }

    /** Marks an order paid and credits its wallet, once. */
    static void paid(StandInServer s, JSONObject order) throws JSONException {
        if (order == null || order.getString("Status").equals("Completed")) {
            return;
        }
        JSONObject m = s.memberById(order.getString("member_id"));
        String purse = order.getString("Wallet").equals("Money Transfer") ? "dmt_balance" : "balance";
        m.put(purse, m.getDouble(purse) + Double.parseDouble(order.getString("Amount")));
        order.put("Status", "Completed").put("TID", "CR" + s.newId());
        Recharges.record(s, m, "Add Money " + order.getString("Wallet"), order.getString("OrderID"),
                Double.parseDouble(order.getString("Amount")), "Credit").put("kind", "credit");
    }

    static JSONObject verifyReply(JSONObject order, String txId) throws JSONException {
        boolean done = order.getString("Status").equals("Completed");
        JSONObject reply = new JSONObject().put("ResponceStatus", done ? "True" : "False")
                .put("Amount", order.getString("Amount")).put("ORDERID", order.getString("OrderID"))
                .put("TransactionID", txId)
                .put("OutputData", done ? "Successfull" : "Payment " + order.getString("Status") + " for order " + order.getString("OrderID"));
        if (done) {
            reply.put("CreditTID", order.getString("TID")).put("CreditAmount", order.getString("Amount"));
        }
        return reply;
    }

    static String verify(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.orders.get(f.getOrDefault("OrderID", ""));
        if (order == null) {
            return new JSONObject().put("ResponceStatus", "False").put("OutputData", "Order not found").toString();
        }
        return verifyReply(order, order.getString("TID")).toString();
    }

    /** The app's own report of the UPI app's answer: 1 paid, 2 pending, 0 failed. */
    static String upiUpdate(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.orders.get(f.getOrDefault("OrderID", ""));
        if (order == null) {
            return new JSONObject().put("ResponceStatus", "False").put("OutputData", "Order not found").toString();
        }
        String status = f.getOrDefault("Status", "0");
        if (status.equals("1")) {
            paid(s, order);
        } else if (!order.getString("Status").equals("Completed")) {
            order.put("Status", status.equals("2") ? "Pending" : "Failed");
        }
        JSONObject reply = verifyReply(order, f.getOrDefault("TxID", ""));
        return reply.put("ResponceStatus", "True").put("OutputData",
                order.getString("Status").equals("Completed") ? "Successfull" : order.getString("Status")).toString();
    }

    /** The gateway's post to the order's CALLBACK_URL. */
    static String callback(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.orders.get(f.getOrDefault("ORDERID", ""));
        if (order != null && f.getOrDefault("STATUS", "").equals("TXN_SUCCESS")
                && f.getOrDefault("TXNAMOUNT", "").replace(".00", "").equals(order.getString("Amount"))) {
            paid(s, order);
        }
        return "OK";
    }

    static String report(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        JSONArray rows = new JSONArray();
        for (JSONObject order : s.orders.values()) {
            if (m != null && order.getString("member_id").equals(m.getString("member_id"))) {
                rows.put(order);
            }
        }
        if (rows.length() == 0) {
            return "False or No Data";
        }
        return new JSONObject().put("Table", rows)
                .put("Table1", new JSONArray().put(new JSONObject().put("balance", String.valueOf(m.getDouble("balance"))))).toString();
    }

    /** The UPI gateway's create_order: an unpaid order and the page to pay it on. */
    static String createOrder(StandInServer s, String body) throws JSONException {
        JSONObject request = new JSONObject(body);
        JSONObject order = s.orders.get(request.optString("client_txn_id"));
        if (order == null || !request.optString("amount").equals(order.getString("Amount"))) {
            return new JSONObject().put("status", false).put("msg", "Order not found").toString();
        }
        return new JSONObject().put("status", true).put("msg", "Order Created")
                .put("data", new JSONObject().put("order_id", order.getString("OrderID"))
                        .put("payment_url", SERVER + "gateway/pay?order=" + order.getString("OrderID"))).toString();
    }

    static String page(StandInServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.orders.get(f.getOrDefault("order", ""));
        if (order == null) {
            return "<html><body><p>Order not found</p><script>Interface.errorResponse();</script></body></html>";
        }
        return "<html><body><h1>Pay Rs " + order.getString("Amount") + "</h1><p>Order " + order.getString("OrderID")
                + ": " + order.getString("Status") + "</p><button onclick=\"Interface.paymentResponse('', '"
                + order.getString("Status") + "')\">Done</button></body></html>";
    }
}
