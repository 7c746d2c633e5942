/*
 * Builds and shows the app's modal dialogs: a plain system alert, several variants of one shared
 * custom layout (message only, title and message, relabelled confirm, free text, password,
 * length-limited text), a notice with a checkbox, a success notice and a two-choice picker. Each
 * custom variant inflates its layout, hides or fills the views it needs, wires click handlers and
 * then shows the dialog; all but the two plain alerts return the shown AlertDialog so the caller
 * can dismiss it later. Every view click handler first passes the view to
 * NBSEventTrace.onClickEvent, then reports to the caller through one of the three nested callback
 * interfaces and/or dismisses. Input dialogs and the picker hand back a String, while the confirm
 * dialogs call a no-argument success(). No state is kept between calls.
 */
package com.pelrenia.originalitytreasure.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;

/**
 * 弹框显示工具类
 *
 */
public class AlertDialogUtil {
    /**
     * 提醒框(可设置提示内容)
     *
     */
    public static void showAlert(Context context, String title, String msg) {
        // Passing a null listener gives a dialog whose confirm button only closes it, because
        // AlertDialog dismisses after any button tap whether or not a listener is set.
        showAlert2(context, title, msg, null);
    }

    /**
     * 提醒框第二个事件监听
     *
     * @param context   上下文
     * @param title     标题
     * @param msg       内容
     * @param listeners listeners
     */
    public static void showAlert2(Context context, String title, String msg, DialogInterface.OnClickListener listeners) {
        // The button label comes from R.string.confirm. The dialog is built and shown in one chain
        // and not returned, so a caller cannot dismiss it in code; it closes only through the
        // button or the usual back or outside-tap handling.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.confirm), listeners).create().show();
    }

    /**
     * 注册声明dialog
     *
     * @param context  上下文
     * @param message  内容
     * @param listener 监听
     */
    public static AlertDialog showVoiceDialog(Context context, String message, final AlertListener listener) {
        // The dialog is created first and the inflated view is set on the dialog itself rather
        // than on the builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_voice, null, false);
        dialog.setView(view);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_voice);
        TextView finishView = (TextView) view.findViewById(R.id.dialog_voice_finish);
        messageView.setText(message);
        // The finish text only closes the dialog; no callback runs.
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 仅有信息确认的弹出框
     *
     * @param msg
     * @param confirmListener
     */
    public static AlertDialog showMsgConfirmDialog(Context context, String msg, final ConfirmListener confirmListener) {
        // Reuses the shared custom layout and hides the title, the middle view, the input row and
        // the cancel button, so only the message and the confirm button remain.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleTV = ((TextView) view.findViewById(R.id.tv_dialog_title));
        titleTV.setVisibility(View.GONE);
        View viewMiddle = view.findViewById(R.id.view_dialog_middle);
        viewMiddle.setVisibility(View.GONE);
        TextView messageTV = ((TextView) view.findViewById(R.id.tv_dialog_message));
        messageTV.setVisibility(View.VISIBLE);
        messageTV.setText(msg);
        LinearLayout inputLL = ((LinearLayout) view.findViewById(R.id.ll_dialog_custom_input));
        inputLL.setVisibility(View.GONE);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        cancelBtn.setVisibility(View.GONE);
        View viewLine = view.findViewById(R.id.view_dialog_middle);
        viewLine.setVisibility(View.GONE);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_dialog_confirm);

        // success() runs before dismiss(), so the callback sees the dialog still open, and if it
        // throws, the dialog stays on screen.
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // confirmListener must be non-null; a null one throws NullPointerException on the
                // first tap, not when the dialog is built.
                confirmListener.success();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 标题和内容且确定和取消的弹出框
     *
     * @param title
     * @param msg
     * @param confirmListener
     */
    public static AlertDialog showTitleMsgDialog(Context context, String title, String msg, final ConfirmListener confirmListener) {
        // Shows both the title and the message with two buttons; the input row is hidden and the
        // middle view keeps the layout's own visibility.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleTV = ((TextView) view.findViewById(R.id.tv_dialog_title));
        titleTV.setText(title);
        TextView messageTV = ((TextView) view.findViewById(R.id.tv_dialog_message));
        messageTV.setVisibility(View.VISIBLE);
        messageTV.setText(msg);
        LinearLayout inputLL = ((LinearLayout) view.findViewById(R.id.ll_dialog_custom_input));
        inputLL.setVisibility(View.GONE);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        // Cancel closes without calling back, so the caller hears only about a confirm.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.btn_dialog_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                confirmListener.success();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 显示一条信息，有取消和确定
     */
    public static AlertDialog showMsgDialog(Context context, String msg, final ConfirmListener confirmListener) {
        // Same as showTitleMsgDialog, except that the title view is hidden and only msg is shown.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleTV = ((TextView) view.findViewById(R.id.tv_dialog_title));
        titleTV.setVisibility(View.GONE);
        TextView messageTV = ((TextView) view.findViewById(R.id.tv_dialog_message));
        messageTV.setVisibility(View.VISIBLE);
        messageTV.setText(msg);
        LinearLayout inputLL = ((LinearLayout) view.findViewById(R.id.ll_dialog_custom_input));
        inputLL.setVisibility(View.GONE);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.btn_dialog_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                confirmListener.success();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
    /**
     * 显示弹出确认信息框
     * @param context
     * @param msg
     * @param rightText
     * @param confirmListener
     * @return
     */
    public static AlertDialog showMsgRightDialog(Context context, String msg,String rightText, final ConfirmListener confirmListener) {
        // The message goes into the title view (tv_dialog_title), not tv_dialog_message, so it
        // takes the title's styling; the message view keeps whatever visibility the layout gives
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView messageTV = ((TextView) view.findViewById(R.id.tv_dialog_title));
        messageTV.setText(msg);
        LinearLayout inputLL = ((LinearLayout) view.findViewById(R.id.ll_dialog_custom_input));
        inputLL.setVisibility(View.GONE);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.btn_dialog_confirm);
        // rightText replaces the confirm button's label; cancel keeps the layout's label.
        confirmBtn.setText(rightText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                confirmListener.success();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 显示弹出确认信息框
     * @param context
     * @param msg
     * @param rightText
     * @param confirmListener
     * @return
     */
    public static AlertDialog showMsgRightDialog(Context context, String msg,String rightText, int msgColorValue,final ConfirmListener confirmListener) {
        // Same as the four-argument overload, plus a text colour for the message.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView messageTV = ((TextView) view.findViewById(R.id.tv_dialog_title));
        messageTV.setText(msg);
        // msgColorValue is a packed ARGB colour int, such as 0xFFFF0000 for opaque red, not a
        // colour resource id; a raw R.color id passed here would be read as an arbitrary colour.
        messageTV.setTextColor(msgColorValue);
        LinearLayout inputLL = ((LinearLayout) view.findViewById(R.id.ll_dialog_custom_input));
        inputLL.setVisibility(View.GONE);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.btn_dialog_confirm);
        confirmBtn.setText(rightText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                confirmListener.success();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
    /**
     * 自定义Dialog（带输入框）
     *
     * @param context   环境
     * @param titleId   标题id
     * @param listener 监听
     */
    public static AlertDialog showCustomInputDialog(Context context, int titleId, final AlertListener listener) {
        // Delegates with an empty prefill, so the field starts blank.
        return  showCustomInputDialogWidthText(context,titleId,"",listener);
    }

    /**
     * 自定义Dialog（带输入框）
     *
     * @param context   环境
     * @param titleId   标题id
     * @param text      内容
     * @param listener 监听
     */
    public static AlertDialog showCustomInputDialogWidthText(Context context, int titleId, String text, final AlertListener listener) {
        // The title comes from a string resource id, and text is placed in the field before the
        // watcher below is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        titleView.setText(titleId);
        final EditText editTextView = (EditText) view.findViewById(R.id.et_dialog_custom);
        editTextView.setText(text);
        final ImageView deleteView = (ImageView) view.findViewById(R.id.iv_dialog_delete);
        Button cancelView = (Button) view.findViewById(R.id.btn_dialog_cancel);
        Button confirmView = (Button) view.findViewById(R.id.btn_dialog_confirm);
        // Because the watcher is added after the prefill, the clear icon keeps the layout's
        // visibility until the first edit, even when text is non-empty.
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear icon visible only while the field holds at least one character.
                if (s.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // setText("") also fires the watcher above, which hides the icon as well.
                editTextView.setText("");
                deleteView.setVisibility(View.GONE);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The field's Editable goes through Util.getEditTextContent, and that result is
                // passed to onSuccess before the dialog closes; an empty field is still reported.
                listener.onSuccess(Util.getEditTextContent(editTextView.getText()));
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
    /**
     * 自定义Dialog（带密码输入框）
     *
     * @param context   环境
     * @param titleId   标题id
     * @param listener 监听
     */
    public static AlertDialog showCustomPwdInputDialog(Context context, int titleId, final AlertListener listener) {
        // The same input dialog as showCustomInputDialogWidthText, but with no prefill and with
        // masked input.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        titleView.setText(titleId);
        final EditText editTextView = (EditText) view.findViewById(R.id.et_dialog_custom);
        final ImageView deleteView = (ImageView) view.findViewById(R.id.iv_dialog_delete);
        Button cancelView = (Button) view.findViewById(R.id.btn_dialog_cancel);
        Button confirmView = (Button) view.findViewById(R.id.btn_dialog_confirm);
        // The hint reuses the title resource, so the empty field repeats the title text.
        editTextView.setHint(titleId);
        // The password variation works only together with TYPE_CLASS_TEXT; together they make the
        // field show masked characters.
        editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                editTextView.setText("");
                deleteView.setVisibility(View.GONE);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                listener.onSuccess(Util.getEditTextContent(editTextView.getText()));
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }



    /**
     * 自定义Dialog（带输入框,加限制）
     *
     * @param context      环境
     * @param titleId      标题id
     * @param hintId      输入框提示，也是超过限制数量时候的提示
     * @param size        限制数量
     * @param listener    监听 确定
     */
    public static AlertDialog showCustomInputDialogWithLimit(final BaseActivity context, int titleId, final int hintId, final int size, final AlertListener listener) {
        // context must be a BaseActivity because overflow is reported through its showToast.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        titleView.setText(titleId);
        final EditText editTextView = (EditText) view.findViewById(R.id.et_dialog_custom);
        final ImageView deleteView = (ImageView) view.findViewById(R.id.iv_dialog_delete);
        Button cancelView = (Button) view.findViewById(R.id.btn_dialog_cancel);
        Button confirmView = (Button) view.findViewById(R.id.btn_dialog_confirm);
        // hintId is both the empty-field hint and the toast shown when input goes past size.
        editTextView.setHint(hintId);
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims after every change. For example, with size 10 and a paste that makes 13
                // characters: the toast shows, the first 10 characters are kept, and setText fires
                // this method again with length 10, which is not over the limit, so it does not
                // loop. The head of the text is always kept, so text pasted in the middle pushes
                // the end off. With size 0, any typed input is cleared.
                if (s.length() > size) {
                    context.showToast(hintId);
                    CharSequence str = s.subSequence(0, size);
                    // The selection is set on the over-long text, where index size is still in
                    // range, before that text is replaced.
                    editTextView.setSelection(size);
                    editTextView.setText(str);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                editTextView.setText("");
                deleteView.setVisibility(View.GONE);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                listener.onSuccess(Util.getEditTextContent(editTextView.getText()));
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 自定义Dialog（带输入框,加限制）
     *
     * @param context      environment
     * @param titleId      title id
     * @param hintLimitId 最大字符限制错误提示
     * @param text         内容
     * @param size         限制数量
     * @param listener     监听
     */
    public static AlertDialog showCustomInputDialogWithLimit(final BaseActivity context, int titleId, final int hintLimitId, String text, final int size, final AlertListener listener) {
        // The same limit dialog as the overload above, but with a prefill; hintLimitId serves as
        // both the hint and the overflow toast.
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        titleView.setText(titleId);
        final EditText editTextView = (EditText) view.findViewById(R.id.et_dialog_custom);
        final ImageView deleteView = (ImageView) view.findViewById(R.id.iv_dialog_delete);
        Button cancelView = (Button) view.findViewById(R.id.btn_dialog_cancel);
        Button confirmView = (Button) view.findViewById(R.id.btn_dialog_confirm);
        editTextView.setHint(hintLimitId);
        // The string passed as text becomes the field's initial text. It is set before the
        // watcher, so a prefill longer than size is not cut until the next edit.
        editTextView.setText(text);
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same trimming as the other overload; for example, size 5 and "abcdefg" leave
                // "abcde" after one toast.
                if (s.length() > size) {
                    context.showToast(hintLimitId);
                    CharSequence str = s.subSequence(0, size);
                    editTextView.setSelection(size);
                    editTextView.setText(str);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                editTextView.setText("");
                deleteView.setVisibility(View.GONE);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                listener.onSuccess(Util.getEditTextContent(editTextView.getText()));
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 自定义Dialog 注意信息
     *
     * @param context        上下文
     * @param deleteListener alert监听的
     */
    public static AlertDialog showCustomDialog(Context context, final AlertListenerDelete deleteListener) {
        // A notice with a single confirm button and a checkbox; there is no cancel button to wire.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom_alert, null, false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_dialog_tip);
        Button button = (Button) view.findViewById(R.id.btn_alert_dialog_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Only a checked box writes the "hasHint" preference (as true); an unchecked box
                // writes nothing, so an earlier true value stays.
                if (checkBox.isChecked()) {
                    App.getPreferencesManager().userSave("hasHint", true);
                }
                // The preference is saved before the callback, so the listener can already read
                // the new value.
                deleteListener.onSuccess();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 原创信息发布作品成功提示框
     *
     * @param context
     * @param confirmListener
     * @return
     */
    public static AlertDialog showUploadOriSucess(Context context, String content, final ConfirmListener confirmListener) {
        // The success notice sets content as its text and has a single OK text view as its only
        // control.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widage_dialog_custom_ok, null);
        TextView contentTextView = (TextView) view.findViewById(R.id.tv_content_ok);
        contentTextView.setText(content);
        final TextView okTextView = (TextView) view.findViewById(R.id.tv_ok);
        builder.setView(view);
        final AlertDialog mDialog = builder.create();
        // The dialog is shown before the OK listener is attached; both run in the same call, so no
        // tap can arrive in between.
        mDialog.show();
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Unlike the confirm dialogs, this one dismisses before calling success(), so the
                // callback runs with the dialog already closed.
                mDialog.dismiss();
                confirmListener.success();
            }
        });
        return mDialog;

    }


    /**
     * dialog带两个选择
     *
     * @param context
     * @param title
     * @return
     */
    public static AlertDialog optionDialog(Context context, String title, int contentId1, int contentId2, final AlertListener mListener) {
        // The title is a String, while the two choices are string resource ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_option, null);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        final TextView contentView1 = (TextView) view.findViewById(R.id.dialog_set_tag);
        final TextView contentView2 = (TextView) view.findViewById(R.id.dialog_delete);
        titleView.setText(title);
        contentView1.setText(contentId1);
        contentView2.setText(contentId2);
        builder.setView(view);
        final AlertDialog mDialog = builder.create();
        mDialog.show();
        contentView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The first choice reports "0" and the second "1", as strings, so the caller
                // compares text, not ints.
                mListener.onSuccess("0");
                mDialog.dismiss();
            }
        });
        contentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mListener.onSuccess("1");
                mDialog.dismiss();
            }
        });
        return mDialog;
    }

    /**
     * 删除对话框接口
     */
    public interface AlertListenerDelete {
        /**
         * Called by showCustomDialog after any checkbox preference has been saved.
         */
        void onSuccess();
    }

    /**
     * alert输入框
     */
    public interface AlertListener {
        /**
         * Receives the field's text from the input dialogs, or "0"/"1" from optionDialog.
         */
        void onSuccess(String str);
    }

    /**
     * alert取消、确认
     */
    public interface ConfirmListener {
        /**
         * Called on confirm; showUploadOriSucess calls it after dismissing, the other dialogs
         * before.
         */
        void success();
    }

}
