/*
 * Keeps every table in maps and lists that last for one run, with record ids from one shared
 * counter. Handlers use its lookups, scores, messages and pay orders, then its *Out methods, which
 * drop "_" keys and turn stored object keys into URLs on the request's host. A payment goes
 * through payOrder, then alipayString, then markPaid, which updates what was paid for and posts an
 * order message.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * In-memory state of the replacement backend (stands in for the app's server database). Every table
 * lives for one run only. Rows are maps keyed by the JSON names the app reads; keys starting with
 * "_" are internal and never sent.
 */
final class Store {

    /** One record; out() drops the internal "_" keys. */
    static final class Row extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        Row with(String key, Object value) {
            put(key, value);
            return this;
        }

        String s(String key) {
            Object v = get(key);
            return v == null ? "" : v.toString();
        }

        Row out() {
            Row r = new Row();
            forEach((k, v) -> {
                if (!k.startsWith("_")) {
                    r.put(k, v);
                }
            });
            return r;
        }
    }

    static final String BUCKET = "works";
    static final long GB = 1024L * 1024 * 1024;
    /** Free storage of every account; each paid unit of 100 adds 10 GB. */
    static final long FREE_SPACE = GB;
    static final long CODE_TTL_MS = 10 * 60 * 1000;
    static final int LOGIN_SCORE = 5;
    static final int PUBLISH_SCORE = 10;

    final Map<String, Row> users = new LinkedHashMap<>();
    final Map<String, Row> creations = new LinkedHashMap<>();
    final Map<String, Row> labels = new LinkedHashMap<>();
    final Map<String, Row> certs = new LinkedHashMap<>();
    final Map<String, Row> trademarks = new LinkedHashMap<>();
    final Map<String, Row> patents = new LinkedHashMap<>();
    final Map<String, Row> copyrights = new LinkedHashMap<>();
    final Map<String, Row> applicants = new LinkedHashMap<>();
    final Map<String, Row> receivers = new LinkedHashMap<>();
    final Map<String, Row> invoices = new LinkedHashMap<>();
    final Map<String, Row> feed = new LinkedHashMap<>();
    final Map<String, Row> messages = new LinkedHashMap<>();
    final Map<String, Row> payOrders = new LinkedHashMap<>();
    final List<Row> scores = new ArrayList<>();
    final List<Row> reports = new ArrayList<>();
    final List<Row> feedbacks = new ArrayList<>();
    final List<Row> statistics = new ArrayList<>();
    /** target (phone or e-mail) -> {code, issue time} */
    final Map<String, Object[]> codes = new HashMap<>();
    /** OSS stand-in: path -> bytes, path -> content type */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    /** Newest app version that the version check offers (StubServer.publishVersion). */
    long versionCode = UserApi.LATEST_VERSION_CODE;

    private final Random random = new Random();
    private final KeyPair payKey;
    private long seq;
    private long orderSeq;

    Store() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            payKey = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String newOrderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format(Locale.ROOT, "%04d", ++orderSeq);
    }

    /** The row of table with this id when it belongs to user, else null. */
    static Row own(Map<String, Row> table, String id, Row user) {
        Row r = id == null ? null : table.get(id);
        return r != null && user.s("id").equals(r.s("_uid")) ? r : null;
    }

    static List<Row> select(Map<String, Row> table, Predicate<Row> filter) {
        List<Row> list = new ArrayList<>();
        for (Row r : table.values()) {
            if (filter.test(r)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Newest first. */
    static List<Row> newest(List<Row> rows) {
        rows.sort((a, b) -> Long.compare(Long.parseLong(b.s("id")), Long.parseLong(a.s("id"))));
        return rows;
    }

    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }

    /** A work's size as the app sends it (megabytes, a decimal) in bytes. */
    static long bytes(String mb) {
        return Math.round(num(mb) * 1024 * 1024);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- users, codes, scores, messages ----

    Row userByLogin(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Row u : users.values()) {
            if (name.equals(u.s("userName")) || name.equals(u.s("mobile")) || name.equalsIgnoreCase(u.s("email"))) {
                return u;
            }
        }
        return null;
    }

    String issueCode(String target) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(target, new Object[]{code, System.currentTimeMillis()});
        System.out.println("verification code for " + target + ": " + code);
        return code;
    }

    /** Null when the code is right (it is used up then), else the reason. */
    String useCode(String target, String code) {
        Object[] c = target == null ? null : codes.get(target);
        if (c == null || code == null || !code.equals(c[0])) {
            return "验证码错误，请重新输入";
        }
        if (System.currentTimeMillis() - (Long) c[1] > CODE_TTL_MS) {
            return "验证码已过期，请重新获取";
        }
        // kept for lastCode(), but dated back so that it cannot be used twice
        c[1] = 0L;
        return null;
    }

    void award(Row user, String name, int value) {
        scores.add(new Row().with("createtime", now()).with("standardname", name)
                .with("standardvalue", String.valueOf(value)).with("_uid", user.s("id")));
    }

    int score(Row user) {
        int sum = 0;
        for (Row s : scores) {
            if (user.s("id").equals(s.s("_uid"))) {
                sum += Integer.parseInt(s.s("standardvalue"));
            }
        }
        return sum;
    }

    /** typesystem "2" order messages, "3" praise messages; state "2" is unread. */
    void notify(String uid, String typesystem, String type, String content, String businessId, String businessName,
                String manipulate) {
        String id = nextId();
        messages.put(id, new Row().with("id", id).with("userid", uid).with("time", now()).with("typesystem", typesystem)
                .with("type", type).with("content", content).with("state", "2").with("businessid", businessId)
                .with("businessname", businessName).with("manipulate", manipulate).with("_uid", uid));
    }

    long spaceUsed(String uid) {
        long used = 0;
        for (Row c : creations.values()) {
            if (uid.equals(c.s("_uid"))) {
                used += bytes(c.s("size"));
            }
        }
        return used;
    }

    // ---- output with URLs of the file store ----

    /** Display URL of an object key kept in the file store of this server; other values stay as they are. */
    static String url(String host, String key) {
        if (key == null || key.isEmpty() || key.contains("://") || key.startsWith("/")) {
            return key == null ? "" : key;
        }
        return "http://" + host + "/" + BUCKET + "/" + key;
    }

    /** The object key of a value the app sends: a bare key, oss://bucket/key or a URL of the file store. */
    static String key(String value) {
        int at = value.indexOf("/" + BUCKET + "/");
        if (value.startsWith("oss://")) {
            return value.substring(value.indexOf('/', 6) + 1);
        }
        if (value.startsWith("http") && at > 0) {
            String key = value.substring(at + BUCKET.length() + 2);
            return key.contains("?") ? key.substring(0, key.indexOf('?')) : key;
        }
        return value;
    }

    /** out with the named key fields turned into display URLs. */
    static Row urls(Row out, String host, String... keys) {
        for (String k : keys) {
            if (out.containsKey(k)) {
                out.put(k, url(host, out.s(k)));
            }
        }
        return out;
    }

    Row userOut(Row u, String host) {
        return urls(u.out(), host, "headphotoOri").with("headPhoto", url(host, u.s("headphotoOri")))
                .with("score", String.valueOf(score(u)));
    }

    Row creationOut(Row c, String host) {
        StringBuilder names = new StringBuilder();
        for (String id : c.s("folderid").split(",")) {
            Row label = labels.get(id);
            if (label != null) {
                names.append(names.length() > 0 ? "," : "").append(label.s("foldername"));
            }
        }
        boolean certified = !select(certs, r -> c.s("id").equals(r.s("creationid")) && "2".equals(r.s("state"))).isEmpty();
        return urls(c.out(), host, "location", "thumbnail").with("locationAll", url(host, c.s("location")))
                .with("foldername", names.toString())
                .with("storageCard", certified ? "已存证" : "未存证");
    }

    /** Feed item as the viewer (null = guest) sees it. */
    Row feedOut(Row item, Row viewer, String host) {
        Row owner = users.get(item.s("userid"));
        @SuppressWarnings("unchecked") List<String> praisers = (List<String>) item.get("_praisers");
        @SuppressWarnings("unchecked") List<String> collectors = (List<String>) item.get("_collectors");
        @SuppressWarnings("unchecked") List<Row> parts = (List<Row>) item.get("_content");
        String vid = viewer == null ? "" : viewer.s("id");
        List<Row> content = new ArrayList<>();
        for (Row p : parts) {
            content.add(new Row().with("url", url(host, p.s("location"))).with("thumbnail", url(host, p.s("thumbnail")))
                    .with("remark", p.s("remark")));
        }
        return item.out().with("nickname", owner == null ? "" : owner.s("nickName"))
                .with("headphoto", owner == null ? "" : url(host, owner.s("headphotoOri")))
                .with("praisecount", praisers.size()).with("praised", praisers.contains(vid) ? "1" : "0")
                .with("collectcount", collectors.size()).with("collected", collectors.contains(vid) ? "1" : "0")
                .with("content", content).with("count", content.size());
    }

    // ---- orders and payment ----

    /**
     * The unpaid pay order of this business and pay type, made when missing. trade_flag: "1" certificate,
     * "2" trademark, "3" patent, "4" copyright, "5" storage/secrecy service.
     */
    Row payOrder(Row user, String tradeFlag, String businessId, String payType, double amount, String subject) {
        for (Row o : payOrders.values()) {
            if (o.s("_uid").equals(user.s("id")) && o.s("trade_flag").equals(tradeFlag) && o.s("_bid").equals(businessId)
                    && o.s("_payType").equals(payType) && "0".equals(o.s("_paid"))) {
                return o.with("_amount", amount);
            }
        }
        String no = newOrderNo();
        Row o = new Row().with("orderNo", no).with("trade_flag", tradeFlag).with("_uid", user.s("id"))
                .with("_bid", businessId).with("_payType", payType).with("_amount", amount).with("_subject", subject)
                .with("_paid", "0");
        payOrders.put(no, o);
        return o;
    }

    /** Alipay order string (old mobile securitypay form) for the order, signed with this run's key. */
    String alipayString(Row order) {
        String content = "partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\"" + order.s("orderNo")
                + "\"&subject=\"" + order.s("_subject") + "\"&body=\"" + order.s("_subject") + "\"&total_fee=\""
                + String.format(Locale.ROOT, "%.2f", (Double) order.get("_amount"))
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        try {
            // The signing key pair is generated in the constructor on each run, so, unlike a real
            // Alipay order string, this signature matches no key registered with Alipay.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(payKey.getPrivate());
            sig.update(content.getBytes(StandardCharsets.UTF_8));
            String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), StandardCharsets.UTF_8);
            return content + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the order paid and applies it to its business. */
    void markPaid(String orderNo) {
        Row o = orderNo == null ? null : payOrders.get(orderNo);
        if (o == null) {
            throw new IllegalArgumentException("unknown order " + orderNo);
        }
        if ("1".equals(o.s("_paid"))) {
            return;
        }
        o.put("_paid", "1");
        String bid = o.s("_bid");
        switch (o.s("trade_flag")) {
            case "1":
                certs.get(bid).with("state", "2").with("ptime", now());
                break;
            case "2":
                trademarks.get(bid).with("trademarkPayState", "2").with("paystates", "2");
                break;
            case "3":
                Row p = patents.get(bid).with("paystateserve", "2");
                if (!"2".equals(o.s("_payType"))) {
                    p.put("paystateofficial", "2");
                }
                if ("2".equals(p.s("paystateofficial")) || num(p.s("moneyofficial")) <= 0) {
                    p.put("paystates", "2");
                }
                break;
            case "4":
                copyrights.get(bid).with("copyrighttrade", "2").with("paystates", "2");
                break;
            default:
                Row u = users.get(o.s("_uid"));
                if ("1".equals(bid)) {
                    u.put("_space", (Long) u.get("_space") + (long) ((Double) o.get("_amount") / 100) * 10 * GB);
                } else {
                    u.put("_secrecy", "1");
                }
        }
        notify(o.s("_uid"), "2", o.s("trade_flag"), "订单" + orderNo + "（" + o.s("_subject") + "）支付成功", bid,
                orderNo, "");
    }

    /** Row of the order lists; type "1" certificate, "2" trademark, "3" patent, "4" copyright. */
    static Row orderRow(String id, String name, String ctime, String type, String paystates, String totalMoney) {
        return new Row().with("id", id).with("name", name).with("ctime", ctime).with("type", type)
                .with("paystates", paystates).with("confstate", "2").with("totalMoney", totalMoney);
    }

    static boolean payFilter(String paystate, String paystates) {
        return !("1".equals(paystate) || "2".equals(paystate)) || paystate.equals(paystates);
    }

    static List<String> ids(String commaList) {
        List<String> list = new ArrayList<>();
        if (commaList != null) {
            for (String s : Arrays.asList(commaList.split(","))) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }
}
