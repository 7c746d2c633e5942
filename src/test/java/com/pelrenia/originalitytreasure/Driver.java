package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
    /** The intents the app sent to outside apps (camera, gallery, installer...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    /** The app opened at its main screen, pointed at the replacement server. */
    public static Driver startMain() {
        TestSupport.server();
        Driver driver = new Driver();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        driver.push(new Intent(RuntimeEnvironment.getApplication(), MainAct.class), -1);
        driver.settle();
        return driver;
    }

    /** The app opened at the screen that another app's intent (a share...) names, pointed at the replacement server. */
    public static Driver start(Intent intent) {
        TestSupport.server();
        Driver driver = new Driver();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        driver.push(intent, -1);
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
            outside.add(intent);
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
        Entry from = stack.get(stack.size() - 1);
        ActivityController<? extends Activity> caller = from.controller;
        caller.pause();
        push(intent, requestCode);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && caller.get().isFinishing()) {
            // the finishing caller hands the result it owes on to the new activity and leaves
            Entry opened = stack.remove(stack.size() - 1);
            stack.set(stack.size() - 1, new Entry(opened.controller, from.request, from.requestCode));
            caller.stop().destroy();
            return;
        }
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

    /** The device's home key, then the app's icon: the top screen stops and comes back. */
    public Driver leaveAndReturn() {
        stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
        return settle();
    }

    /** Back, as the device's back key. */
    public Driver back() {
        top().onBackPressed();
        return settle();
    }

    /** The view with this id on top; where several have it (tab fragments), the shown one. */
    public View view(int id) {
        View view = top().findViewById(id);
        if (view != null && !view.isShown()) {
            View shown = shownWithId(top().getWindow().getDecorView(), id);
            view = shown != null ? shown : view;
        }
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
        View view = findText(window(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown on " + top().getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /** Taps the row of a list (ListView, GridView...) that shows this text, as a user taps a list item. */
    public Driver clickRow(String text) {
        View row = row(text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** Long-presses the row of a list that shows this text. */
    public Driver longClickRow(String text) {
        View row = row(text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        }
        return settle();
    }

    /** The view with this id in the list row that shows this text. */
    public View inRow(String text, int id) {
        View view = row(text).findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + top().getResources().getResourceEntryName(id) + " in the row \"" + text + "\"");
        }
        return view;
    }

    /** Taps the view with this id in the list row that shows this text (a button inside a row). */
    public Driver clickInRow(String text, int id) {
        inRow(text, id).performClick();
        return settle();
    }

    private View row(String text) {
        View view = findText(window(), text);
        while (view != null && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no list row showing \"" + text + "\" on " + top().getClass().getSimpleName());
        }
        return view;
    }

    /** Drags the list down, up to its top and on, and lets go, as a finger does to refresh it. */
    public Driver pull(int listId) {
        View list = view(listId);
        long t = SystemClock.uptimeMillis();
        int y = 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 20; i++) {
            y += 300;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, y, 0));
        return settle();
    }

    /** Scrolls the list to its last row, so that the footer below it (where there is one) shows. */
    public Driver scrollToEnd(int listId) {
        ListView list = (ListView) view(listId);
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        return settle();
    }

    /** Scrolls the list down row by row until a row with this text shows. */
    public Driver scrollTo(int listId, String text) {
        ListView list = (ListView) view(listId);
        for (int i = 0; i < list.getCount() && !shows(text); i++) {
            list.setSelection(i);
            settle();
        }
        return this;
    }

    private static View shownWithId(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownWithId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
