/*
 * Shows a full-screen menu popup at the bottom of the activity window and forwards taps on its
 * entries and its background to a PlusMenuOption. getInstance records the activity and builds the
 * popup, setPlusMenuOption supplies the receiver, and show displays the popup with the window
 * dimmed. The menu does not close itself on a tap; each tap, including one on the background, is
 * passed on as a view id.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;

public class MainPlusPopView extends PopupWindow implements View.OnClickListener {

    /**
     * This is static and overwritten by each getInstance call; show uses the latest activity, and
     * the retry and the dismiss listener use the activity that show was called on.
     */
    private static Activity context;

    /**
     * 构造
     */
    private MainPlusPopView(View contentView, int width, int height,
                            boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Each call builds a new popup; nothing is cached apart from the static activity.
     */
    public static MainPlusPopView getInstance(Activity activity) {
        context = activity;
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.widget_main_plus_pop, null);
        MainPlusPopView mainPlusPopView = new MainPlusPopView(contentView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mainPlusPopView.init();

        return mainPlusPopView;
    }

    private void init() {
        View contentView = this.getContentView();
        // The root itself listens, so a background tap reaches onClick with the root's id, just
        // like the menu icon and the eight text entries.
        contentView.setOnClickListener(this);
        ImageView menuIV = (ImageView) contentView.findViewById(R.id.main_menu_menu);
        menuIV.setOnClickListener(this);
        TextView textTV = (TextView) contentView.findViewById(R.id.main_menu_text);
        textTV.setOnClickListener(this);
        TextView imageTV = (TextView) contentView.findViewById(R.id.main_menu_image);
        imageTV.setOnClickListener(this);
        TextView audioTV = (TextView) contentView.findViewById(R.id.main_menu_audio);
        audioTV.setOnClickListener(this);
        TextView videoTV = (TextView) contentView.findViewById(R.id.main_menu_video);
        videoTV.setOnClickListener(this);
        TextView localTV = (TextView) contentView.findViewById(R.id.main_menu_local);
        localTV.setOnClickListener(this);
        TextView trademarkTV = (TextView) contentView.findViewById(R.id.main_menu_trademark);
        trademarkTV.setOnClickListener(this);
        TextView patentTV = (TextView) contentView.findViewById(R.id.main_menu_patent);
        patentTV.setOnClickListener(this);
        TextView copyrightTV = (TextView) contentView.findViewById(R.id.main_menu_copyright);
        copyrightTV.setOnClickListener(this);
    }

    public void show() {
        // Copied into a final local so the delayed retry and the dismiss listener can capture it.
        final Activity activity = context;
        if (context.getWindow().isActive()) {
            showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            // A single retry is posted 600 ms later when the window is not active yet.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.getWindow().isActive()) {
                        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    } else {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.alpha = 1f;
                        activity.getWindow().setAttributes(lp);
                    }
                }
            }, 600);
        }
        // The window is dimmed to 40% right away, even when showing is deferred. The dismiss
        // listener, or a skipped retry, sets alpha back to 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.4f;
        context.getWindow().setAttributes(lp);
        // These are set after the show call, and update() applies them to a popup that may already
        // be showing.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        update();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 监听器
     */
    private PlusMenuOption plusMenuOption;

    public void setPlusMenuOption(PlusMenuOption option) {
        this.plusMenuOption = option;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // setPlusMenuOption must be called before the first tap, because the receiver is used
        // without a null check.
        plusMenuOption.clickPlusMenuItem(view.getId());
    }

    /**
     * 点击不同菜单的监听
     */
    public interface PlusMenuOption {
        /**
         * Receives the tapped view's id; the receiver decides whether to dismiss the popup.
         */
        void clickPlusMenuItem(int itemId);
    }

}
