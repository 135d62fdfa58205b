/*
 * Stores the signed-in member's session as strings in a private SharedPreferences file named
 * "session". Writes go through putValue and reads through getValue or getNumber, which differ only
 * in what they return for a key never set. For example, setContactPerson and setName both write
 * PERSON, and getName, getMemberName and getUserName all read it back. Instances hold no state of
 * their own, so any number of them share the same values.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The member's session, kept in SharedPreferences. Where the screens read one value under several
 * names, those names share one key, so a value set under one name is read under the others.
 */
public class SessionStore {

    /**
     * These are the key names as written to the preferences file; renaming one makes values saved
     * under the old name unreadable.
     */
    private static final String MOBILE = "mobile";
    private static final String SERVER_URL = "serverUrl";
    private static final String MEMBER_TYPE = "memberType";
    private static final String USER_PIN = "user_pin";
    private static final String UNIQUE_TOKEN = "uniqueToken";
    private static final String MEMBER_ID = "memberId";
    private static final String MEMBER_CODE = "memberCode";
    private static final String BALANCE = "balance";
    private static final String DMT_BALANCE = "dmtBalance";
    private static final String FB_TOKEN = "FbToken";
    private static final String ALERT = "alert";
    private static final String NOTICE = "notice";
    private static final String PERSON = "contactPerson";
    private static final String COMPANY = "companyName";
    private static final String DIST_NAME = "distName";
    private static final String DIST_NUMBER = "distNumber";
    private static final String EMAIL = "email";
    private static final String IMEI = "imei";

    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        // Uses the application context, so a store made in a fragment does not keep the activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public boolean hasKey(String key) {
        // Tells a key never set apart from one set to an empty string, which getValue can't do.
        return preferences.contains(key);
    }

    public void putValue(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        // Unset keys read as an empty string, never null.
        return preferences.getString(key, "");
    }

    public String getSetting(String key) {
        return getValue(key);
    }

    private String getNumber(String key) {
        // Unset amounts read as "0", so callers that parse them get zero instead of a
        // NumberFormatException.
        return preferences.getString(key, "0");
    }

    public String getMobile() { return getValue(MOBILE); }
    public String getMobileNo() { return getMobile(); }
    public String getMobileNumber() { return getMobile(); }
    public String getRetailerNo() { return getMobile(); }
    public void setMobile(String mobile) { putValue(MOBILE, mobile); }

    public String getServerUrl() { return getValue(SERVER_URL); }
    public String getBaseUrl() { return getServerUrl(); }
    public String getApiUrl() { return getServerUrl(); }
    public void setServerUrl(String url) { putValue(SERVER_URL, url); }

    public String getMemberType() { return getValue(MEMBER_TYPE); }
    public String getRole() { return getMemberType(); }
    public String getUserRole() { return getMemberType(); }
    public String getUserType() { return getMemberType(); }
    public String getType() { return getMemberType(); }
    public String getTypeTitle() { return getMemberType(); }
    public void setMemberType(String type) { putValue(MEMBER_TYPE, type); }
    /**
     * Written under its own key with no named getter; getValue("user_choose") reads it back.
     */
    public void setUserChoose(String choice) { putValue("user_choose", choice); }

    public String getUserPin() { return getValue(USER_PIN); }
    public String getAppPin() { return getUserPin(); }
    public void setUserPin(String pin) { putValue(USER_PIN, pin); }
    /**
     * Kept apart from USER_PIN, so the app PIN that ChangePinFragment checks is unaffected by
     * this.
     */
    public void setServerPin(String pin) { putValue("serverPin", pin); }

    public String getUniqueToken() { return getValue(UNIQUE_TOKEN); }
    public String getToken() { return getUniqueToken(); }
    public String getTokenNumber() { return getUniqueToken(); }
    public void setUniqueToken(String token) { putValue(UNIQUE_TOKEN, token); }

    public String getMemberId() { return getValue(MEMBER_ID); }
    public void setMemberId(String id) { putValue(MEMBER_ID, id); }
    /**
     * Reads the member code, not MEMBER_ID; setMemberCode is its setter.
     */
    public String getLoginId() { return getValue(MEMBER_CODE); }
    public void setMemberCode(String code) { putValue(MEMBER_CODE, code); }

    public String getBalance() { return getNumber(BALANCE); }
    public void setBalance(String balance) { putValue(BALANCE, balance); }
    public String getDmtBalance() { return getNumber(DMT_BALANCE); }
    public void setDmtBalance(String balance) { putValue(DMT_BALANCE, balance); }
    /**
     * Stored as text under "lockAmount"; only getValue reads it back.
     */
    public void setLockAmount(String amount) { putValue("lockAmount", amount); }

    public String getFbToken() { return getValue(FB_TOKEN); }
    public String getFcmToken() { return getFbToken(); }
    public void setFcmToken(String token) { putValue(FB_TOKEN, token); }

    public String getAlertMessage() { return getValue(ALERT); }
    public void setAlert(String alert) { putValue(ALERT, alert); }
    /**
     * Shares the alert key, so getAlertMessage returns whichever of setAlert or setWelcomeText ran
     * last.
     */
    public void setWelcomeText(String text) { setAlert(text); }
    /**
     * Reads NOTICE, the key that setNotice writes.
     */
    public String getInfoText() { return getValue(NOTICE); }
    public void setNotice(String notice) { putValue(NOTICE, notice); }

    public String getPersonName() { return getValue(PERSON); }
    public String getName() { return getPersonName(); }
    public String getMemberName() { return getPersonName(); }
    public String getUserName() { return getPersonName(); }
    public void setContactPerson(String name) { putValue(PERSON, name); }
    public void setName(String name) { setContactPerson(name); }

    public String getCompanyName() { return getValue(COMPANY); }
    public void setCompanyName(String name) { putValue(COMPANY, name); }
    public void setShopName(String name) { setCompanyName(name); }

    public String getDistributorName() { return getValue(DIST_NAME); }
    public String getDistributor() { return getDistributorName(); }
    public String getContactName() { return getDistributorName(); }
    public void setDistName(String name) { putValue(DIST_NAME, name); }
    public String getDistributorNumber() { return getValue(DIST_NUMBER); }
    public String getDistributorNo() { return getDistributorNumber(); }
    public String getContactMobile() { return getDistributorNumber(); }
    public void setDistNumber(String number) { putValue(DIST_NUMBER, number); }

    public String getEmail() { return getValue(EMAIL); }
    public void setEmailId(String email) { putValue(EMAIL, email); }
    public void setEmail(String email) { setEmailId(email); }

    public String getImei() { return getValue(IMEI); }
    /**
     * Whatever text is passed is stored under the imei key and read back by getImei.
     */
    public void setDeviceInfo(String info) { putValue(IMEI, info); }
}
