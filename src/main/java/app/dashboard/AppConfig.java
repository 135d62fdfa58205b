/*
 * Holds the server base address and the request timeout as static values. Every server field
 * starts from SERVER, and every timeout field from REQUEST_TIMEOUT_MS.
 */
package app.dashboard;

/**
 * Server addresses and the request timeout. Every server name points at the app's server, here
 * the stand-in server of stubs/server on this machine; the timeout names hold one value.
 */
public class AppConfig {

    public static final String SERVER = "http://127.0.0.1:8087/";

    /**
     * These fields aren't final, so code that reassigns one changes only that name; the others
     * keep SERVER.
     */
    public static String baseUrl = SERVER;
    public static String BASE_URL = SERVER;
    public static String apiBaseUrl = SERVER;
    public static String API_BASE_URL = SERVER;
    public static String SERVER_URL = SERVER;
    public static String SERVER_URL_1 = SERVER;
    public static String SERVER_URL_2 = SERVER;
    public static String SERVER_URL_3 = SERVER;
    public static String SERVER_URL_4 = SERVER;
    public static String SERVER_URL_5 = SERVER;
    public static String SERVER_URL_6 = SERVER;
    public static String currentServerUrl = SERVER;

    /**
     * Page and gateway addresses are built by appending a path to SERVER when the class loads, so
     * a later change to any url field does not move them.
     */
    public static String PAYMENT_URL = SERVER + "gateway/";
    public static String PAYMENT_KEY = "gateway-key";
    public static String ifscUrl = SERVER + "ifsc/";
    public static String pageUrl = SERVER + "page/terms";
    public static String PRIVACY_POLICY_URL = SERVER + "page/privacy";
    public static String serviceKey = "";

    /**
     * Thirty seconds; StatementFragment passes requestTimeout to Volley's retry policy as its
     * per-try timeout.
     */
    public static final int REQUEST_TIMEOUT_MS = 30000;
    public static int requestTimeout = REQUEST_TIMEOUT_MS;
    public static int timeoutMs = REQUEST_TIMEOUT_MS;
    public static int TIMEOUT_MS = REQUEST_TIMEOUT_MS;
    public static int retryTimeout = REQUEST_TIMEOUT_MS;
}
