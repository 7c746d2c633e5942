package stubserver;

import static stubserver.Req.data;
import static stubserver.Req.fail;
import static stubserver.Req.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubserver.Store.Row;

/**
 * Replacement backend, accounts and system: login, registration, verification codes, passwords,
 * profile, e-mail/mobile binding, OSS config and STS token, scores, messages, feedback, version check
 * and statistics.
 */
final class UserApi {
    /** Newest version of the app at the start: the same as the one built, so no update is offered. */
    static final long LATEST_VERSION_CODE = 1;
    private static final String GUEST = "$sightseer$";

    private UserApi() {
    }

    static void register(StubServer s, Store st) {
        s.open("/usermgrAction!login.do", r -> login(st, r));
        s.open("/usermgrAction!achievePhoneCheckcode.do", r -> {
            String phone = r.s("userPhone");
            if (!phone.matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            if (st.userByLogin(phone) != null) {
                return fail("该手机号已注册");
            }
            st.issueCode(phone);
            return ok("验证码已发送");
        });
        s.open("/usermgrAction!registByPhone.do", r -> {
            String phone = r.s("userPhone");
            if (st.userByLogin(phone) != null) {
                return fail("该手机号已注册");
            }
            if (r.s("password").isEmpty()) {
                return fail("请输入密码");
            }
            String error = st.useCode(phone, r.p("phoneCheckcode"));
            if (error != null) {
                return fail(Req.CODE_EXPIRED, error);
            }
            String id = st.nextId();
            // no nickname yet: the app asks for one before the first publish
            Row u = new Row().with("id", id).with("userName", phone).with("passwd", r.s("password")).with("mobile", phone)
                    .with("phone", "").with("email", "").with("emailActivat", "0").with("nickName", "")
                    .with("nickname", "").with("headphotoOri", "").with("wechatNum", "").with("qq", "")
                    .with("address", "").with("zipCode", "").with("realName", "").with("passportId", "")
                    .with("idPicture", "").with("idpicture", "").with("registtype", "0").with("userType", "0")
                    .with("_space", Store.FREE_SPACE).with("_secrecy", "0").with("_lastLogin", "");
            st.users.put(id, u);
            return data(st.userOut(u, r.host)).with("msg", "注册成功");
        });
        s.open("/usermgrAction!forgetPwdAchievePhoneCheckcode.do", r -> {
            if (st.userByLogin(r.s("userPhone")) == null || r.s("userPhone").isEmpty()) {
                return fail("该手机号未注册");
            }
            st.issueCode(r.s("userPhone"));
            return ok("验证码已发送");
        });
        s.open("/usermgrAction!forgetPwdAchieveEmailCheckcode.do", r -> {
            Row u = st.userByLogin(r.s("userEmail"));
            if (u == null || !u.s("email").equalsIgnoreCase(r.s("userEmail"))) {
                return fail("该邮箱未绑定任何账号");
            }
            st.issueCode(r.s("userEmail"));
            return ok("验证码已发送至您的邮箱");
        });
        s.open("/usermgrAction!forgetPwdByPhone.do", r -> resetPwd(st, r, r.s("userPhone"), r.p("phoneCheckcode")));
        s.open("/usermgrAction!forgetPwdByEmail.do", r -> resetPwd(st, r, r.s("userEmail"), r.p("emailCheckcode")));
        s.member("/usermgrAction!modifyPwd.do", r -> {
            if (!r.user.s("passwd").equalsIgnoreCase(r.s("old_pwd"))) {
                return fail("原密码错误");
            }
            if (r.s("new_pwd").isEmpty()) {
                return fail("请输入新密码");
            }
            r.user.put("passwd", r.s("new_pwd"));
            return ok("密码修改成功");
        });
        s.member("/usermgrAction!activeEmail.do", r -> {
            String email = r.s("userEmail");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail("请输入正确的邮箱");
            }
            Row other = st.userByLogin(email);
            if (other != null && other != r.user) {
                return fail("该邮箱已被其他账号绑定");
            }
            st.issueCode(email);
            return ok("验证码已发送至您的邮箱");
        });
        s.member("/usermgrAction!sendChangeEmailLink.do", r -> {
            if (!r.user.s("passwd").equalsIgnoreCase(r.s("userPwd"))) {
                return fail("密码错误");
            }
            st.issueCode(r.s("userEmail"));
            return ok("邮件已发送，请注意查收");
        });
        s.member("/usermgrAction!updateUserEmailByPwd.do", r -> bind(st, r, "userEmail", "emailCheckcode", "email"));
        s.member("/usermgrAction!activePhoneNumber.do", r -> {
            String phone = r.s("userPhone");
            if (!phone.matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            Row other = st.userByLogin(phone);
            if (other != null && other != r.user) {
                return fail("该手机号已被其他账号绑定");
            }
            st.issueCode(phone);
            return ok("验证码已发送");
        });
        s.member("/usermgrAction!updatePhoneByPwd.do", r -> bind(st, r, "userPhone", "phoneCheckcode", "mobile"));
        s.member("/usermgrAction!updateUserIofo.do", r -> {
            // the app sends all four fields each time: an unchanged nickname (also none yet) is not checked
            if (r.has("nickname") && !r.s("nickname").equals(r.user.s("nickName"))) {
                String error = nickError(st, r.user, r.s("nickname"));
                if (error != null) {
                    return fail(error);
                }
                r.user.with("nickName", r.s("nickname")).with("nickname", r.s("nickname"));
            }
            if (r.has("headphoto")) {
                r.user.put("headphotoOri", Store.key(r.s("headphoto")));
            }
            if (r.has("wechatNum")) {
                r.user.put("wechatNum", r.s("wechatNum"));
            }
            if (r.has("qq")) {
                r.user.put("qq", r.s("qq"));
            }
            return ok("修改成功");
        });
        // msg "true" = the name is taken, "false" = changed (EditNickNameAct)
        s.member("/communityAction!updateNickname.do", r -> {
            if (r.s("nickname").trim().isEmpty()) {
                return fail("昵称不能为空");
            }
            if (nickError(st, r.user, r.s("nickname")) != null) {
                return ok("true");
            }
            r.user.with("nickName", r.s("nickname")).with("nickname", r.s("nickname"));
            return ok("false");
        });

        s.open("/publicPhoneAction!getSystemConfig.do", r -> {
            Row oss = new Row().with("bucketName", Store.BUCKET).with("datacenter", r.host).with("imgstorage", r.host)
                    .with("basetime", System.currentTimeMillis() / 1000).with("ossUrl", r.host);
            return data(oss).with("date", oss);
        });
        s.open("/sts/stsAction!getToken.do", r -> {
            String name = first(r, "user_name", "userName", "username");
            String pwd = first(r, "pwd", "password");
            Row u = st.userByLogin(name);
            if (!GUEST.equals(name) && (u == null || !u.s("passwd").equalsIgnoreCase(pwd))) {
                return fail("用户名或密码错误");
            }
            // These keys are random strings that nothing here ever checks. Keys issued by Alibaba
            // Cloud STS are checked by OSS on every signed request, and OSS refuses them once they
            // expire.
            Row token = new Row().with("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                    .with("accessKeySecret", UUID.randomUUID().toString().replace("-", ""))
                    .with("securityToken", UUID.randomUUID().toString() + UUID.randomUUID())
                    .with("expiration", System.currentTimeMillis() / 1000 + 3600);
            Row resp = ok("ok");
            resp.putAll(token);
            return resp.with("data", token);
        });

        s.member("/scorePhoneAction!getUserScore.do", r -> data(new Row().with("score", String.valueOf(st.score(r.user)))));
        s.member("/scorePhoneAction!detailUserScore.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (int i = st.scores.size() - 1; i >= 0; i--) {
                if (st.scores.get(i).s("_uid").equals(r.user.s("id"))) {
                    rows.add(st.scores.get(i).out());
                }
            }
            return r.page(rows);
        });

        s.member("/notifyPhoneAction!notifyListCount.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (String typesystem : new String[]{"2", "3"}) {
                List<Row> mine = Store.select(st.messages, m -> m.s("_uid").equals(r.user.s("id")) && typesystem.equals(m.s("typesystem")));
                long unread = mine.stream().filter(m -> "2".equals(m.s("state"))).count();
                rows.add(new Row().with("typesystem", typesystem).with("total", String.valueOf(mine.size()))
                        .with("num", String.valueOf(unread)));
            }
            return data(rows);
        });
        s.member("/notifyPhoneAction!notifyList.do", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row m : Store.newest(Store.select(st.messages, m -> m.s("_uid").equals(r.user.s("id"))
                    && m.s("typesystem").equals(r.s("typesystem")) && (r.p("type") == null || r.s("type").equals(m.s("type")))
                    && (r.p("state") == null || r.s("state").equals(m.s("state")))))) {
                rows.add(m.out());
            }
            return r.page(rows);
        });
        s.member("/notifyPhoneAction!updateNotifyStateYes.do", r -> {
            for (String id : Store.ids(r.p("ids"))) {
                Row m = Store.own(st.messages, id, r.user);
                if (m != null) {
                    m.put("state", "1");
                }
            }
            return ok();
        });
        s.member("/notifyPhoneAction!deleteNotify.do", r -> {
            for (String id : Store.ids(r.p("ids"))) {
                if (Store.own(st.messages, id, r.user) != null) {
                    st.messages.remove(id);
                }
            }
            return ok("删除成功");
        });

        s.open("/otherAction!addFeedBack.do", r -> {
            if (r.s("content").trim().isEmpty()) {
                return fail("请输入反馈内容");
            }
            st.feedbacks.add(new Row().with("content", r.s("content")).with("email", r.s("email"))
                    .with("mobile", r.s("mobile")).with("ctime", Store.now()).with("_uid", r.user == null ? "" : r.user.s("id")));
            return ok("感谢您的反馈");
        });
        s.open("/otherAction!androidAPKDownLoad.do", r -> data(new Row().with("url", r.base() + StubServer.APK_PATH)
                .with("versioncode", st.versionCode).with("content", "修复已知问题，提升稳定性")));
        s.open("/otherAction!userStatistics.do", r -> {
            Row row = new Row().with("ctime", Store.now());
            for (String key : new String[]{"devicenum", "versionnum", "phonetype", "systemtype", "channel", "platform", "type"}) {
                row.put(key, r.s(key));
            }
            st.statistics.add(row);
            return ok();
        });
    }

    private static Row login(Store st, Req r) {
        Row u = st.userByLogin(r.s("user_name"));
        if (u == null || !u.s("passwd").equalsIgnoreCase(r.s("pwd"))) {
            return fail("用户名或密码错误");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean first = !today.equals(u.s("_lastLogin"));
        if (first) {
            u.put("_lastLogin", today);
            st.award(u, "每日登录", Store.LOGIN_SCORE);
        }
        // passwd is echoed as sent: the app keeps it for re-login and the STS token
        return data(st.userOut(u, r.host).with("passwd", r.s("pwd"))).with("msg", "登录成功")
                .with("loginScoreFlag", first ? "1" : "0").with("loginScore", String.valueOf(first ? Store.LOGIN_SCORE : 0));
    }

    private static Row resetPwd(Store st, Req r, String target, String code) {
        Row u = st.userByLogin(target);
        if (u == null || target.isEmpty()) {
            return fail("账号不存在");
        }
        String error = st.useCode(target, code);
        if (error != null) {
            return fail(Req.CODE_EXPIRED, error);
        }
        if (r.s("password").isEmpty()) {
            return fail("请输入新密码");
        }
        u.put("passwd", r.s("password"));
        return data(st.userOut(u, r.host)).with("msg", "密码已重置，请重新登录");
    }

    /** Binds a new e-mail or mobile after checking its code (and the password when userPwdNeed is "1"). */
    private static Row bind(Store st, Req r, String key, String codeKey, String field) {
        if ("1".equals(r.s("userPwdNeed")) && !r.user.s("passwd").equalsIgnoreCase(r.s("userPwd"))) {
            return fail("密码错误");
        }
        String value = r.s(key);
        Row other = st.userByLogin(value);
        if (value.isEmpty() || other != null && other != r.user) {
            return fail("该账号已被其他用户绑定");
        }
        String error = st.useCode(value, r.p(codeKey));
        if (error != null) {
            return fail(Req.CODE_EXPIRED, error);
        }
        r.user.put(field, value);
        if ("email".equals(field)) {
            r.user.put("emailActivat", "1");
        }
        return ok("绑定成功");
    }

    private static String nickError(Store st, Row user, String nick) {
        if (nick.trim().isEmpty()) {
            return "昵称不能为空";
        }
        for (Row u : st.users.values()) {
            if (u != user && nick.equals(u.s("nickName"))) {
                return "该昵称已被使用";
            }
        }
        return null;
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) {
            if (r.p(k) != null) {
                return r.p(k);
            }
        }
        return "";
    }
}
