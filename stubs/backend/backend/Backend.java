// Stand-in for the backend of app.mirolix.stop, for local runs and tests: an in-memory JDK HTTP server. Not the real server.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves GET http://127.0.0.1:PORT/stop/app/ENDPOINT?query for every endpoint of ref/api.md and
 * GET /stop/img/*.png (one generated placeholder). Every JSON reply is HTTP 200 with string scalars.
 * What a real server would send by SMS (OTPs, passwords) is printed on stdout.
 */
public class Backend implements HttpHandler {

    /** Merchant key for the stand-in checksum; it exists only here. */
    private static final String CHECKSUM_KEY = "stop-stand-in-merchant-key-5f1c9a";
    private static final String AWAITING = "Awaiting Payment", PENDING = "Pending", CANCEL = "Cancel", FAILED = "Payment Failed";
    private static final long REF_PERCENT = 5;

    // ---------------------------------------------------------------- model
    static class City { String id, name; }
    static class Soc { String id, name, cityId; }
    static class Cat { String id, name; }
    static class Sub { String id, name, catId; }
    static class Prod { String id, catId, subId, name, unitId, unitName, desc; long sale, disc; }
    static class User {
        String id, name = "", email = "", mobile = "", password, cityId = "0", socId = "0", floor = "", address = "",
               otp, refCode = "", referredBy = "", version = "";
        boolean verified; long redeemed;
    }
    static class Line { Prod p; int qty; long price; }
    static class Order {
        String id, userId, socId, date, coupon = "", method, status, checksum = "", reasonId = "", stars = "", comment = "",
               txnId = "", txnStatus = "", txnDate = "";
        long total, discount, fin; List<Line> lines = new ArrayList<Line>();
    }
    static class Coupon { String id, code, desc; long percent, flat, min; }
    static class RefPoint { String id, userId, orderId; long amount; }
    static class Banner { String url, search; Banner(String u, String s) { url = u; search = s; } }
    static class Fail extends Exception { Fail(String m) { super(m); } }

    private final Object lock = new Object();
    private final SecureRandom rnd = new SecureRandom();
    private String base;
    private byte[] png;
    private final List<City> cities = new ArrayList<City>();
    private final List<Soc> socs = new ArrayList<Soc>();
    private final List<Cat> cats = new ArrayList<Cat>();
    private final List<Sub> subs = new ArrayList<Sub>();
    private final List<Prod> prods = new ArrayList<Prod>();
    private final List<User> users = new ArrayList<User>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final List<RefPoint> refPoints = new ArrayList<RefPoint>();
    private final Map<String, Map<String, Integer>> carts = new HashMap<String, Map<String, Integer>>();
    private final List<String[]> reasons = new ArrayList<String[]>(), faqs = new ArrayList<String[]>();
    private final String[] contact = {"Stop Grocery Support", "support@stop.example", "+91 11111 22222", "12 Market Road, Jaipur 302001"};
    private int nextUser = 2, nextOrder = 1001, nextRef = 1;

    // ---------------------------------------------------------------- start
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Backend b = new Backend();
        b.base = "http://127.0.0.1:" + hs.getAddress().getPort() + "/stop/img/";
        b.png = placeholderPng();
        b.seed();
        hs.createContext("/", b);
        hs.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; }));
        hs.start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + hs.getAddress().getPort());
        return hs;
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0x4C, 0xAF, 0x50));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private void seed() {
        String[][] cityRows = {{"1", "Jaipur"}, {"2", "Pune"}, {"3", "Indore"}};
        for (String[] r : cityRows) { City c = new City(); c.id = r[0]; c.name = r[1]; cities.add(c); }
        String[][] socRows = {{"1", "Green Park Residency", "1"}, {"2", "Lake View Towers", "1"}, {"3", "Palm Grove Society", "2"},
                              {"4", "Sunrise Apartments", "2"}, {"5", "Royal Enclave", "3"}};
        for (String[] r : socRows) { Soc s = new Soc(); s.id = r[0]; s.name = r[1]; s.cityId = r[2]; socs.add(s); }
        String[][] catRows = {{"1", "Fruits & Vegetables"}, {"2", "Dairy & Bakery"}, {"3", "Staples & Beverages"}};
        for (String[] r : catRows) { Cat c = new Cat(); c.id = r[0]; c.name = r[1]; cats.add(c); }
        String[][] subRows = {{"11", "Fresh Fruits", "1"}, {"12", "Fresh Vegetables", "1"}, {"21", "Milk & Curd", "2"},
                              {"22", "Bread & Eggs", "2"}, {"31", "Rice & Atta", "3"}, {"32", "Beverages", "3"}};
        for (String[] r : subRows) { Sub s = new Sub(); s.id = r[0]; s.name = r[1]; s.catId = r[2]; subs.add(s); }
        // subcategory, product id, name, unit, sale price, discount price ("0" = none)
        String[][] prodRows = {
            {"11", "101", "Apple", "1 kg", "120.00", "99.00"}, {"11", "102", "Banana", "1 dozen", "50.00", "0"},
            {"11", "103", "Pineapple", "1 pc", "80.00", "0"},
            {"12", "104", "Tomato", "1 kg", "40.00", "0"}, {"12", "105", "Potato", "1 kg", "30.00", "25.00"},
            {"12", "106", "Onion", "1 kg", "35.00", "0"},
            {"21", "107", "Toned Milk", "500 ml", "27.00", "0"}, {"21", "108", "Fresh Curd", "400 g", "45.00", "40.00"},
            {"21", "109", "Paneer", "200 g", "90.00", "0"},
            {"22", "110", "Brown Bread", "400 g", "45.00", "0"}, {"22", "111", "White Eggs", "6 pcs", "42.00", "0"},
            {"22", "112", "Apple Muffin", "2 pcs", "60.00", "55.00"},
            {"31", "113", "Basmati Rice", "1 kg", "140.00", "125.00"}, {"31", "114", "Whole Wheat Atta", "5 kg", "240.00", "0"},
            {"31", "115", "Toor Dal", "1 kg", "150.00", "0"},
            {"32", "116", "Apple Juice", "1 l", "110.00", "95.00"}, {"32", "117", "Green Tea", "25 bags", "160.00", "0"},
            {"32", "118", "Instant Coffee", "100 g", "210.00", "189.00"}};
        Map<String, String> units = new LinkedHashMap<String, String>();
        for (String[] r : prodRows) {
            Prod p = new Prod();
            p.subId = r[0]; p.id = r[1]; p.name = r[2]; p.unitName = r[3]; p.sale = cents(r[4]); p.disc = cents(r[5]);
            p.catId = sub(p.subId).catId;
            if (!units.containsKey(p.unitName)) units.put(p.unitName, String.valueOf(units.size() + 1));
            p.unitId = units.get(p.unitName);
            p.desc = p.name + " (" + p.unitName + "), picked fresh and delivered to your door.";
            prods.add(p);
        }
        Coupon c1 = new Coupon(); c1.id = "1"; c1.code = "SAVE10"; c1.percent = 10; c1.desc = "10% off on any order"; coupons.add(c1);
        Coupon c2 = new Coupon(); c2.id = "2"; c2.code = "FLAT50"; c2.flat = 5000; c2.min = 20000;
        c2.desc = "Flat Rs 50 off on orders of Rs 200 or more"; coupons.add(c2);
        reasons.add(new String[]{"1", "Ordered by mistake"}); reasons.add(new String[]{"2", "Delivery is too late"});
        reasons.add(new String[]{"3", "Found a better price elsewhere"}); reasons.add(new String[]{"4", "Changed my mind"});
        faqs.add(new String[]{"How do I place an order?", "Add products to your cart, open the cart and tap Order."});
        faqs.add(new String[]{"Which payment modes are accepted?", "Cash on delivery and online payment."});
        faqs.add(new String[]{"Can I cancel an order?", "Yes, while it is Pending: open My Orders and tap Cancel."});
        faqs.add(new String[]{"How does referral work?", "Share your code; you earn " + REF_PERCENT + "% of every order your friends place."});
        User g = new User();
        g.id = "1"; g.name = "Guest"; g.email = "guest@stop.example"; g.mobile = "1111111111"; g.password = "1111111111";
        g.cityId = "1"; g.socId = "1"; g.floor = "A-101"; g.address = "Green Park Residency, Jaipur"; g.verified = true; g.refCode = "GUEST1";
        users.add(g);
    }

    // ---------------------------------------------------------------- HTTP
    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/stop/img/") && path.length() > 10) {
                send(ex, 200, "image/png", png);
            } else if (path.startsWith("/stop/app/")) {
                String ep = path.substring("/stop/app/".length());
                Req r = new Req(ex.getRequestURI().getRawQuery());
                Map<String, Object> res;
                synchronized (lock) {
                    try {
                        res = route(ep, r);
                    } catch (Fail f) {
                        res = o("status", "generateChecksum".equals(ep) ? "fail" : "unsuccess", "msg", f.getMessage());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        res = o("status", "generateChecksum".equals(ep) ? "fail" : "unsuccess", "msg", "Server error: " + e);
                    }
                }
                if (res == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else {
                    StringBuilder sb = new StringBuilder();
                    json(sb, res);
                    send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) { OutputStream os = ex.getResponseBody(); os.write(body); os.close(); }
    }

    /** The raw query: split on '&' and the first '='; values percent-decoded on demand ('+' stays '+'). */
    static class Req {
        final Map<String, String> raw = new HashMap<String, String>();
        Req(String q) {
            if (q == null) return;
            for (String part : q.split("&")) {
                if (part.isEmpty()) continue;
                int i = part.indexOf('=');
                String k = dec(i < 0 ? part : part.substring(0, i), false), v = i < 0 ? "" : part.substring(i + 1);
                while (k.startsWith("?")) k = k.substring(1);
                if (!raw.containsKey(k)) raw.put(k, v);
            }
        }
        /** Decoded, trimmed value; missing, empty or the literal "null" give null. */
        String s(String k) { return norm(dec(raw.get(k), false)); }
        /** Same, for a form-encoded value ('+' is a space). */
        String form(String k) { return norm(dec(raw.get(k), true)); }
        static String norm(String v) {
            if (v == null) return null;
            v = v.trim();
            return v.isEmpty() || v.equals("null") ? null : v;
        }
        static String dec(String s, boolean plusIsSpace) {
            if (s == null) return null;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                    b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                    i += 2;
                } else if (c == '+' && plusIsSpace) {
                    b.write(' ');
                } else {
                    byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                    if (Character.isHighSurrogate(c) && i + 1 < s.length()) { u = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8); i++; }
                    b.write(u, 0, u.length);
                }
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
        static int hex(char c) { return Character.digit(c, 16); }
    }

    // ---------------------------------------------------------------- JSON
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes maps, lists and strings; any other scalar is written as its text, so every scalar is a JSON string. */
    static void json(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object x : (List<?>) v) { if (!first) sb.append(','); first = false; json(sb, x); }
            sb.append(']');
        } else {
            String s = v == null ? "" : String.valueOf(v);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- helpers
    static long cents(String s) {
        if (s == null) return -1;
        try { return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact(); }
        catch (RuntimeException e) { return -1; }
    }
    static String money(long c) { return (c < 0 ? "-" : "") + Math.abs(c) / 100 + "." + String.format(Locale.ROOT, "%02d", Math.abs(c) % 100); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()); }
    static Map<String, Object> ok(String msg) { return o("status", "success", "msg", msg); }

    private String digits(int n) { StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(rnd.nextInt(10)); return b.toString(); }
    private void sms(String mobile, String text) { System.out.println("SMS to " + mobile + ": " + text); System.out.flush(); }
    private String newOtp() { return String.valueOf(1000 + rnd.nextInt(9000)); }

    private String newRefCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
            if (byRef(b.toString()) == null) return b.toString();
        }
    }

    private City city(String id) { for (City c : cities) if (c.id.equals(id)) return c; return null; }
    private Soc soc(String id) { for (Soc s : socs) if (s.id.equals(id)) return s; return null; }
    private Cat cat(String id) { for (Cat c : cats) if (c.id.equals(id)) return c; return null; }
    private Sub sub(String id) { for (Sub s : subs) if (s.id.equals(id)) return s; return null; }
    private Prod prod(String id) { for (Prod p : prods) if (p.id.equals(id)) return p; return null; }
    private User user(String id) { for (User u : users) if (u.id.equals(id)) return u; return null; }
    private User byMobile(String m) { for (User u : users) if (m != null && u.mobile.equals(m)) return u; return null; }
    private User byRef(String code) { for (User u : users) if (code != null && u.verified && u.refCode.equalsIgnoreCase(code)) return u; return null; }
    private Order order(String id) { for (Order x : orders) if (x.id.equals(id)) return x; return null; }
    private String img(String name) { return base + name + ".png"; }
    private boolean isGuest(User u) { return u.mobile.equals("1111111111"); }

    private User needUser(Req r) throws Fail {
        User u = user(r.s("user_id"));
        if (u == null || !u.verified) throw new Fail("Please log in first");
        return u;
    }
    /** The society of the request, else the user's own one. */
    private String needSoc(Req r, User u) throws Fail {
        String s = r.s("society_id");
        if (s == null && u != null) s = u.socId;
        if (soc(s) == null) throw new Fail("Please choose your society first");
        return s;
    }
    private String addr(User u) { return u.address.isEmpty() ? "" : u.floor.isEmpty() ? u.address : u.floor + ", " + u.address; }

    private Map<String, Integer> cart(String uid, String sid) {
        String k = uid + "/" + sid;
        Map<String, Integer> c = carts.get(k);
        if (c == null) { c = new LinkedHashMap<String, Integer>(); carts.put(k, c); }
        return c;
    }
    private String count(User u, String sid) { return u == null || sid == null ? "0" : String.valueOf(cart(u.id, sid).size()); }
    /** Cart count for catalogue calls, which may come without a user. */
    private String countFor(Req r) {
        User u = user(r.s("user_id"));
        if (u == null) return "0";
        String s = r.s("society_id");
        return count(u, s != null ? s : u.socId);
    }
    static long price(Prod p) { return p.disc > 0 ? p.disc : p.sale; }
    private long cartTotal(Map<String, Integer> c) {
        long t = 0;
        for (Map.Entry<String, Integer> e : c.entrySet()) t += price(prod(e.getKey())) * e.getValue();
        return t;
    }

    private List<Object> banners(List<Banner> bs) {
        List<Object> l = new ArrayList<Object>();
        for (Banner b : bs) l.add(o("banner_url", b.url, "search", b.search));
        return l;
    }
    /** Three home banners per society; the first opens a search. */
    private List<Object> homeBanners(String sid) {
        List<Banner> b = new ArrayList<Banner>();
        b.add(new Banner(img("home_s" + sid + "_1"), "apple"));
        b.add(new Banner(img("home_s" + sid + "_2"), ""));
        b.add(new Banner(img("home_s" + sid + "_3"), ""));
        return banners(b);
    }
    private List<Object> otherBanners() {
        String[] kw = {"rice", "", "juice", "", ""};
        List<Banner> b = new ArrayList<Banner>();
        for (int i = 0; i < kw.length; i++) b.add(new Banner(img("other_" + (i + 1)), kw[i]));
        return banners(b);
    }
    /** Two list banners per subcategory: one searching its first product, one plain. */
    private List<Object> listBanners(Sub s) {
        List<Banner> b = new ArrayList<Banner>();
        for (Prod p : prods) if (p.subId.equals(s.id)) { b.add(new Banner(img("list_" + s.id + "_1"), p.name.toLowerCase(Locale.ROOT))); break; }
        b.add(new Banner(img("list_" + s.id + "_2"), ""));
        return banners(b);
    }

    /** A product as in product_lists/search_lists/offer_lists/product_detail ("0" = no discount). */
    private Map<String, Object> prodJson(Prod p, boolean detail) {
        Map<String, Object> m = o("category_id", p.catId, "category_name", cat(p.catId).name, "subcategory_id", p.subId,
                "product_id", p.id, "product_name", p.name, "product_url", img("product_" + p.id), "unit_id", p.unitId,
                "unit_name", p.unitName, "sale_price", money(p.sale), "discount_price", p.disc > 0 ? money(p.disc) : "0");
        if (detail) m.put("product_desc", p.desc);
        return m;
    }
    /** A cart or order line ("0.00" = no discount; final_amount = line total). */
    private Map<String, Object> lineJson(Prod p, int qty, long unitPrice) {
        Map<String, Object> m = prodJson(p, false);
        m.put("discount_price", p.disc > 0 ? money(p.disc) : "0.00");
        m.put("qty", String.valueOf(qty));
        m.put("final_amount", money(unitPrice * qty));
        return m;
    }

    /** Discount of a coupon code on this cart total for this user; Fail with the reason when it does not apply. */
    private long discount(User u, String code, long total) throws Fail {
        if (code == null) throw new Fail("Please enter a coupon code");
        if (total <= 0) throw new Fail("Your cart is empty");
        if (code.equalsIgnoreCase("RDM" + u.refCode) && !u.refCode.isEmpty()) {
            long bal = refBalance(u);
            if (bal <= 0) throw new Fail("You have no referral balance to redeem");
            return Math.min(bal, total);
        }
        for (Coupon c : coupons) {
            if (!c.code.equalsIgnoreCase(code)) continue;
            if (total < c.min) throw new Fail("Coupon " + c.code + " needs a cart total of at least " + money(c.min));
            long d = c.flat > 0 ? c.flat : (total * c.percent + 50) / 100;
            return Math.min(d, total);
        }
        throw new Fail("Invalid coupon code");
    }
    private String couponId(User u, String code) {
        for (Coupon c : coupons) if (c.code.equalsIgnoreCase(code)) return c.id;
        return "R" + u.id;
    }
    private long refEarned(User u) { long t = 0; for (RefPoint p : refPoints) if (p.userId.equals(u.id)) t += p.amount; return t; }
    private long refBalance(User u) { return Math.max(0, refEarned(u) - u.redeemed); }

    // ---------------------------------------------------------------- orders
    /** Makes an order from the cart; totals and coupon are recomputed here, the client's are not used. */
    private Order newOrder(User u, String sid, String code, String method, String status) throws Fail {
        Map<String, Integer> c = cart(u.id, sid);
        if (c.isEmpty()) throw new Fail("Your cart is empty");
        if (u.address.isEmpty()) throw new Fail("Please add your address before order.");
        Order o = new Order();
        o.total = cartTotal(c);
        if (code != null && !code.equals("0")) {
            try { o.discount = discount(u, code, o.total); o.coupon = code.toUpperCase(Locale.ROOT); }
            catch (Fail ignored) { o.discount = 0; } // a stale or rejected code: the order goes without it
        }
        o.fin = o.total - o.discount;
        o.id = String.valueOf(nextOrder++); o.userId = u.id; o.socId = sid; o.date = now(); o.method = method; o.status = status;
        for (Map.Entry<String, Integer> e : c.entrySet()) {
            Line l = new Line(); l.p = prod(e.getKey()); l.qty = e.getValue(); l.price = price(l.p); o.lines.add(l);
        }
        orders.add(o);
        return o;
    }
    /** The order is placed: cart emptied, referral balance used, the referrer credited. */
    private void placed(Order o) {
        User u = user(o.userId);
        o.status = PENDING;
        cart(u.id, o.socId).clear();
        if (!o.coupon.isEmpty() && o.coupon.equalsIgnoreCase("RDM" + u.refCode)) u.redeemed += o.discount;
        User ref = byRef(u.referredBy);
        if (ref != null && ref != u) {
            RefPoint p = new RefPoint();
            p.id = String.valueOf(nextRef++); p.userId = ref.id; p.orderId = o.id; p.amount = o.fin * REF_PERCENT / 100;
            refPoints.add(p);
        }
    }
    private static String statusCode(String s) {
        return AWAITING.equals(s) ? "0" : PENDING.equals(s) ? "1" : CANCEL.equals(s) ? "2" : "3";
    }
    private static String hmac(String data) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(CHECKSUM_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder b = new StringBuilder();
            for (byte x : m.doFinal(data.getBytes(StandardCharsets.UTF_8))) b.append(String.format(Locale.ROOT, "%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- endpoints
    private Map<String, Object> route(String ep, Req r) throws Fail {
        switch (ep) {
            case "guest_login": case "login__php": return login(r);
            case "get_city": return getCity();
            case "SignUp": return signUp(r);
            case "resend_otp": return resendOtp(r);
            case "check_opt": return checkOtp(r);
            case "forget_password": return forgetPassword(r);
            case "get_society": return getSociety(r);
            case "update_society": return updateSociety(r);
            case "get_home_banners": return getHomeBanners(r);
            case "update_address": return updateAddress(r);
            case "get_cat_lists": return getCatLists(r);
            case "get_product_lists": return getProductLists(r);
            case "product_detail": return productDetail(r);
            case "search": return search(r);
            case "add_cart": return addCart(r);
            case "update_cart": return updateCart(r);
            case "get_mycart": return getMyCart(r);
            case "get_coupons": return getCoupons(r);
            case "apply_coupon": return applyCoupon(r);
            case "add_address": return addAddress(r);
            case "place_order": return placeOrder(r);
            case "generateChecksum": return generateChecksum(r);
            case "order_confirm": return orderConfirm(r);
            case "get_myorders": return getMyOrders(r);
            case "get_reason_php": return getReasons();
            case "order_cancel": return orderCancel(r);
            case "reorder_php": return reorder(r);
            case "order_feedback_php": return feedback(r);
            case "get_offers": return getOffers(r);
            case "faq": return faq();
            case "contact_us": return contactUs();
            case "my_profile": return myProfile(r);
            case "change_password": return changePassword(r);
            case "my_ref_php": return myRef(r);
            default: return null;
        }
    }

    private Map<String, Object> login(Req r) throws Fail {
        User u = byMobile(r.s("mobile"));
        String pw = r.s("password");
        if (u == null || !u.verified || u.password == null || !u.password.equals(pw)) throw new Fail("Invalid mobile or password");
        if (r.s("version") != null) u.version = r.s("version");
        Soc s = soc(u.socId);
        if (s == null && !isGuest(u)) return o("status", "success", "msg", "Society Missing", "user_id", u.id);
        if (s == null) { u.socId = socs.get(0).id; s = socs.get(0); }
        return o("status", "success", "msg", "Welcome " + u.name, "society_id", s.id, "user_id", u.id, "address", addr(u),
                "cart_count", count(u, s.id), "society_name", s.name, "banner_list", homeBanners(s.id));
    }

    private Map<String, Object> getCity() {
        List<Object> l = new ArrayList<Object>();
        for (City c : cities) l.add(o("city_id", c.id, "city_name", c.name));
        return o("status", "success", "msg", "Cities", "city_list", l);
    }

    private Map<String, Object> signUp(Req r) throws Fail {
        String email = r.s("email"), mobile = r.s("mobile"), name = r.s("name"), ref = r.s("ref_code"), cityId = r.s("city_id");
        if (mobile == null || !mobile.matches("\\d{10,15}")) throw new Fail("Please enter a valid mobile number");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address");
        if (name == null) throw new Fail("Please enter your name");
        if (cityId != null && city(cityId) == null) throw new Fail("Unknown city");
        User u = byMobile(mobile);
        if (u != null && u.verified) throw new Fail("This mobile number is already registered. Please log in.");
        if (u == null) { u = new User(); u.id = String.valueOf(nextUser++); u.mobile = mobile; users.add(u); }
        u.email = email; u.name = name; u.cityId = cityId == null ? "0" : cityId; u.referredBy = ref == null ? "" : ref;
        u.otp = newOtp();
        sms(mobile, "OTP " + u.otp);
        return o("status", "success", "msg", "An OTP has been sent to " + mobile, "otp", u.otp);
    }

    private Map<String, Object> resendOtp(Req r) throws Fail {
        User u = byMobile(r.s("mobile"));
        if (u == null) throw new Fail("Mobile number not registered");
        if (u.verified) throw new Fail("Mobile number already verified. Please log in.");
        u.otp = newOtp();
        sms(u.mobile, "OTP " + u.otp);
        return o("status", "success", "msg", "A new OTP has been sent to " + u.mobile, "otp", u.otp);
    }

    private Map<String, Object> checkOtp(Req r) throws Fail {
        User u = byMobile(r.s("mobile"));
        String otp = r.s("otp");
        if (u == null) throw new Fail("Mobile number not registered");
        if (u.verified) throw new Fail("Mobile number already verified. Please log in.");
        if (otp == null || u.otp == null || !u.otp.equals(otp)) throw new Fail("Invalid OTP");
        u.verified = true; u.otp = null; u.password = digits(6); u.refCode = newRefCode();
        sms(u.mobile, "password " + u.password);
        return o("status", "success", "user_id", u.id, "msg", "Mobile verified. Your password is " + u.password + " (also sent by SMS)",
                "mobile", u.mobile, "ref_code", u.refCode);
    }

    private Map<String, Object> forgetPassword(Req r) throws Fail {
        User u = byMobile(r.s("mobile_no"));
        if (u == null || !u.verified) throw new Fail("Mobile number not registered");
        if (isGuest(u)) throw new Fail("The guest account's password cannot be changed");
        u.password = digits(6);
        sms(u.mobile, "password " + u.password);
        return ok("Your new password is " + u.password + ". It has also been sent by SMS to " + u.mobile + ".");
    }

    private Map<String, Object> getSociety(Req r) {
        User u = user(r.s("user_id"));
        List<Object> all = new ArrayList<Object>(), mine = new ArrayList<Object>();
        for (Soc s : socs) {
            Map<String, Object> m = o("society_id", s.id, "society_name", s.name, "city_id", s.cityId);
            all.add(m);
            if (u != null && s.cityId.equals(u.cityId)) mine.add(m);
        }
        return o("status", "success", "msg", "Societies", "society_list", mine.isEmpty() ? all : mine);
    }

    private Map<String, Object> updateSociety(Req r) throws Fail {
        User u = needUser(r);
        Soc s = soc(r.s("society_id"));
        if (s == null) throw new Fail("Unknown society");
        u.socId = s.id;
        return o("status", "success", "msg", "Society updated", "society_id", s.id, "society_name", s.name);
    }

    private Map<String, Object> getHomeBanners(Req r) throws Fail {
        Soc s = soc(r.s("society_id"));
        if (s == null) throw new Fail("Unknown society");
        return o("status", "success", "msg", "Banners", "banner_list", homeBanners(s.id));
    }

    private Map<String, Object> updateAddress(Req r) throws Fail {
        User u = needUser(r);
        String floor = r.s("floor_no"), address = r.s("address");
        if (floor == null || address == null) throw new Fail("Please enter your flat/floor and address");
        u.floor = floor; u.address = address;
        return o("status", "success", "msg", "Address saved", "society_id", soc(u.socId) == null ? "0" : u.socId);
    }

    private Map<String, Object> getCatLists(Req r) {
        User u = user(r.s("user_id"));
        if (u != null && r.s("version") != null) u.version = r.s("version");
        String sid = r.s("society_id");
        if (soc(sid) == null) sid = u != null && soc(u.socId) != null ? u.socId : socs.get(0).id;
        List<Object> cl = new ArrayList<Object>(), sl = new ArrayList<Object>();
        for (Cat c : cats) cl.add(o("category_id", c.id, "category_name", c.name));
        for (Sub s : subs) sl.add(o("subcategory_id", s.id, "subcategory_name", s.name, "subcategory_url", img("sub_" + s.id), "category_id", s.catId));
        return o("status", "success", "msg", "Categories", "cart_count", countFor(r), "category_lists", cl, "subcategory_list", sl,
                "banner_lists", homeBanners(sid), "other_banner_lists", otherBanners());
    }

    private Map<String, Object> getProductLists(Req r) throws Fail {
        Sub s = sub(r.s("subcategory_id"));
        if (s == null) throw new Fail("No products found");
        List<Object> l = new ArrayList<Object>();
        for (Prod p : prods) if (p.subId.equals(s.id)) l.add(prodJson(p, false));
        return o("status", "success", "msg", "Products", "cart_count", countFor(r), "product_lists", l, "banner_list", listBanners(s));
    }

    private Map<String, Object> productDetail(Req r) throws Fail {
        Prod p = prod(r.s("product_id"));
        if (p == null) throw new Fail("Product not found");
        return o("status", "success", "msg", "Product", "cart_count", countFor(r), "product_detail", prodJson(p, true));
    }

    private Map<String, Object> search(Req r) {
        String key = r.s("search");
        List<Object> l = new ArrayList<Object>();
        if (key != null) {
            String k = key.toLowerCase(Locale.ROOT);
            for (Prod p : prods) if (p.name.toLowerCase(Locale.ROOT).contains(k)) l.add(prodJson(p, false));
        }
        return o("status", "success", "msg", l.isEmpty() ? "No products found" : l.size() + " products found",
                "cart_count", countFor(r), "search_lists", l);
    }

    /** The qty parameter, from min to 999. */
    private static int qty(Req r, int min) throws Fail {
        int q;
        try { q = Integer.parseInt(r.s("qty")); } catch (RuntimeException e) { q = -1; }
        if (q < min || q > 999) throw new Fail("Invalid quantity");
        return q;
    }

    private Map<String, Object> addCart(Req r) throws Fail {
        User u = needUser(r);
        String sid = needSoc(r, u);
        Prod p = prod(r.s("product_id"));
        if (p == null) throw new Fail("Product not found");
        int q = qty(r, 1);
        Map<String, Integer> c = cart(u.id, sid);
        Integer had = c.get(p.id);
        c.put(p.id, Math.min(999, (had == null ? 0 : had) + q));
        return o("status", "success", "msg", p.name + " added to cart", "cart_count", count(u, sid));
    }

    private Map<String, Object> updateCart(Req r) throws Fail {
        User u = needUser(r);
        String sid = needSoc(r, u);
        Prod p = prod(r.s("product_id"));
        if (p == null) throw new Fail("Product not found");
        int q = qty(r, 0);
        Map<String, Integer> c = cart(u.id, sid);
        if (q == 0) c.remove(p.id); else c.put(p.id, q);
        return o("status", "success", "msg", q == 0 ? p.name + " removed from cart" : "Cart updated", "cart_count", count(u, sid),
                "total_amount", money(price(p) * q), "qty", String.valueOf(q), "cart_total", money(cartTotal(c)));
    }

    private Map<String, Object> getMyCart(Req r) throws Fail {
        User u = needUser(r);
        String sid = needSoc(r, u);
        Map<String, Integer> c = cart(u.id, sid);
        if (c.isEmpty()) return o("status", "unsuccess", "msg", "Your cart is empty", "cart_count", "0");
        List<Object> l = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : c.entrySet()) { Prod p = prod(e.getKey()); l.add(lineJson(p, e.getValue(), price(p))); }
        return o("status", "success", "msg", "Cart", "cart_count", count(u, sid), "cart_total", money(cartTotal(c)), "cart_lists", l);
    }

    private Map<String, Object> getCoupons(Req r) throws Fail {
        User u = needUser(r);
        List<Object> l = new ArrayList<Object>();
        for (Coupon c : coupons) l.add(o("coupon_id", c.id, "coupon_code", c.code, "coupon_desc", c.desc));
        long bal = refBalance(u);
        if (bal > 0) l.add(o("coupon_id", "R" + u.id, "coupon_code", "RDM" + u.refCode, "coupon_desc", "Redeem your referral balance of " + money(bal)));
        return o("status", "success", "msg", "Coupons", "coupon_lists", l);
    }

    private Map<String, Object> applyCoupon(Req r) throws Fail {
        User u = needUser(r);
        String sid = needSoc(r, u);
        String code = r.s("coupon_code");
        long total = cartTotal(cart(u.id, sid));
        long d = discount(u, code, total);
        String up = code.toUpperCase(Locale.ROOT);
        return o("status", "success", "msg", "Coupon " + up + " applied",
                "coupon_detail", o("coupon_id", couponId(u, code), "coupon_code", up, "cart_total", money(total),
                        "discount", money(d), "final_amount", money(total - d)));
    }

    private Map<String, Object> addAddress(Req r) throws Fail {
        User u = needUser(r);
        String a = r.s("address");
        if (a == null) throw new Fail("Please enter your address");
        u.address = a; u.floor = "";
        String sid = r.s("society_id") != null ? r.s("society_id") : u.socId;
        return o("status", "success", "msg", "Address updated", "address", addr(u), "cart_count", count(u, sid));
    }

    private Map<String, Object> placeOrder(Req r) throws Fail {
        User u = needUser(r);
        Order o = newOrder(u, needSoc(r, u), r.s("coupon_code"), "cod", PENDING);
        placed(o);
        return o("status", "success", "order_detail", o("order_id", o.id, "order_date", o.date, "final_amount", money(o.fin),
                        "cart_total", money(o.total), "discount", money(o.discount), "order_status", statusCode(o.status)),
                "msg", "Order placed successfully", "cart_count", "0");
    }

    private Map<String, Object> generateChecksum(Req r) throws Fail {
        User u = needUser(r);
        Order o = newOrder(u, needSoc(r, u), r.s("coupon_code"), "PAYTM", AWAITING);
        if (o.fin <= 0) { orders.remove(o); throw new Fail("Nothing to pay online; please choose cash on delivery"); }
        o.checksum = hmac(o.id + "|" + money(o.fin));
        return o("status", "success", "msg", "Checksum generated", "CHECKSUMHASH", o.checksum, "ORDER_ID", o.id,
                "payt_STATUS", "1", "order_detail", o("order_id", o.id, "order_date", o.date, "final_amount", money(o.fin),
                        "order_status", AWAITING));
    }

    private Map<String, Object> orderConfirm(Req r) throws Fail {
        Order o = order(r.s("ORDERID"));
        if (o == null || !"PAYTM".equals(o.method)) throw new Fail("Unknown order");
        if (!AWAITING.equals(o.status)) throw new Fail("This order has already been processed (" + o.status + ")");
        String sts = r.s("STATUS"), sum = r.s("CHECKSUMHASH");
        o.txnId = r.s("TXNID") == null ? "" : r.s("TXNID");
        o.txnStatus = sts == null ? "" : sts;
        o.txnDate = r.s("TXNDATE") == null ? "" : r.s("TXNDATE");
        boolean sumOk = sum != null && MessageDigest.isEqual(o.checksum.getBytes(StandardCharsets.UTF_8),
                sum.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        boolean amountOk = cents(r.s("TXNAMOUNT")) == o.fin;
        if (!"TXN_SUCCESS".equals(sts) || !sumOk || !amountOk) {
            o.status = FAILED;
            String why = !"TXN_SUCCESS".equals(sts) ? "Payment failed" : !sumOk ? "Payment failed: checksum mismatch" : "Payment failed: amount mismatch";
            return o("status", "unsuccess", "msg", why, "order_id", o.id);
        }
        placed(o);
        return o("status", "success", "msg", "Payment received, order placed", "order_id", o.id, "cart_count", "0");
    }

    private Map<String, Object> getMyOrders(Req r) throws Fail {
        User u = needUser(r);
        List<Object> l = new ArrayList<Object>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.userId.equals(u.id) || AWAITING.equals(o.status)) continue;
            List<Object> lines = new ArrayList<Object>();
            for (Line x : o.lines) lines.add(lineJson(x.p, x.qty, x.price));
            l.add(o("order_detail", o("order_id", o.id, "order_date", o.date, "final_amount", money(o.fin), "order_status",
                    statusCode(o.status), "order_status_name", o.status, "cart_total", money(o.total), "discount", money(o.discount),
                    "coupon_code", o.coupon, "payment_method", o.method, "star_count", o.stars, "feedback_comment", o.comment),
                    "product_detail", lines));
        }
        if (l.isEmpty()) return o("status", "unsuccess", "msg", "No orders yet", "order_history", l);
        return o("status", "success", "msg", "Orders", "order_history", l);
    }

    private Map<String, Object> getReasons() {
        List<Object> l = new ArrayList<Object>();
        for (String[] x : reasons) l.add(o("c_reason_id", x[0], "name", x[1]));
        return o("status", "success", "msg", "Reasons", "cancel_reason_list", l);
    }

    private Order userOrder(Req r, User u) throws Fail {
        Order o = order(r.s("order_id"));
        if (o == null || !o.userId.equals(u.id)) throw new Fail("Order not found");
        return o;
    }

    private Map<String, Object> orderCancel(Req r) throws Fail {
        User u = needUser(r);
        Order o = userOrder(r, u);
        if (!PENDING.equals(o.status)) throw new Fail("Only a pending order can be cancelled");
        String reason = r.s("c_reason_id");
        o.reasonId = reason == null ? "" : reason;
        o.status = CANCEL;
        refPoints.removeIf(p -> p.orderId.equals(o.id)); // no referral credit for a cancelled order
        if (!o.coupon.isEmpty() && o.coupon.equalsIgnoreCase("RDM" + u.refCode)) u.redeemed = Math.max(0, u.redeemed - o.discount);
        return o("status", "success", "msg", "Order " + o.id + " cancelled", "order_id", o.id, "order_status_name", o.status);
    }

    private Map<String, Object> reorder(Req r) throws Fail {
        User u = needUser(r);
        Order o = userOrder(r, u);
        String sid = needSoc(r, u);
        Map<String, Integer> c = cart(u.id, sid);
        for (Line x : o.lines) { Integer had = c.get(x.p.id); c.put(x.p.id, Math.min(999, (had == null ? 0 : had) + x.qty)); }
        return o("status", "success", "msg", "Items of order " + o.id + " added to your cart", "cart_count", count(u, sid));
    }

    private Map<String, Object> feedback(Req r) throws Fail {
        User u = needUser(r);
        Order o = userOrder(r, u);
        float stars;
        try { stars = Float.parseFloat(r.s("star_count")); } catch (RuntimeException e) { stars = 0; }
        if (!(stars >= 1 && stars <= 5)) throw new Fail("Please give a rating from 1 to 5 stars");
        String c = r.s("feedback_comment");
        o.stars = String.valueOf(stars); o.comment = c == null ? "" : c;
        return ok("Thank you for your feedback");
    }

    private Map<String, Object> getOffers(Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Prod p : prods) if (p.disc > 0) l.add(prodJson(p, false));
        if (l.isEmpty()) return o("status", "unsuccess", "msg", "No offers right now");
        return o("status", "success", "msg", "Offers", "cart_count", countFor(r), "offer_lists", l);
    }

    private Map<String, Object> faq() {
        List<Object> l = new ArrayList<Object>();
        for (String[] x : faqs) l.add(o("question", x[0], "answer", x[1]));
        return o("status", "success", "msg", "FAQ", "faq_details", l);
    }

    private Map<String, Object> contactUs() {
        return o("status", "success", "msg", "Contact", "contact_detail",
                o("field_1", contact[0], "field_2", contact[1], "field_3", contact[2], "field_4", contact[3]));
    }

    private Map<String, Object> myProfile(Req r) throws Fail {
        User u = needUser(r);
        Soc s = soc(u.socId);
        City c = city(u.cityId);
        return o("status", "success", "msg", "Profile", "user_details", o("user_name", u.name, "email_id", u.email,
                "society_name", s == null ? "" : s.name, "mobile", u.mobile, "address", addr(u), "city_name", c == null ? "" : c.name));
    }

    private Map<String, Object> changePassword(Req r) throws Fail {
        User u = needUser(r);
        String p = r.form("new_password");
        if (p == null || p.length() < 4) throw new Fail("The new password must have at least 4 characters");
        if (isGuest(u)) throw new Fail("The guest account's password cannot be changed");
        u.password = p;
        return ok("Password changed");
    }

    private Map<String, Object> myRef(Req r) throws Fail {
        User u = needUser(r);
        long bal = refBalance(u);
        List<Object> l = new ArrayList<Object>();
        for (int i = refPoints.size() - 1; i >= 0; i--) {
            RefPoint p = refPoints.get(i);
            if (p.userId.equals(u.id)) l.add(o("ref_point_id", p.id, "ref_type", "Referral order", "ref_pecentage",
                    String.valueOf(REF_PERCENT), "order_id", p.orderId, "ref_amount", money(p.amount)));
        }
        return o("status", "success", "msg", "Referrals", "user_details", o("ref_code", u.refCode, "redeem_coupon", "RDM" + u.refCode,
                "refer_desc", "Invite friends with your code " + u.refCode + ": you earn " + REF_PERCENT + "% of every order they place.",
                "my_ref_amount", money(bal),
                "redeem_desc", bal > 0 ? "Apply coupon RDM" + u.refCode + " in your cart to use your balance of " + money(bal) + "."
                        : "Your referral balance is 0.00; it grows when your friends order."), "ref_desc", l);
    }
}
