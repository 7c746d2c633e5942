package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.uimodule.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the replacement server, the app pointed at it, and waiting for answers. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the server once and points the app's base-URL setting (test_url) at it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("test_url", Context.MODE_PRIVATE)
                .edit().putString("url", server.getBaseUrl()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive on it), for at most 15 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes one APIClient call and returns the body the server answered (null on failure). */
    public static String call(Consumer<TextHttpResponseHandler> request) {
        final String[] body = new String[1];
        final boolean[] finished = new boolean[1];
        request.accept(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                body[0] = content;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body[0] = null;
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        await(() -> finished[0]);
        return body[0];
    }

    /** Logs in as the app does (MD5 of the password) and returns the parsed answer. */
    public static BaseResponse<LoginUser> login(String name, String pwd) {
        return new Gson().fromJson(call(h -> APIClient.login(name, MD5.getMd5(pwd), h)),
                new TypeToken<BaseResponse<LoginUser>>() {}.getType());
    }

    /** Registers a new phone user with the code the server issued, then logs in. */
    public static BaseResponse<LoginUser> registerAndLogin(String phone, String pwd) {
        StubServer server = server();
        call(h -> APIClient.getVerifyCode(phone, h));
        String code = server.lastCode(phone);
        BaseResponse<LoginUser> registered = new Gson().fromJson(
                call(h -> APIClient.register(phone, MD5.getMd5(pwd), code, h)),
                new TypeToken<BaseResponse<LoginUser>>() {}.getType());
        assertTrue(registered.getMsg(), registered.isSuccess());
        return login(phone, pwd);
    }

    /** A new user, registered, logged in and saved in the app as LoginAct saves it. */
    public static LoginUser loginNewUser(String phone) {
        LoginUser user = registerAndLogin(phone, "secret1").getData();
        Constants.saveUserInfo(user);
        return user;
    }

    /**
     * Registers a work of the logged-in user of this type (2 picture, 3 audio, 4 video, 6 text)
     * whose file, the bytes 1, 2, 3, the OSS stand-in stored first; returns its id.
     */
    public static String addWork(String name, String type) {
        OriginalityInfo work = new OriginalityInfo();
        work.name = name;
        work.type = type;
        work.content = "正文" + name;
        work.size = "3";
        work.md5 = "md5" + name.hashCode();
        work.ossObjectkey = "file/" + work.md5;
        work.updatetime = "";
        work.userId = Constants.getUserInfo().getId();
        try {
            HttpURLConnection put = (HttpURLConnection) new URL(server().getBaseUrl() + "/works/" + work.ossObjectkey).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write(new byte[]{1, 2, 3});
            }
            assertTrue(put.getResponseCode() == 200);
            return new JSONObject(call(h -> APIClient.addCreation(work, "2", "", h))).getString("id");
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a work (type 1, document) of the logged-in user on the server; returns its id. */
    public static String addWork(String name) {
        OriginalityInfo work = new OriginalityInfo();
        work.name = name;
        work.type = "1";
        work.content = "正文";
        work.size = "1";
        work.md5 = "md5" + name.hashCode();
        work.ossObjectkey = "file/text/" + work.md5 + ".txt";
        work.updatetime = "";
        work.userId = Constants.getUserInfo().getId();
        try {
            return new JSONObject(call(h -> APIClient.addCreation(work, "2", "", h))).getString("id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
