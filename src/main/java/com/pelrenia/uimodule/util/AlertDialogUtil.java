/*
 * Static helpers that each build an AlertDialog and show it at once, returning nothing, so callers
 * can neither keep nor dismiss the dialog themselves. The helpers differ only in whether a title
 * is set and which buttons appear. Every cancel button has a null listener, so it just closes the
 * dialog without a callback.
 */
package com.pelrenia.uimodule.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框工具类
 */
public class AlertDialogUtil {

    /**
     * 提示框：内容msg，确定按钮文字positive(点击交给listener)，另有取消按钮
     */
    public static void showAlert(Context context, String msg, String positive,
                                 DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(positive, listener)
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * 提示框：标题title，内容msg，只有一个确定按钮(点击交给listener，可为null)
     */
    public static void showAlert2(Context context, String title, String msg,
                                  DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", listener)
                .create().show();
    }

    /**
     * 提示框：标题title，内容msg，确定按钮(点击交给listener)和取消按钮
     */
    public static void showAlert4(Context context, String title, String msg,
                                  DialogInterface.OnClickListener listener) {
        // Differs from showAlert only by adding a title and using a fixed confirm label instead of
        // a caller-given one.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * 选项列表：点击第which项交给listener
     */
    public static void shoItemOption(Context context, String[] items,
                                     DialogInterface.OnClickListener listener) {
        // The list has no buttons; listener receives the index of the tapped item in items, e.g. 0
        // for the first, and the dialog closes after the tap.
        new AlertDialog.Builder(context)
                .setItems(items, listener)
                .create().show();
    }
}
