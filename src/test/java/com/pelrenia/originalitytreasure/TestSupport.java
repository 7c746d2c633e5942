package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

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
}
