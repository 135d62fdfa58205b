/*
 * The stand-in server's endpoints (see StandInServer): each one computes its reply from the
 * request's form and the server's state.
 */
package stubserver;

import static stubserver.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Endpoints {

    static String answer(StandInServer s, String name, Map<String, String> f, String body) throws JSONException {
        switch (name) {
            case "SendOTP": return sendOtp(s, f);
            case "VerifyOTP": return verifyOtp(s, f);
            case "Login": return login(s, f);
            case "Register": return register(s, f);
            case "BalanceEnquiry": return Recharges.balanceEnquiry(s, f);
            case "MiniReport": return Recharges.miniReport(s, f);
            case "OperatorPlan": return Recharges.lookup(s, f, "plans", "Plans");
            case "RechargeOffer": return Recharges.lookup(s, f, "offers", "Offers");
            case "Recharge": return Recharges.recharge(s, f, 1);
            case "ZallaRa": return Recharges.recharge(s, f, 2);
            case "BillPayment": return Recharges.recharge(s, f, 3);
            case "HeavyRefresh": return Recharges.heavyRefresh(s, f);
            case "DthReversal": return Recharges.dthReversal(s, f);
            case "AboutUs": return array(s.seed.getJSONObject("about"));
            case "GetCheckSum": return Payments.checksum(s, f, "PAYTM");
            case "GetCheckSumPaytmQR": return Payments.checksum(s, f, "GATEWAY");
            case "GetCheckSumRazorPay": return Payments.checksum(s, f, "RAZORPAY");
            case "VerifyCheckSum":
            case "VerifyCheckSumRazorPay": return Payments.verify(s, f);
            case "UpiTransactionUpdate": return Payments.upiUpdate(s, f);
            case "PaymentCallback": return Payments.callback(s, f);
            case "PgReport": return Payments.report(s, f);
            case "gateway/create_order/": return Payments.createOrder(s, body);
            case "verify": return Transfers.payout(s, f, false);
            case "payout": return Transfers.payout(s, f, true);
            case "GetBal": return Transfers.balance(s, f);
            case "DmtSlabRate": return Transfers.slabs(s, f);
            case "DmtSender": return Transfers.sender(s, f);
            case "DmtReceipt": return Transfers.receipts(s, f);
            case "WalletTransfer": return Transfers.walletTransfer(s, f);
            case "ViewRetailer": return Retailers.list(s, f);
            case "BalanceTransfer": return Retailers.transfer(s, f);
            case "BalanceRefund": return Retailers.status(s, f);
            case "FetchRetailerProfileData": return Retailers.profile(s, f);
            case "NewRegistrationSendOTP": return Retailers.sendOtp(s, f);
            case "NewRegistrationVerifyOTP": return Retailers.verifyOtp(s, f);
            case "Statement": return Retailers.statement(s, f, false);
            case "PurchaseReport": return Retailers.statement(s, f, true);
            case "gateway/pay": return Payments.page(s, f);
            default:
                if (name.startsWith("ifsc/")) {
                    return Transfers.ifsc(s, name.substring(5));
                }
                return array(reply(false, "Unknown service " + name));
        }
    }

    static String array(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row);
        }
        return array.toString();
    }

    static boolean oldVersion(StandInServer s, Map<String, String> f) throws JSONException {
        String version = f.getOrDefault("Version", "0");
        return !version.matches("[0-9]+") || Integer.parseInt(version) < s.seed.getInt("minVersion");
    }

    static final String UPDATE = "A new version is available. Please update the app from PlayStore";

    static String sendOtp(StandInServer s, Map<String, String> f) throws JSONException {
        if (oldVersion(s, f)) {
            return array(reply(false, UPDATE));
        }
        String mobile = f.getOrDefault("MobileNo", "");
        s.newOtp(mobile);
        if (!s.members.containsKey(mobile)) {
            return array(reply(false, "member not found, OTP sent for registration"));
        }
        return array(reply(true, "OTP sent to " + mobile));
    }

    static String verifyOtp(StandInServer s, Map<String, String> f) throws JSONException {
        String mobile = f.getOrDefault("MobileNo", "");
        JSONObject member = s.members.get(mobile);
        if (!f.getOrDefault("OTP", "").equals(s.otps.get(mobile))) {
            return array(reply(false, "Wrong OTP"));
        }
        s.otps.remove(mobile);
        if (member == null) {
            return array(reply(true, "OTP verified, register " + mobile));
        }
        return array(reply(true, "OTP verified").put("member_id", member.getString("member_id"))
                .put("uniqueToken", "T" + s.newOtp("token:" + mobile)));
    }

    static String login(StandInServer s, Map<String, String> f) throws JSONException {
        if (oldVersion(s, f)) {
            return array(new JSONObject().put("OutputData", UPDATE));
        }
        JSONObject m = s.memberById(f.getOrDefault("MemberID", ""));
        if (m == null) {
            return array(new JSONObject().put("OutputData", "Session expired, please login again"));
        }
        JSONObject parent = s.memberById(m.getString("parent"));
        JSONObject about = s.seed.getJSONObject("about");
        return array(new JSONObject().put("OutputData", "success")
                .put("Notice", "Recharge and transfer 24x7. Call " + about.getString("Mobile") + " for help.")
                .put("balance", String.valueOf(m.getDouble("balance")))
                .put("Dmt_Balance", String.valueOf(m.getDouble("dmt_balance")))
                .put("Alert", "Welcome " + m.getString("name") + ", your account is " + m.getString("status"))
                .put("Mobile", m.getString("mobile"))
                .put("member_type", m.getString("type"))
                .put("company_name", m.getString("company"))
                .put("contact_person", m.getString("name"))
                .put("DistName", parent == null ? about.getString("CompanyName") : parent.getString("name"))
                .put("DistNumber", parent == null ? about.getString("Mobile") : parent.getString("mobile"))
                .put("member_code", m.getString("member_code"))
                .put("ServerPIN", m.getString("pin"))
                .put("DmtAllow", m.getBoolean("dmt_allow"))
                .put("member_id", m.getString("member_id"))
                .put("LockAmount", "0")
                .put("EmailID", m.getString("email")));
    }

    static String register(StandInServer s, Map<String, String> f) throws JSONException {
        String mobile = f.getOrDefault("Mobile", "");
        if (s.members.containsKey(mobile)) {
            return array(reply(false, "Mobile " + mobile + " is already registered"));
        }
        JSONObject m = newMember(s, mobile, "Retailer", "", f.get("Name"), f.get("ShopName"), f.get("Email"),
                f.get("Pan"), f.get("Aadhar"), f.get("Address"));
        return array(reply(true, "Registration successful. Member code " + m.getString("member_code")
                + ". Login with " + mobile + " after activation."));
    }

    static JSONObject newMember(StandInServer s, String mobile, String type, String parent, String name, String company,
                                String email, String pan, String aadhar, String address) throws JSONException {
        String id = s.newId();
        JSONObject m = new JSONObject().put("member_id", id).put("member_code", type.charAt(0) + id)
                .put("mobile", mobile).put("type", type).put("parent", parent).put("name", name)
                .put("company", company).put("email", email).put("pan", pan).put("aadhar", aadhar)
                .put("address", address).put("pin", String.format("%04d", Integer.parseInt(id) % 10000))
                .put("balance", 0).put("dmt_balance", 0).put("status", "Active").put("dmt_allow", false)
                .put("dmt_password", "1234");
        s.members.put(mobile, m);
        return m;
    }
}
