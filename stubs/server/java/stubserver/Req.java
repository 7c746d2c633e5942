package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store.Row;

/**
 * One API call of the replacement backend: its form fields, the Host it came to and the user of its
 * "userId" header; plus the envelope builders {"status","msg","data",...} the app's handlers parse.
 */
final class Req {
    /** Answers an API path. */
    interface Handler {
        Row handle(Req r);
    }

    static final int OK = 1;
    static final int FAIL = 0;
    static final int NO_LOGIN = 1007;
    static final int NO_DATA = 1010;
    static final int CODE_EXPIRED = 1031;

    final Map<String, String> params;
    final String host;
    /** Logged-in user or null. */
    final Row user;

    Req(Map<String, String> params, String host, Row user) {
        this.params = params;
        this.host = host;
        this.user = user;
    }

    /** The field, or null when it was not sent. */
    String p(String key) {
        return params.get(key);
    }

    /** The field, or "" when it was not sent. */
    String s(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    boolean has(String key) {
        return params.containsKey(key);
    }

    int page() {
        return Math.max(1, (int) Store.num(s("page")));
    }

    int size() {
        int size = (int) Store.num(s("size"));
        return size > 0 ? size : 10;
    }

    String base() {
        return "http://" + host;
    }

    static Row ok() {
        return ok("操作成功");
    }

    static Row ok(String msg) {
        return new Row().with("status", OK).with("msg", msg);
    }

    static Row data(Object data) {
        return ok().with("data", data);
    }

    static Row fail(String msg) {
        return fail(FAIL, msg);
    }

    static Row fail(int status, String msg) {
        return new Row().with("status", status).with("msg", msg);
    }

    static Row noLogin() {
        return fail(NO_LOGIN, "您还尚未登录或登录过期");
    }

    /** One page of rows (1-based page, size rows) with "total" = all rows, as a numeric string. */
    Row page(List<Row> rows) {
        int from = Math.min(rows.size(), (page() - 1) * size());
        int to = Math.min(rows.size(), from + size());
        return data(new ArrayList<>(rows.subList(from, to))).with("total", String.valueOf(rows.size()));
    }
}
