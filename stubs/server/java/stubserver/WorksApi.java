/*
 * Registers the creation, label, feed, report and dictionary routes on the StubServer, each
 * handler reading request fields through Req and reading or changing the shared in-memory Store
 * maps. A creation keeps its labels as a comma-joined id list, filtered to labels the caller owns
 * on add and update, and deleting a label strips its id from every creation that lists it.
 * Publishing copies the chosen creations' location, thumbnail and remark into one new feed item,
 * which carries its own praiser and collector id lists that praise and collect toggle by adding or
 * removing the caller's id. Lists come ordered by Store.newest and paged with r.page, and the
 * public feed can instead be re-sorted by praise or share count. getUserCreations, registered with
 * open, allows a null r.user and then matches an empty user id unless a userId is given.
 */
package stubserver;

import static stubserver.Req.data;
import static stubserver.Req.fail;
import static stubserver.Req.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Store.Row;

/**
 * Replacement backend, works: creations (ccreationAction), labels (cfolderAction), the public feed
 * with praise/collect/share/report, collections and the dictionaries (communityAction).
 */
final class WorksApi {
    private static final String[][] ORI_TYPES = {{"", "全部"}, {"01", "文学"}, {"02", "摄影"}, {"03", "音乐"},
            {"04", "影视"}, {"05", "设计"}, {"06", "其他"}};
    private static final String[][] REPORT_TYPES = {{"01", "色情低俗"}, {"02", "侵犯版权"}, {"03", "政治敏感"},
            {"04", "广告营销"}, {"05", "其他"}};

    private WorksApi() {
    }

    static void register(StubServer s, Store st) {
        // ---- creations ----
        s.member("/ccreationAction!addCreation.do", r -> {
            if (r.s("name").trim().isEmpty() || !r.s("type").matches("\\d+")) {
                return fail("作品名称或类型不正确");
            }
            long size = Store.bytes(r.s("size"));
            if (st.spaceUsed(r.user.s("id")) + size > (Long) r.user.get("_space")) {
                return fail("存储空间不足，请先扩充空间");
            }
            List<String> labelIds = new ArrayList<>();
            for (String id : Store.ids(r.p("folderId"))) {
                if (Store.own(st.labels, id, r.user) != null) {
                    labelIds.add(id);
                }
            }
            String id = st.nextId();
            st.creations.put(id, new Row().with("id", id).with("name", r.s("name")).with("type", r.s("type"))
                    .with("location", Store.key(r.s("location"))).with("size", r.s("size"))
                    .with("secretstate", r.s("secretstate").isEmpty() ? "2" : r.s("secretstate"))
                    .with("userid", r.user.s("id")).with("md5", r.s("md5"))
                    .with("seconds", r.s("seconds").isEmpty() ? "0" : r.s("seconds")).with("thumbnail", Store.key(r.s("thumbnail")))
                    .with("remark", r.s("remark")).with("updatetime", r.s("updatetime")).with("ctime", Store.now())
                    .with("folderid", String.join(",", labelIds)).with("_uid", r.user.s("id")));
            return data(new Row().with("info", "作品“" + r.s("name") + "”存证成功").with("id", id)).with("id", id);
        });
        Req.Handler list = r -> {
            String type = r.p("creationType") != null ? r.p("creationType") : r.p("type");
            String secret = r.s("secretstate");
            List<Row> rows = new ArrayList<>();
            for (Row c : Store.newest(Store.select(st.creations, c -> c.s("_uid").equals(r.user.s("id"))
                    && (type == null || type.equals(c.s("type")))
                    && (!("1".equals(secret) || "2".equals(secret)) || secret.equals(c.s("secretstate")))
                    && (r.p("folderid") == null || Store.ids(c.s("folderid")).contains(r.p("folderid")))))) {
                rows.add(st.creationOut(c, r.host));
            }
            return r.page(rows);
        };
        s.member("/ccreationAction!getCreationList.do", list);
        s.member("/ccreationAction!getCreations.do", list);
        s.member("/ccreationAction!searchCreationList.do", r -> {
            String q = r.s("queryString").toLowerCase();
            List<Row> rows = new ArrayList<>();
            for (Row c : Store.newest(Store.select(st.creations, c -> c.s("_uid").equals(r.user.s("id"))
                    && (r.p("type") == null || r.s("type").equals(c.s("type")))
                    && (c.s("name").toLowerCase().contains(q) || c.s("remark").toLowerCase().contains(q))))) {
                rows.add(st.creationOut(c, r.host));
            }
            return r.page(rows);
        });
        s.member("/ccreationAction!getCreation.do", r -> {
            Row c = Store.own(st.creations, r.p("id"), r.user);
            return c == null ? fail("作品不存在或已删除") : data(st.creationOut(c, r.host));
        });
        s.member("/ccreationAction!updateCreation.do", r -> {
            Row c = Store.own(st.creations, r.p("id"), r.user);
            if (c == null) {
                return fail("作品不存在或已删除");
            }
            if (r.has("name")) {
                if (r.s("name").trim().isEmpty()) {
                    return fail("作品名称不能为空");
                }
                c.put("name", r.s("name"));
            }
            if (r.has("secretstate")) {
                c.put("secretstate", r.s("secretstate"));
            }
            if (r.has("folderid")) {
                List<String> labelIds = new ArrayList<>();
                for (String id : Store.ids(r.p("folderid"))) {
                    if (Store.own(st.labels, id, r.user) != null) {
                        labelIds.add(id);
                    }
                }
                c.put("folderid", String.join(",", labelIds));
            }
            return ok("修改成功");
        });
        s.member("/ccreationAction!deleteCreation.do", r -> {
            if (Store.own(st.creations, r.p("id"), r.user) == null) {
                return fail("作品不存在或已删除");
            }
            st.creations.remove(r.p("id"));
            return ok("删除成功");
        });

        // ---- labels ("folders") ----
        s.member("/cfolderAction!getFolders.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row l : Store.select(st.labels, l -> l.s("_uid").equals(r.user.s("id")))) {
                rows.add(l.out());
            }
            return r.page(rows);
        });
        s.member("/cfolderAction!addFolder.do", r -> {
            String error = labelError(st, r, null);
            if (error != null) {
                return fail(error);
            }
            String id = st.nextId();
            Row l = new Row().with("folderid", id).with("foldername", r.s("foldername")).with("_uid", r.user.s("id"));
            st.labels.put(id, l);
            return data(l.out()).with("msg", "添加成功");
        });
        s.member("/cfolderAction!updateFolder.do", r -> {
            Row l = ownLabel(st, r);
            String error = l == null ? "标签不存在" : labelError(st, r, l);
            if (error != null) {
                return fail(error);
            }
            l.put("foldername", r.s("foldername"));
            return data(l.out()).with("msg", "修改成功");
        });
        s.member("/cfolderAction!deleteFolder.do", r -> {
            Row l = ownLabel(st, r);
            if (l == null) {
                return fail("标签不存在");
            }
            st.labels.remove(l.s("folderid"));
            for (Row c : st.creations.values()) {
                List<String> ids = Store.ids(c.s("folderid"));
                if (ids.remove(l.s("folderid"))) {
                    c.put("folderid", String.join(",", ids));
                }
            }
            return ok("删除成功");
        });

        // ---- public feed ----
        s.member("/communityAction!publishCreation.do", r -> {
            List<Row> parts = new ArrayList<>();
            String md5 = "";
            for (String id : Store.ids(r.p("ids"))) {
                Row c = Store.own(st.creations, id, r.user);
                if (c == null) {
                    return fail("所选作品不存在");
                }
                md5 = md5.isEmpty() ? c.s("md5") : md5;
                parts.add(new Row().with("location", c.s("location")).with("thumbnail", c.s("thumbnail"))
                        .with("remark", c.s("remark")));
            }
            if (parts.isEmpty()) {
                return fail("请选择要发布的作品");
            }
            if (r.s("publicType").isEmpty()) {
                return fail("请选择作品分类");
            }
            String type = r.s("creationType").matches("\\d+") ? r.s("creationType") : "1";
            // several pictures make a picture-set post
            if ("2".equals(type) && parts.size() > 1) {
                type = "7";
            }
            String id = st.nextId();
            st.feed.put(id, new Row().with("id", id).with("userid", r.user.s("id")).with("description", r.s("description"))
                    .with("creationtype", type).with("publictype", r.s("publicType")).with("ctime", Store.now())
                    .with("md5", md5).with("sharecount", 0).with("_content", parts).with("_praisers", new ArrayList<String>())
                    .with("_collectors", new ArrayList<String>()).with("_uid", r.user.s("id")));
            st.award(r.user, "发布作品", Store.PUBLISH_SCORE);
            return ok("发布成功");
        });
        s.open("/communityAction!getAllCreations.do", r -> {
            String kind = r.s("firstSearch");
            String key = r.s("keySearch").toLowerCase();
            List<Row> rows = new ArrayList<>();
            for (Row item : Store.newest(Store.select(st.feed, i -> kind.isEmpty() || kind.equals(i.s("publictype"))))) {
                Row out = st.feedOut(item, r.user, r.host);
                if (out.s("description").toLowerCase().contains(key) || out.s("nickname").toLowerCase().contains(key)) {
                    rows.add(out);
                }
            }
            // "01" newest (as listed), "02" most praised, "03" most shared
            if ("02".equals(r.s("secondSearch"))) {
                rows.sort(Comparator.comparing(o -> -(Integer) o.get("praisecount")));
            } else if ("03".equals(r.s("secondSearch"))) {
                rows.sort(Comparator.comparing(o -> -(Integer) o.get("sharecount")));
            }
            return r.page(rows);
        });
        s.open("/communityAction!getUserCreations.do", r -> {
            String uid = r.p("userId") != null ? r.s("userId") : r.user == null ? "" : r.user.s("id");
            List<Row> rows = new ArrayList<>();
            for (Row item : Store.newest(Store.select(st.feed, i -> uid.equals(i.s("userid"))))) {
                rows.add(st.feedOut(item, r.user, r.host));
            }
            return r.page(rows);
        });
        s.member("/communityAction!getMyCollections.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row item : Store.newest(Store.select(st.feed, i -> ((List<?>) i.get("_collectors")).contains(r.user.s("id"))))) {
                rows.add(st.feedOut(item, r.user, r.host));
            }
            return r.page(rows);
        });
        s.member("/communityAction!praise.do", r -> {
            Row item = st.feed.get(r.s("id"));
            if (item == null) {
                return fail("作品不存在或已删除");
            }
            @SuppressWarnings("unchecked") List<String> praisers = (List<String>) item.get("_praisers");
            if (praisers.remove(r.user.s("id"))) {
                return ok("已取消点赞");
            }
            praisers.add(r.user.s("id"));
            if (!item.s("userid").equals(r.user.s("id"))) {
                String who = r.s("manipulate").isEmpty() ? r.user.s("nickName") : r.s("manipulate");
                st.notify(item.s("userid"), "3", "3", who + " 赞了你的作品", item.s("id"), item.s("description"), who);
            }
            return ok("点赞成功");
        });
        s.member("/communityAction!collect.do", r -> {
            Row item = st.feed.get(r.s("id"));
            if (item == null) {
                return fail("作品不存在或已删除");
            }
            @SuppressWarnings("unchecked") List<String> collectors = (List<String>) item.get("_collectors");
            if (collectors.remove(r.user.s("id"))) {
                return ok("已取消收藏");
            }
            collectors.add(r.user.s("id"));
            return ok("收藏成功");
        });
        // the app sends the share platform here, so only a known item id is counted
        s.open("/communityAction!share.do", r -> {
            Row item = st.feed.get(r.s("id"));
            if (item != null) {
                item.put("sharecount", (Integer) item.get("sharecount") + 1);
            }
            return ok("分享成功");
        });
        s.member("/communityAction!reportCreation.do", r -> {
            if (st.feed.get(r.s("id")) == null) {
                return fail("作品不存在或已删除");
            }
            if (find(REPORT_TYPES, r.s("code")) == null) {
                return fail("请选择举报原因");
            }
            st.reports.add(new Row().with("id", r.s("id")).with("code", r.s("code")).with("ctime", Store.now())
                    .with("_uid", r.user.s("id")));
            return ok("举报成功，我们会尽快处理");
        });
        s.member("/communityAction!delPublishedCreation.do", r -> {
            if (Store.own(st.feed, r.p("id"), r.user) == null) {
                return fail("作品不存在或已删除");
            }
            st.feed.remove(r.p("id"));
            return ok("删除成功");
        });
        s.open("/communityAction!getDictionaryDate.do", r -> {
            String[][] table = "01".equals(r.s("type")) ? REPORT_TYPES : "02".equals(r.s("type")) ? ORI_TYPES : new String[0][];
            List<Row> rows = new ArrayList<>();
            for (String[] t : table) {
                rows.add(new Row().with("code", t[0]).with("name", t[1]));
            }
            return data(rows);
        });
    }

    private static Row ownLabel(Store st, Req r) {
        return Store.own(st.labels, r.p("folderid"), r.user);
    }

    private static String labelError(Store st, Req r, Row self) {
        String name = r.s("foldername").trim();
        if (name.isEmpty()) {
            return "标签名称不能为空";
        }
        for (Row l : st.labels.values()) {
            if (l != self && l.s("_uid").equals(r.user.s("id")) && name.equals(l.s("foldername"))) {
                return "标签已存在";
            }
        }
        return null;
    }

    private static String find(String[][] table, String code) {
        for (String[] t : table) {
            if (t[0].equals(code)) {
                return t[1];
            }
        }
        return null;
    }
}
