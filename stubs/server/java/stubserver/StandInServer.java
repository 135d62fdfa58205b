/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that keeps
 * its state in memory, seeded from stubs/server/seed.json, and answers each endpoint the app calls
 * by computing from the request and that state, in the reply shapes the app parses.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    public static final int PORT = 8087;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static StandInServer running;

    private final HttpServer http;
    public JSONObject seed;
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    JSONArray transactions = new JSONArray();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    int nextId = 1000;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/");
    }

    /**
     * Starts the server once per class loader and gives it a fresh copy of the seed. Where another
     * loader's server already has the port, that one serves, as it is, and this returns null.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (java.net.BindException e) {
                return null;
            }
        }
        running.reset();
        return running;
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
            members.clear();
            JSONArray list = seed.getJSONArray("members");
            for (int i = 0; i < list.length(); i++) {
                JSONObject member = list.getJSONObject(i);
                members.put(member.getString("mobile"), member);
            }
            otps.clear();
            orders.clear();
            transactions = new JSONArray();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OTP last sent to a mobile, as its owner would read it in the SMS. */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** The payment gateway's word that an order was paid, as a test says it. */
    public synchronized void orderPaid(String orderId) throws JSONException {
        Payments.paid(this, orders.get(orderId));
    }

    /** The newest payment order, as the gateway's dashboard would show it. */
    public synchronized JSONObject lastOrder() {
        JSONObject last = null;
        for (JSONObject order : orders.values()) {
            last = order;
        }
        return last;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        String reply;
        String type = "application/json";
        synchronized (this) {
            try {
                if (path.startsWith("/page/") || path.equals("/gateway/pay")) {
                    type = "text/html";
                    reply = path.startsWith("/page/") ? page(path.substring(6)) : Payments.page(this, form);
                } else {
                    reply = Endpoints.answer(this, path.substring(1), form, body);
                }
            } catch (Exception e) {
                reply = reply(false, "Server error: " + e.getMessage()).toString();
            }
        }
        System.out.println("[stand-in] " + path + " " + form + " -> " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String page(String name) throws JSONException {
        JSONObject about = seed.getJSONObject("about");
        String title = name.equals("privacy") ? "Privacy Policy" : "Terms and Conditions";
        return "<html><body><h1>" + title + "</h1><p>" + about.getString("CompanyName")
                + " keeps your mobile number, location and transactions to run your account.</p>"
                + "<p>Contact: " + about.getString("Email") + "</p></body></html>";
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // Helpers the endpoints share.

    static JSONObject reply(boolean ok, String output) {
        try {
            return new JSONObject().put("Status", ok ? "True" : "False").put("OutputData", output);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String newOtp(String mobile) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        otps.put(mobile, otp);
        System.out.println("[stand-in] OTP for " + mobile + ": " + otp);
        return otp;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    JSONObject memberById(String id) throws JSONException {
        for (JSONObject member : members.values()) {
            if (member.getString("member_id").equals(id)) {
                return member;
            }
        }
        return null;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
