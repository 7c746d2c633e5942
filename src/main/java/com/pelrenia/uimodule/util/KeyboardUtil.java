/*
 * Static helpers that show and hide the soft keyboard through the system InputMethodManager.
 * hideSoftInput finds the focused view of an activity and hands it to hideKeyboard, which hides
 * the keyboard by that view's window token. showSoftInput focuses an EditText before asking for
 * the keyboard, and showSoftInputDelay sets focus and cursor at once but calls showSoftInput only
 * 200 ms later.
 */
package com.pelrenia.uimodule.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {

    /**
     * 隐藏当前获得焦点的输入框的软键盘
     */
    public static void hideSoftInput(Activity activity) {
        // getCurrentFocus returns null when nothing in the window has focus, and then there is no
        // window token to hide by, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    /**
     * 隐藏view的软键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 asks for the keyboard to be hidden however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 输入框获得焦点并弹出软键盘
     */
    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 光标移到selection处，等输入框布局完成后再弹出软键盘
     */
    public static void showSoftInputDelay(final EditText editText, int selection) {
        editText.requestFocus();
        // selection must lie between 0 and the text length, or setSelection throws
        // IndexOutOfBoundsException.
        editText.setSelection(selection);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(editText);
            }
        }, 200);
    }
}
