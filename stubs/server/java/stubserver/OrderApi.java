package stubserver;

import static stubserver.Req.data;
import static stubserver.Req.fail;
import static stubserver.Req.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.Store.Row;

/**
 * Replacement backend, services and orders: certificates, trademark, patent and copyright
 * applications, the order list, Alipay order strings, storage/secrecy services, applicants, receive
 * addresses and invoices. An order becomes paid only through StubServer.markPaid.
 */
final class OrderApi {
    /** type (shown as is), price, isElectron */
    private static final String[][] CERT_PRICES = {{"电子证书", "30", "yes"}, {"纸质证书", "100", "no"}};
    /** patent genre, name, official fee */
    private static final String[][] GENRES = {{"3", "发明专利", "950"}, {"4", "实用新型专利", "500"}, {"5", "外观设计专利", "500"}};
    private static final String[][] SERVES = {{"1", "学生版"}, {"2", "标准版"}, {"3", "加急版"}};
    /** service fee and discount per genre and service */
    private static final int[][][] FEES = {{{3000, 1000}, {3000, 0}, {5000, 0}}, {{1500, 500}, {1500, 0}, {2500, 0}},
            {{800, 300}, {800, 0}, {1500, 0}}};
    /** proposed trademark classes: class number, group, item */
    private static final String[][] TM_CLASSES = {{"9", "0901 计算机及其外部设备", "090001 计算机程序"},
            {"35", "3501 广告", "350001 广告"}, {"42", "4220 计算机编程及相关服务", "420201 计算机软件设计"}};
    private static final String TM_OFFICIAL = "300";
    private static final String TM_SERVE = "700";
    private static final String COPYRIGHT_SERVE = "300";
    /** storage and secrecy services: id, price, describe */
    private static final String[][] SUITS = {{"1", "100", "扩充存储空间（每10GB/年）"}, {"2", "50", "作品保密服务"}};
    private static final String SECRECY_COST = "100";

    private OrderApi() {
    }

    static void register(StubServer s, Store st) {
        // ---- certificates ----
        s.open("/certificationAction!getCertificationPrices.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (String[] p : CERT_PRICES) {
                rows.add(new Row().with("type", p[0]).with("price", p[1]).with("priceunit", "元").with("isElectron", p[2]));
            }
            return data(rows);
        });
        s.member("/certificationAction!addCertification2.do", r -> {
            Row c = Store.own(st.creations, r.p("id"), r.user);
            String[] price = null;
            for (String[] p : CERT_PRICES) {
                price = p[0].equals(r.s("type")) ? p : price;
            }
            if (c == null || price == null) {
                return fail(c == null ? "作品不存在或已删除" : "请选择存证方式");
            }
            String id = st.nextId();
            Row snapshot = new Row();
            snapshot.putAll(c);
            Row cert = new Row().with("id", id).with("userid", r.user.s("id")).with("realname", r.s("appname"))
                    .with("linkman", r.s("receivername")).with("phone", r.user.s("mobile")).with("email", r.s("email"))
                    .with("address", r.s("address")).with("type", price[0]).with("money", price[1]).with("use", "")
                    .with("creationid", c.s("id")).with("apptype", r.s("apptype")).with("cardnum", r.s("cardno"))
                    .with("postcode", r.s("postcode")).with("tel", r.s("tel")).with("receivername", r.s("receivername"))
                    .with("intype", r.s("intype")).with("invoicename", r.s("comname")).with("ctime", Store.now())
                    .with("ptime", "").with("throughtime", "").with("state", "1").with("applicant", r.s("appname"))
                    .with("expressstatus", "").with("name", c.s("name")).with("availabletime", "").with("expressno", "")
                    .with("transno", "").with("_creation", snapshot).with("_uid", r.user.s("id"));
            st.certs.put(id, cert);
            Row o = st.payOrder(r.user, "1", id, "", Store.num(price[1]), "作品存证-" + c.s("name"));
            cert.put("orderno", o.s("orderNo"));
            st.notify(r.user.s("id"), "2", "0", "您的存证订单（" + o.s("orderNo") + "）已生成，请尽快付款", id, c.s("name"), "");
            return payAnswer(o, id);
        });
        s.member("/certificationAction!getCertification.do", r -> {
            Row c = Store.own(st.certs, r.p("id"), r.user);
            return c == null ? fail("订单不存在或已删除")
                    : data(c.out().with("creationDetail", st.creationOut((Row) c.get("_creation"), r.host))).with("trade_flag", "1");
        });
        s.member("/certificationAction!getCertifications.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row c : Store.newest(Store.select(st.certs, c -> c.s("_uid").equals(r.user.s("id"))))) {
                Row o = certOrder(c);
                if (Store.payFilter(r.s("paystate"), o.s("paystates"))) {
                    rows.add(o.with("ptime", c.s("ptime")).with("money", c.s("money")).with("info", c.s("type")));
                }
            }
            // the older list screen sends no paystate and shows its empty view on 1010
            if (rows.isEmpty() && r.p("paystate") == null) {
                return fail(Req.NO_DATA, "暂无存证记录");
            }
            return r.page(rows);
        });
        s.member("/certificationAction!delCert.do", r -> delete(st, r, st.certs, "1", c -> "2".equals(c.s("state"))));

        // ---- trademark ----
        s.member("/trademarkAction!registTrademark.do", r -> {
            Row c = Store.own(st.creations, r.p("creationid"), r.user);
            if (c == null || r.s("ideaname").trim().isEmpty()) {
                return fail(c == null ? "请选择作品" : "请输入商标名称");
            }
            String id = st.nextId();
            String price = Store.money(Store.num(TM_OFFICIAL) + Store.num(TM_SERVE));
            st.trademarks.put(id, new Row().with("id", id).with("name", r.s("ideaname")).with("number", "")
                    .with("ctime", Store.now()).with("state", "1").with("trademarkPayState", "1").with("paystates", "1")
                    .with("classifystate", "").with("firstcode", "").with("price", price).with("moneyofficial", TM_OFFICIAL)
                    .with("moneyserve", TM_SERVE).with("moneytax", "0").with("applicantid", "").with("applyname", "")
                    .with("applicanttype", "").with("cardnum", "").with("frontcardurl", "").with("liceurl", "")
                    .with("licenseurl", "").with("md5", c.s("md5")).with("invoicename", "").with("invoicetype", "")
                    .with("receivername", "").with("address", "").with("tel", "").with("postcode", "")
                    .with("use", r.s("use")).with("email", r.s("email")).with("soundrecordurl", Store.key(r.s("soundrecordurl")))
                    .with("creationid", c.s("id")).with("_uid", r.user.s("id")));
            st.notify(r.user.s("id"), "2", "1", "您的商标注册申请“" + r.s("ideaname") + "”已提交，请完善申请信息并付款", id, r.s("ideaname"), "");
            return ok("提交成功").with("id", id);
        });
        s.member("/trademarkAction!trademarkInfo.do", r -> {
            Row t = Store.own(st.trademarks, r.p("id"), r.user);
            return t == null ? fail("订单不存在或已删除")
                    : data(Store.urls(t.out(), r.host, "frontcardurl", "liceurl", "licenseurl", "soundrecordurl"));
        });
        s.member("/trademarkAction!updateTrademarkContact.do", r -> {
            Row t = Store.own(st.trademarks, r.p("trademarkId"), r.user);
            if (t == null) {
                return fail("订单不存在或已删除");
            }
            if (r.has("invoiceType")) {
                t.with("invoicename", r.s("invoiceName")).with("invoicetype", r.s("invoiceType"));
            }
            if (r.has("receiverName")) {
                t.with("receivername", r.s("receiverName")).with("address", r.s("address")).with("tel", r.s("tel"))
                        .with("postcode", r.s("postcode"));
            }
            if (r.has("applicantName")) {
                t.with("applicantid", r.s("applicantId")).with("applyname", r.s("applicantName")).with("cardnum", r.s("cardNum"))
                        .with("applicanttype", r.s("applicantType")).with("frontcardurl", Store.key(r.s("frontCardUrl")))
                        .with("licenseurl", Store.key(r.s("liceUrl")));
            }
            return ok("保存成功");
        });
        s.member("/trademarkAction!updateliceUrl.do", r -> {
            Row t = Store.own(st.trademarks, r.p("bussinessId"), r.user);
            if (t == null || r.s("liceUrl").isEmpty()) {
                return fail(t == null ? "订单不存在或已删除" : "请上传委托书");
            }
            t.put("liceurl", Store.key(r.s("liceUrl")));
            return ok("上传成功");
        });
        s.member("/trademarkAction!getTrademarkType.do", r -> {
            Row t = Store.own(st.trademarks, r.p("id"), r.user);
            if (t == null) {
                return fail("订单不存在或已删除");
            }
            // msg is the screen mode: "2" proposal to choose from, "3" read only (the chosen classes);
            // "first" is the class number, which the app shows as 第…类 and sends back in firstcode
            List<String> chosen = Arrays.asList(t.s("firstcode").split(","));
            List<Row> rows = new ArrayList<>();
            for (String[] c : TM_CLASSES) {
                if (t.s("classifystate").isEmpty() || chosen.contains(c[0])) {
                    rows.add(new Row().with("first", c[0]).with("second", c[1]).with("third", c[2]));
                }
            }
            return data(rows).with("msg", t.s("classifystate").isEmpty() ? "2" : "3");
        });
        s.member("/trademarkAction!updateClassify.do", r -> {
            Row t = Store.own(st.trademarks, r.p("trademarkId"), r.user);
            if (t == null || r.s("firstcode").isEmpty()) {
                return fail(t == null ? "订单不存在或已删除" : "请选择商标类别");
            }
            t.with("firstcode", r.s("firstcode")).with("classifystate", "1");
            return ok("保存成功");
        });
        s.member("/trademarkAction!payOrder.do", r -> {
            Row t = Store.own(st.trademarks, r.p("businessId"), r.user);
            if (t == null || "2".equals(t.s("trademarkPayState"))) {
                return fail(t == null ? "订单不存在或已删除" : "该订单已支付");
            }
            return payAnswer(st.payOrder(r.user, "2", t.s("id"), "", Store.num(t.s("price")), "商标注册-" + t.s("name")), t.s("id"));
        });
        s.member("/trademarkAction!getMyTrademarks.do", r -> orders(r, st.trademarks, t -> tmOrder(t)));
        s.member("/trademarkAction!delTrademark.do", r -> delete(st, r, st.trademarks, "2", t -> "2".equals(t.s("trademarkPayState"))));

        // ---- patent ----
        s.open("/patentMarkAction!seachPatentPrice.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (String[] g : GENRES) {
                rows.add(serviceGroup(g[0]));
            }
            return data(rows);
        });
        s.open("/patentMarkAction!seachLatstimeGenre.do", r -> {
            List<Row> rows = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            if (r.user != null) {
                for (Row p : Store.newest(Store.select(st.patents, p -> p.s("_uid").equals(r.user.s("id"))))) {
                    if (!seen.contains(p.s("patentgenre"))) {
                        seen.add(p.s("patentgenre"));
                        rows.add(serviceGroup(p.s("patentgenre")));
                    }
                }
            }
            return data(rows);
        });
        s.member("/patentMarkAction!registPatent.do", r -> {
            Row c = Store.own(st.creations, r.p("creationid"), r.user);
            int g = index(GENRES, r.s("patentGenre"));
            int k = index(SERVES, r.s("servetype"));
            if (c == null || g < 0 || k < 0 || r.s("patentName").trim().isEmpty()) {
                return fail(c == null ? "请选择作品" : g < 0 || k < 0 ? "请选择服务类型" : "请输入专利名称");
            }
            String id = st.nextId();
            double serve = FEES[g][k][0] - FEES[g][k][1];
            Row p = new Row().with("id", id).with("name", r.s("patentName")).with("number", "").with("ctime", Store.now())
                    .with("state", "1").with("stategenre", "1").with("patentgenre", GENRES[g][0]).with("patentgenreStr", GENRES[g][1])
                    .with("servetype", SERVES[k][0]).with("servename", SERVES[k][1]).with("paystates", "1")
                    .with("paystateofficial", "1").with("paystateserve", "1")
                    .with("confmoney", Store.money(serve + Store.num(GENRES[g][2]))).with("moneyofficial", GENRES[g][2])
                    .with("moneyserve", Store.money(serve)).with("moneytax", "0").with("applicantid", "").with("applicant", "")
                    .with("personorcompany", "").with("perorcompidcard", "").with("mobile", "").with("address", "")
                    .with("zipcode", "").with("receivername", "").with("invoicename", "").with("invoicetype", "")
                    .with("liceurl", "").with("reduceurl", "").with("use", r.s("use")).with("email", r.s("email"))
                    .with("soundrecordurl", Store.key(r.s("soundrecordurl"))).with("creationid", c.s("id")).with("_uid", r.user.s("id"));
            st.patents.put(id, withCreation(p, c));
            st.notify(r.user.s("id"), "2", "3", "您的专利申请“" + r.s("patentName") + "”已提交，请完善申请信息并付款", id, r.s("patentName"), "");
            return ok("提交成功").with("id", id);
        });
        s.member("/patentMarkAction!patentInfo.do", r -> {
            Row p = Store.own(st.patents, r.p("id"), r.user);
            return p == null ? fail("订单不存在或已删除") : data(creationUrls(p, r.host));
        });
        s.member("/patentMarkAction!updatePatentContact.do", r -> {
            Row p = Store.own(st.patents, r.p("patentid"), r.user);
            if (p == null) {
                return fail("订单不存在或已删除");
            }
            if (r.has("invoiceType")) {
                p.with("invoicename", r.s("invoiceName")).with("invoicetype", r.s("invoiceType"));
            }
            // the address form also sends an empty applicantName and cardNum, which are not the applicant
            if (r.has("receiverName")) {
                p.with("receivername", r.s("receiverName")).with("mobile", r.s("tel")).with("address", r.s("address"))
                        .with("zipcode", r.s("postcode"));
            }
            if (r.has("applicantid")) {
                p.with("applicantid", r.s("applicantid")).with("applicant", r.s("applicantName"))
                        .with("perorcompidcard", r.s("cardNum")).with("personorcompany", r.s("type"));
            }
            return ok("保存成功");
        });
        s.member("/patentMarkAction!updatePatentLiceUrl.do", r -> {
            Row p = Store.own(st.patents, r.p("bussinessId"), r.user);
            if (p == null || r.s("liceUrl").isEmpty()) {
                return fail(p == null ? "订单不存在或已删除" : "请上传委托书");
            }
            p.put("liceurl", Store.key(r.s("liceUrl")));
            return ok("上传成功");
        });
        // payType "2" = service fee only, otherwise every fee still unpaid
        s.member("/patentMarkAction!payOrderPatent.do", r -> {
            Row p = Store.own(st.patents, r.p("businessId"), r.user);
            if (p == null) {
                return fail("订单不存在或已删除");
            }
            String payType = "2".equals(r.s("payType")) ? "2" : "";
            double amount = ("1".equals(p.s("paystateserve")) ? Store.num(p.s("moneyserve")) : 0)
                    + ("".equals(payType) && !"2".equals(p.s("paystateofficial")) ? Store.num(p.s("moneyofficial")) : 0);
            if (amount <= 0) {
                return fail("该订单无需支付");
            }
            return payAnswer(st.payOrder(r.user, "3", p.s("id"), payType, amount, "专利申请-" + p.s("name")), p.s("id"));
        });
        s.member("/patentMarkAction!getMyPatents.do", r -> orders(r, st.patents, p -> patentOrder(p)));
        s.member("/patentMarkAction!patentDelte.do", r -> delete(st, r, st.patents, "3", p -> !"1".equals(p.s("paystateserve"))
                || "2".equals(p.s("paystateofficial"))));

        // ---- copyright ----
        s.member("/copyrightPhone/copyrightPhoneAction!registCopyright.do", r -> {
            Row c = Store.own(st.creations, r.p("creationid"), r.user);
            if (c == null || r.s("copyrightName").trim().isEmpty()) {
                return fail(c == null ? "请选择作品" : "请输入作品名称");
            }
            String id = st.nextId();
            Row cr = new Row().with("id", id).with("copyrightName", r.s("copyrightName")).with("name", r.s("copyrightName"))
                    .with("description", r.s("description")).with("email", r.s("email")).with("creationid", c.s("id"))
                    .with("copyrightstate", "1").with("ctime", Store.now()).with("typestatus", "1").with("copyrighttrade", "1")
                    .with("paystates", "1").with("moneyofficial", "0").with("moneyserve", COPYRIGHT_SERVE).with("moneytax", "0")
                    .with("totalMoney", COPYRIGHT_SERVE).with("soundrecordurl", Store.key(r.s("soundrecordurl"))).with("paytype", "")
                    .with("copyrightserve", "著作权登记").with("copyrightcontactionId", "").with("copyrightcontactionName", "")
                    .with("cardnum", "").with("applytype", "").with("copyrightreceiverId", "").with("copyrightreceiverName", "")
                    .with("copyrightreceiverAddress", "").with("copyrightreceiverTel", "").with("copyrightreceiverPostcode", "")
                    .with("copyrightinvoiceName", "").with("copyrightinvoiceType", "").with("_uid", r.user.s("id"));
            st.copyrights.put(id, withCreation(cr, c));
            st.notify(r.user.s("id"), "2", "2", "您的著作权登记申请“" + r.s("copyrightName") + "”已提交，请完善申请信息并付款", id,
                    r.s("copyrightName"), "");
            return ok("提交成功").with("id", id);
        });
        s.member("/copyrightPhone/copyrightPhoneAction!getCopyrightDetail.do", r -> {
            Row c = Store.own(st.copyrights, r.p("copyrightId"), r.user);
            return c == null ? fail("订单不存在或已删除") : data(creationUrls(c, r.host));
        });
        s.member("/copyrightPhone/copyrightPhoneAction!listCopyright.do", r -> {
            List<Row> mine = Store.select(st.copyrights, c -> c.s("_uid").equals(r.user.s("id")));
            long paid = mine.stream().filter(c -> "2".equals(c.s("copyrighttrade"))).count();
            List<Row> rows = new ArrayList<>();
            for (Row c : Store.newest(mine)) {
                if (Store.payFilter(r.s("paystate"), c.s("copyrighttrade"))) {
                    rows.add(copyrightOrder(c, r.host));
                }
            }
            return r.page(rows).with("payTotal", String.valueOf(paid)).with("noPayTotal", String.valueOf(mine.size() - paid));
        });
        s.member("/copyrightPhoneAction!updateCopyrightInvoice.do", r -> {
            Row c = Store.own(st.copyrights, r.p("copyrightId"), r.user);
            if (c == null) {
                return fail("订单不存在或已删除");
            }
            c.with("copyrightinvoiceName", r.s("invoiceName")).with("copyrightinvoiceType", r.s("invoiceName").isEmpty() ? "2" : "1");
            return ok("保存成功");
        });
        s.member("/copyrightPhoneAction!saveCopyrightReceiver.do", r -> {
            Row c = Store.own(st.copyrights, r.p("copyrightId"), r.user);
            Row a = Store.own(st.receivers, r.p("receiverId"), r.user);
            if (c == null || a == null) {
                return fail(c == null ? "订单不存在或已删除" : "收货地址不存在");
            }
            c.with("copyrightreceiverId", a.s("id")).with("copyrightreceiverName", a.s("name"))
                    .with("copyrightreceiverAddress", a.s("address")).with("copyrightreceiverTel", a.s("tel"))
                    .with("copyrightreceiverPostcode", a.s("postcode"));
            return ok("保存成功");
        });
        s.member("/copyrightPhoneAction!saveCopyrightContaction.do", r -> {
            Row c = Store.own(st.copyrights, r.p("copyrightId"), r.user);
            Row a = Store.own(st.applicants, r.p("contactionId"), r.user);
            if (c == null || a == null) {
                return fail(c == null ? "订单不存在或已删除" : "申请人不存在");
            }
            c.with("copyrightcontactionId", a.s("id")).with("copyrightcontactionName", a.s("applicantName"))
                    .with("cardnum", a.s("cardnum")).with("applytype", a.s("type"));
            return ok("保存成功");
        });
        s.member("/copyrightMarkAction!payOrderCopyright.do", r -> {
            Row c = Store.own(st.copyrights, r.p("businessId"), r.user);
            if (c == null || "2".equals(c.s("copyrighttrade"))) {
                return fail(c == null ? "订单不存在或已删除" : "该订单已支付");
            }
            return payAnswer(st.payOrder(r.user, "4", c.s("id"), "", Store.num(c.s("totalMoney")), "著作权登记-" + c.s("name")), c.s("id"));
        });
        s.member("/copyrightPhoneAction!deleteCopyright.do", r -> delete(st, r, st.copyrights, "4", c -> "2".equals(c.s("copyrighttrade"))));

        // ---- all orders, payment ----
        s.member("/publicAction!seachBusinessList.do", r -> {
            String uid = r.user.s("id");
            List<Row> all = new ArrayList<>();
            Store.select(st.certs, c -> c.s("_uid").equals(uid)).forEach(c -> all.add(certOrder(c)));
            Store.select(st.trademarks, c -> c.s("_uid").equals(uid)).forEach(t -> all.add(tmOrder(t)));
            Store.select(st.patents, c -> c.s("_uid").equals(uid)).forEach(p -> all.add(patentOrder(p)));
            Store.select(st.copyrights, c -> c.s("_uid").equals(uid)).forEach(c -> all.add(copyrightOrder(c, r.host)));
            all.removeIf(o -> !Store.payFilter(r.s("paystate"), o.s("paystates")));
            return r.page(Store.newest(all));
        });
        s.member("/payAction!alipayStr.do", r -> {
            Row o = st.payOrders.get(r.s("orderno"));
            Row cert = o == null && "1".equals(r.s("trade_flag")) ? Store.own(st.certs, r.p("orderno"), r.user) : null;
            // certificate lists pay with the certificate id in place of its order number
            o = cert != null ? st.payOrders.get(cert.s("orderno")) : o;
            if (o == null || !o.s("_uid").equals(r.user.s("id")) || !o.s("trade_flag").equals(r.s("trade_flag"))) {
                return fail("订单不存在");
            }
            if ("1".equals(o.s("_paid"))) {
                return fail("该订单已支付");
            }
            return ok("ok").with("payinfo", st.alipayString(o));
        });

        // ---- storage space and secrecy service ----
        s.member("/pserviceSuitPhoneAction!getServiceSuit.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (String[] suit : SUITS) {
                String describe = "2".equals(suit[0]) && "1".equals(r.user.s("_secrecy")) ? suit[2] + "（已开通）" : suit[2];
                rows.add(new Row().with("id", suit[0]).with("price", suit[1]).with("describe", describe));
            }
            long total = (Long) r.user.get("_space");
            long used = st.spaceUsed(r.user.s("id"));
            Row resp = data(rows).with("used", String.valueOf(used)).with("total", String.valueOf(total))
                    .with("costprice", SECRECY_COST).with("available", String.valueOf(Math.max(0, total - used)));
            // the older space screen's figures by kind (document 1, picture 2/7, audio 3, video 4)
            String[][] kinds = {{"document", "1"}, {"picture", "2,7"}, {"sound", "3"}, {"video", "4"}};
            for (String[] kind : kinds) {
                long size = 0;
                for (Row c : Store.select(st.creations, c -> c.s("_uid").equals(r.user.s("id"))
                        && Store.ids(kind[1]).contains(c.s("type")))) {
                    size += Store.bytes(c.s("size"));
                }
                resp.put(kind[0], String.valueOf(size));
            }
            return resp;
        });
        s.member("/pserviceSuitPhoneAction!addServiceSuitOrder.do", r -> {
            int i = index(SUITS, r.s("businessId"));
            double money = Store.num(r.s("money"));
            double price = i < 0 ? 0 : Store.num(SUITS[i][1]);
            if (i < 0) {
                return fail("服务不存在");
            }
            if (money <= 0 || ("1".equals(SUITS[i][0]) ? money % price != 0 : money != price)) {
                return fail("订单金额不正确");
            }
            if ("2".equals(SUITS[i][0]) && "1".equals(r.user.s("_secrecy"))) {
                return fail("您已开通保密服务");
            }
            return payAnswer(st.payOrder(r.user, "5", SUITS[i][0], "", money, SUITS[i][2]), SUITS[i][0]);
        });

        // ---- applicants ("type" 1 person, 2 company, 3 individual business) ----
        s.member("/publicPhoneAction!getApplicants.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row a : Store.newest(Store.select(st.applicants, a -> a.s("_uid").equals(r.user.s("id"))))) {
                rows.add(Store.urls(a.out(), r.host, "frontcardurl", "reversecardUrl", "liceurl"));
            }
            return r.page(rows);
        });
        s.member("/publicPhoneAction!addApplicant.do", r -> {
            String error = applicantError(r);
            if (error != null) {
                return fail(error).with("id", "");
            }
            String id = st.nextId();
            st.applicants.put(id, applicant(new Row().with("id", id).with("userid", r.user.s("id")).with("_uid", r.user.s("id")), r));
            return ok("添加成功").with("id", id);
        });
        s.member("/publicPhoneAction!updateApplicant.do", r -> {
            Row a = Store.own(st.applicants, r.p("id"), r.user);
            String error = a == null ? "申请人不存在" : applicantError(r);
            if (error != null) {
                return fail(error);
            }
            applicant(a, r);
            return ok("修改成功");
        });
        s.member("/publicPhoneAction!deleteApplicant.do", r -> remove(st.applicants, r, "申请人不存在"));

        // ---- receive addresses ----
        s.member("/publicPhoneAction!getReceivers.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row a : Store.newest(Store.select(st.receivers, a -> a.s("_uid").equals(r.user.s("id"))))) {
                rows.add(a.out());
            }
            return r.page(rows);
        });
        // the older screens read "id" before the status, so it is always there
        s.member("/publicPhoneAction!addReceiver.do", r -> {
            if (r.s("name").trim().isEmpty() || r.s("tel").trim().isEmpty() || r.s("address").trim().isEmpty()) {
                return fail("请填写完整的收货信息").with("id", "");
            }
            String id = st.nextId();
            st.receivers.put(id, receiver(new Row().with("id", id).with("_uid", r.user.s("id")), r));
            return ok("添加成功").with("id", id);
        });
        s.member("/publicPhoneAction!updateReceiver.do", r -> {
            Row a = Store.own(st.receivers, r.p("id"), r.user);
            if (a == null || r.s("name").trim().isEmpty() || r.s("tel").trim().isEmpty() || r.s("address").trim().isEmpty()) {
                return fail(a == null ? "收货地址不存在" : "请填写完整的收货信息");
            }
            receiver(a, r);
            return ok("修改成功");
        });
        s.member("/publicPhoneAction!deleteReceiver.do", r -> remove(st.receivers, r, "收货地址不存在"));

        // ---- invoice titles ----
        s.member("/publicPhoneAction!getInvoices.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row i : Store.newest(Store.select(st.invoices, i -> i.s("_uid").equals(r.user.s("id"))))) {
                rows.add(i.out());
            }
            return r.page(rows);
        });
        s.member("/publicPhoneAction!addInvoice.do", r -> {
            if (r.s("name").trim().isEmpty()) {
                return fail("请输入发票抬头");
            }
            String id = st.nextId();
            st.invoices.put(id, new Row().with("id", id).with("name", r.s("name").trim()).with("_uid", r.user.s("id")));
            return ok("添加成功");
        });
        s.member("/publicPhoneAction!deleteInvoice.do", r -> remove(st.invoices, r, "发票抬头不存在"));
    }

    private static Row payAnswer(Row order, String businessId) {
        return ok("订单已生成").with("id", businessId).with("trade_flag", order.s("trade_flag"))
                .with("orderNo", order.s("orderNo")).with("orderno", order.s("orderNo"));
    }

    private static Row certOrder(Row c) {
        return Store.orderRow(c.s("id"), c.s("name"), c.s("ctime"), "1", "2".equals(c.s("state")) ? "2" : "1", c.s("money"));
    }

    private static Row tmOrder(Row t) {
        // the older trademark list reads the pay state as trademarkPayState
        return Store.orderRow(t.s("id"), t.s("name"), t.s("ctime"), "2", t.s("trademarkPayState"), t.s("price"))
                .with("trademarkPayState", t.s("trademarkPayState"));
    }

    private static Row patentOrder(Row p) {
        return Store.orderRow(p.s("id"), p.s("name"), p.s("ctime"), "3", p.s("paystates"), p.s("confmoney"));
    }

    /** Copyright keys and order keys in one row ("type" is the order type here). */
    private static Row copyrightOrder(Row c, String host) {
        Row row = creationUrls(c, host);
        row.putAll(Store.orderRow(c.s("id"), c.s("name"), c.s("ctime"), "4", c.s("copyrighttrade"), c.s("totalMoney")));
        return row;
    }

    private static Row orders(Req r, Map<String, Row> table, Function<Row, Row> toOrder) {
        List<Row> rows = new ArrayList<>();
        for (Row b : Store.newest(Store.select(table, b -> b.s("_uid").equals(r.user.s("id"))))) {
            Row o = toOrder.apply(b);
            if (Store.payFilter(r.s("paystate"), o.s("paystates"))) {
                rows.add(o);
            }
        }
        return r.page(rows);
    }

    /** Cancels an own order that is not (partly) paid, with its unpaid pay orders. */
    private static Row delete(Store st, Req r, Map<String, Row> table, String tradeFlag, Predicate<Row> paid) {
        Row b = Store.own(table, r.p("id"), r.user);
        if (b == null || paid.test(b)) {
            return fail(b == null ? "订单不存在或已删除" : "已支付的订单不能取消");
        }
        table.remove(b.s("id"));
        st.payOrders.values().removeIf(o -> o.s("trade_flag").equals(tradeFlag) && o.s("_bid").equals(b.s("id")));
        return ok("订单已取消");
    }

    private static Row remove(Map<String, Row> table, Req r, String missing) {
        if (Store.own(table, r.p("id"), r.user) == null) {
            return fail(missing);
        }
        table.remove(r.p("id"));
        return ok("删除成功");
    }

    /** The creation fields a patent or copyright carries (kept when the creation is deleted). */
    private static Row withCreation(Row b, Row c) {
        return b.with("type", c.s("type")).with("location", c.s("location")).with("thumbnail", c.s("thumbnail"))
                .with("md5", c.s("md5")).with("seconds", c.s("seconds")).with("remark", c.s("remark")).with("size", c.s("size"));
    }

    private static Row creationUrls(Row b, String host) {
        return Store.urls(b.out(), host, "location", "thumbnail", "soundrecordurl", "liceurl", "reduceurl");
    }

    /** One genre of patent services, each field a comma list over its services (PatentChooseServiceAct). */
    private static Row serviceGroup(String genre) {
        int g = index(GENRES, genre);
        String[] ids = new String[SERVES.length];
        String[] types = new String[SERVES.length];
        String[] names = new String[SERVES.length];
        String[] serve = new String[SERVES.length];
        String[] cut = new String[SERVES.length];
        String[] sum = new String[SERVES.length];
        for (int k = 0; k < SERVES.length; k++) {
            ids[k] = genre + SERVES[k][0];
            types[k] = SERVES[k][0];
            names[k] = SERVES[k][1];
            serve[k] = String.valueOf(FEES[g][k][0]);
            cut[k] = String.valueOf(FEES[g][k][1]);
            sum[k] = String.valueOf(FEES[g][k][0] - FEES[g][k][1]);
        }
        return new Row().with("id", String.join(",", ids)).with("genre", genre).with("genrename", GENRES[g][1])
                .with("servetype", String.join(",", types)).with("servename", String.join(",", names))
                .with("moneyserve", String.join(",", serve)).with("moneycut", String.join(",", cut))
                .with("moneysum", String.join(",", sum));
    }

    private static int index(String[][] table, String code) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static String applicantError(Req r) {
        if (r.s("applicantName").trim().isEmpty()) {
            return "请输入申请人名称";
        }
        return r.s("type").matches("[123]") ? null : "请选择申请人类型";
    }

    private static Row applicant(Row a, Req r) {
        String card = "empty".equals(r.s("cardNum")) ? "" : r.s("cardNum");
        return a.with("applicantName", r.s("applicantName")).with("name", r.s("applicantName")).with("cardnum", card)
                .with("type", r.s("type")).with("frontcardurl", Store.key(r.s("frontCardUrl")))
                .with("reversecardUrl", Store.key(r.s("reverseCardUrl"))).with("liceurl", Store.key(r.s("liceUrl")));
    }

    private static Row receiver(Row a, Req r) {
        return a.with("name", r.s("name")).with("tel", r.s("tel")).with("address", r.s("address")).with("postcode", r.s("postcode"));
    }
}
