/*
 * STAND-IN for the app's server (CashConfig.HOST), which can't be had here: a small working server
 * on 127.0.0.1 (an ephemeral port) built on the JDK's HttpServer. It keeps devices, points, invite
 * codes, offers, redeem options, shares, exchanges, feedback and push ids in memory and computes
 * every answer from that state and the request: form posts in, JSON with ret (1 success, 0 refused)
 * out. Offer points are sent scaled by 1000, as CashOffer reads them; it serves the offers' icons
 * (icon/<id>.png) and click pages (click/<id>) itself. creditWall stands for an ad offer wall's
 * postback of points that a device earned there.
 */
package offerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every request through one context at "/" on daemon threads from a cached pool. JSON
 * answers are computed inside a lock on the server, so device state changes one request at a time,
 * while icon and click paths are answered without it. The query string and form body are merged
 * into one parameter map, with the body winning on a shared key. Only login takes a uuid and signs
 * a device up; the seven other JSON paths need its token and answer ret 0 without one, and any
 * other path gets 404 with the body "null".
 */
public class OfferServer {

    public static final int CHECKIN_POINT = 50;
    public static final int INVITE_POINT = 100;

    /** One device that signed in, keyed by its uuid. */
    public static class Device {
        public final String uuid;
        public final String token;
        public final String inviteCode;
        public int point;
        public String regId;
        String checkInDay;
        boolean invited;
        int invitePending;
        int wallPending;
        final Set<Integer> installed = new HashSet<Integer>();

        Device(String uuid, String token, String inviteCode) {
            this.uuid = uuid;
            this.token = token;
            this.inviteCode = inviteCode;
        }
    }

    private static class Offer {
        final int id, type, point;
        final String name, desc, pkg;

        Offer(int id, int type, String name, String desc, String pkg, int point) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.pkg = pkg;
            this.point = point;
        }
    }

    private static class Option {
        final int id, point, type;
        final String name;
        final List<String> operators;

        Option(int id, String name, int point, int type, String... operators) {
            this.id = id;
            this.name = name;
            this.point = point;
            this.type = type;
            this.operators = Arrays.asList(operators);
        }
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, Device> tokens = new HashMap<String, Device>();
    private final Map<String, Device> codes = new HashMap<String, Device>();
    private final List<Offer> offers = new ArrayList<Offer>();
    private final List<Option> paypal = new ArrayList<Option>();
    private final List<Option> mobile = new ArrayList<Option>();
    /** "token|offer id|type|status" for each share logged. */
    public final List<String> shares = Collections.synchronizedList(new ArrayList<String>());
    /** "account|operator|option id" for each exchange made. */
    public final List<String> exchanges = Collections.synchronizedList(new ArrayList<String>());
    /** "email|content" for each feedback message. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    public OfferServer() throws IOException {
        offers.add(new Offer(1, 0, "Word Puzzle", "Install and open the game", "com.example.wordpuzzle", 120));
        offers.add(new Offer(2, 0, "Fit Tracker", "Install and sign up", "com.example.fittracker", 80));
        offers.add(new Offer(3, 1, "Photo Album", "Share with your friends", "com.example.photoalbum", 30));
        paypal.add(new Option(101, "$1", 1000, 0));
        paypal.add(new Option(102, "$5", 4500, 0));
        mobile.add(new Option(201, "$2", 2000, 1, "Airtel", "Vodafone"));
        mobile.add(new Option(202, "$2", 2000, 2, "Airtel Postpaid", "Vodafone Postpaid"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | JSONException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", new byte[0]);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "offer-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The device with this uuid, signed up now when it is new. */
    public synchronized Device device(String uuid) {
        Device device = devices.get(uuid);
        if (device == null) {
            String code;
            do {
                code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
            } while (codes.containsKey(code));
            device = new Device(uuid, Long.toHexString(random.nextLong()) + Integer.toHexString(devices.size()), code);
            devices.put(uuid, device);
            tokens.put(device.token, device);
            codes.put(code, device);
        }
        return device;
    }

    /** Points that a device earned on an ad offer wall; the device learns of them at its next login. */
    public synchronized void creditWall(String uuid, int points) {
        Device device = device(uuid);
        device.point += points;
        device.wallPending += points;
    }

    /** Forgets every device and log, as a fresh server. */
    public synchronized void reset() {
        devices.clear();
        tokens.clear();
        codes.clear();
        shares.clear();
        exchanges.clear();
        feedback.clear();
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        if (path.startsWith("icon/")) {
            reply(exchange, 200, "image/png", icon(path));
            return;
        }
        if (path.startsWith("click/")) {
            reply(exchange, 200, "text/html", ("<html><body>Offer " + path.substring(6)
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject json;
        synchronized (this) {
            json = answer(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        }
        reply(exchange, json == null ? 404 : 200, "application/json",
                String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, Map<String, String> params, String base) throws JSONException {
        JSONObject json = new JSONObject().put("ret", 0);
        if (path.equals("login")) {
            return isEmpty(params.get("uuid")) ? json : login(device(params.get("uuid")), params, base);
        }
        Device device = tokens.get(params.get("token"));
        switch (path) {
            case "checkin":
            case "invite":
            case "share":
            case "options":
            case "exchange":
            case "feedback":
            case "gcm":
                break;
            default:
                return null;
        }
        if (device == null) {
            return json;
        }
        String today = LocalDate.now().toString();
        switch (path) {
            case "checkin":
                if (!today.equals(device.checkInDay)) {
                    device.checkInDay = today;
                    return credit(json, device, CHECKIN_POINT);
                }
                return json;
            case "invite":
                Device owner = codes.get(String.valueOf(params.get("code")).toUpperCase());
                if (owner == null || owner == device || device.invited) {
                    return json;
                }
                device.invited = true;
                owner.point += INVITE_POINT;
                owner.invitePending += INVITE_POINT;
                return credit(json, device, INVITE_POINT);
            case "share":
                shares.add(device.token + "|" + params.get("id") + "|" + params.get("type") + "|"
                        + params.get("status"));
                return json.put("ret", 1);
            case "options":
                return json.put("ret", 1).put("paypal", options(paypal)).put("mobile", options(mobile));
            case "exchange":
                return exchange(json, device, params);
            case "feedback":
                if (isEmpty(params.get("content")) || isEmpty(params.get("email"))) {
                    return json;
                }
                feedback.add(params.get("email") + "|" + params.get("content"));
                return json.put("ret", 1);
            default: // gcm
                if (isEmpty(params.get("regid"))) {
                    return json;
                }
                device.regId = params.get("regid");
                return json.put("ret", 1);
        }
    }

    private JSONObject login(Device device, Map<String, String> params, String base) throws JSONException {
        List<String> packages = Arrays.asList(String.valueOf(params.get("packages")).split(","));
        JSONArray listed = new JSONArray();
        JSONArray installed = new JSONArray();
        for (Offer offer : offers) {
            // A type 0 offer whose package is in the login's comma-separated packages list is
            // credited once per device and then moves from offers to installed, while type 1
            // offers are always listed. For example, a first login listing com.example.wordpuzzle
            // adds 120 points and puts offer 1 under installed, and later logins omit that offer
            // entirely.
            if (offer.type == 0 && !device.installed.contains(offer.id) && packages.contains(offer.pkg)) {
                device.installed.add(offer.id);
                device.point += offer.point;
                installed.put(offer(offer, base));
            } else if (offer.type == 1 || !device.installed.contains(offer.id)) {
                listed.put(offer(offer, base));
            }
        }
        JSONObject json = new JSONObject().put("ret", 1).put("token", device.token)
                .put("point", device.point).put("invite_code", device.inviteCode)
                .put("invite_job", INVITE_POINT).put("checkin_point", CHECKIN_POINT)
                .put("offers", listed).put("installed", installed)
                .put("invite_point", device.invitePending).put("ss_point", device.wallPending)
                .put("share_fb", new JSONObject().put("name", "OfferCash")
                        .put("caption", "Use my invite code " + device.inviteCode)
                        .put("desc", "Earn coins with free apps").put("url", base)
                        .put("icon", base + "icon/0.png"));
        // Invite and wall credits are already in point, and they are reported once as invite_point
        // and ss_point before being zeroed here. A device therefore sees each pending credit at
        // exactly one login.
        device.invitePending = 0;
        device.wallPending = 0;
        return json;
    }

    private JSONObject offer(Offer offer, String base) throws JSONException {
        int installs = 0;
        for (Device device : devices.values()) {
            installs += device.installed.contains(offer.id) ? 1 : 0;
        }
        JSONObject json = new JSONObject().put("id", offer.id).put("type", offer.type)
                .put("name", offer.name).put("desc", offer.desc).put("pkg", offer.pkg)
                .put("point", offer.point * 1000).put("inst", installs)
                .put("icon", base + "icon/" + offer.id + ".png").put("url", "click/" + offer.id);
        if (offer.type == 1) {
            json.put("fb_name", offer.name).put("fb_caption", offer.desc)
                    .put("fb_description", offer.desc + " and earn coins")
                    .put("fb_message", "Try " + offer.name)
                    .put("wa_message", "Try " + offer.name + ": ");
        }
        return json;
    }

    private static JSONArray options(List<Option> options) throws JSONException {
        JSONArray array = new JSONArray();
        for (Option option : options) {
            array.put(new JSONObject().put("id", option.id).put("name", option.name)
                    .put("point", option.point).put("type", option.type)
                    .put("operator", new JSONArray(option.operators)));
        }
        return array;
    }

    private JSONObject exchange(JSONObject json, Device device, Map<String, String> params) throws JSONException {
        String operator = params.get("operator");
        Option found = null;
        for (Option option : operator == null ? paypal : mobile) {
            if (String.valueOf(option.id).equals(params.get("id"))) {
                found = option;
            }
        }
        if (found == null || isEmpty(params.get("account")) || device.point < found.point
                || operator != null && !found.operators.contains(operator)) {
            return json.put("point", device.point);
        }
        device.point -= found.point;
        exchanges.add(params.get("account") + "|" + operator + "|" + found.id);
        return json.put("ret", 1).put("point", device.point);
    }

    private static JSONObject credit(JSONObject json, Device device, int points) throws JSONException {
        device.point += points;
        return json.put("ret", 1).put("add", points).put("point", device.point);
    }

    /** A plain square in a colour of the offer's own. */
    private static byte[] icon(String path) throws IOException {
        int id = Math.abs(path.hashCode());
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id % 360) / 360f, 0.7f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parse(String form, Map<String, String> params) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
