package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.ui.MainAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, for the job tests: it keeps the back stack that Android would
 * (the activities the app starts, MainAct as singleTask, results handed back to the activity that
 * asked for them), and taps, types and waits on the screen on top.
 */
public final class Driver {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent request;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent request, int requestCode) {
            this.controller = controller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();

    /** The app opened at its main screen, pointed at the replacement server. */
    public static Driver startMain() {
        TestSupport.server();
        Driver driver = new Driver();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        driver.push(new Intent(RuntimeEnvironment.getApplication(), MainAct.class), -1);
        driver.settle();
        return driver;
    }

    /** The activity on top. */
    public Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        if (!type.isInstance(top())) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, but it is " + top().getClass().getSimpleName());
        }
        return (T) top();
    }

    /** Runs the app until it is quiet: answers from the server have landed and started or finished activities are on the stack. */
    public Driver settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            quiet = step() ? 0 : quiet + 1;
        }
        return this;
    }

    /** Runs the app until the condition holds. */
    public Driver until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + top().getClass().getSimpleName());
            }
            step();
        }
        return settle();
    }

    /** Runs the app until the given screen is on top. */
    public <T extends Activity> T until(Class<T> type) {
        until(() -> type.isInstance(top()));
        return top(type);
    }

    private boolean step() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        List<ShadowActivity.IntentForResult> all = new ArrayList<>();
        while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            all.add(0, started);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult next : all) {
            open(next.intent, next.requestCode);
            changed = true;
        }
        while (stack.size() > 1 && top().isFinishing()) {
            close();
            changed = true;
        }
        return changed;
    }

    private void open(Intent intent, int requestCode) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            return; // an outside app (camera, browser, installer...): nothing to run here
        }
        if (MainAct.class.getName().equals(name)) {
            // singleTask: the activities above it are closed and it gets the intent
            while (!(top() instanceof MainAct)) {
                close();
            }
            stack.get(stack.size() - 1).controller.newIntent(intent);
            return;
        }
        ActivityController<? extends Activity> caller = stack.get(stack.size() - 1).controller;
        caller.pause();
        push(intent, requestCode);
        caller.stop();
    }

    private void push(Intent intent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the top activity and hands its result to the one below, which comes back. */
    private void close() {
        Entry done = stack.remove(stack.size() - 1);
        Activity finished = done.controller.get();
        if (!finished.isFinishing()) {
            finished.finish();
        }
        done.controller.pause().stop().destroy();
        Entry below = stack.get(stack.size() - 1);
        if (done.requestCode >= 0) {
            shadowOf(below.controller.get()).receiveResult(done.request, shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        below.controller.restart().resume();
    }

    /** Back, as the device's back key. */
    public Driver back() {
        top().onBackPressed();
        return settle();
    }

    public View view(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + top().getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    public Driver click(int id) {
        View view = view(id);
        if (!view.isShown()) {
            throw new AssertionError(top().getResources().getResourceEntryName(id) + " is not shown on " + top().getClass().getSimpleName());
        }
        view.performClick();
        return settle();
    }

    public Driver type(int id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    /** Taps the shown view with this text: in the open dialog or pop-up if there is one, else on the screen. */
    public Driver clickText(String text) {
        View root = window();
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown on " + top().getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /** Whether a view with this text is shown in the open dialog or pop-up, or on the screen. */
    public boolean shows(String text) {
        return findText(window(), text) != null;
    }

    /** The root of what the user sees on top: a shown dialog, else a shown pop-up, else the screen. */
    public View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        return top().getWindow().getDecorView();
    }

    public AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The last toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
