/*
 * Full-screen popup at the bottom of the window for sharing a discovery to Sina Weibo, QZone,
 * WeChat Moments, WeChat or QQ. getInstance stores the activity in a static field, inflates the
 * layout and routes every option and the background to onClick. show dims the activity window,
 * displays the popup (trying again once after 600 ms if the window is not active), restores full
 * opacity on dismiss and records the item to share. Each click dismisses the popup first, then
 * builds a OnekeyShare through ShareFactory with the fields that platform takes. Call show before
 * any option can be tapped, because it sets discoveriesItem.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.uimodule.util.LogUtils;

import java.util.HashMap;

public class SharePopView extends PopupWindow implements View.OnClickListener {

    /**
     * Static, so every getInstance call overwrites it and all instances use the most recently
     * passed activity.
     */
    private static BaseActivity context;

    private IShareListener iShareListener;

    private DiscoveriesItem discoveriesItem;

    /**
     * Private; instances come only from getInstance, which also wires the click listeners.
     */
    private SharePopView(View contentView, int width, int height,
                         boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public static SharePopView getInstance(BaseActivity activity) {
        context = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.widget_share_pop, null);
        SharePopView sharePopView = new SharePopView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sharePopView.initListener();
        return sharePopView;
    }

    private void initListener() {
        View contentView = getContentView();
        // The background view is also clickable; a tap on it reaches onClick's default branch,
        // which only dismisses.
        contentView.setOnClickListener(this);
        TextView cancelTV = (TextView) contentView.findViewById(R.id.tv_share_pop_cancel);
        cancelTV.setOnClickListener(this);
        TextView sinaMicroBlogTV = (TextView) contentView.findViewById(R.id.tv_share_pop_sina_microblog);
        sinaMicroBlogTV.setOnClickListener(this);
        TextView qzoneTV = (TextView) contentView.findViewById(R.id.tv_share_pop_qzone);
        qzoneTV.setOnClickListener(this);
        TextView wechatMomentsTV = (TextView) contentView.findViewById(R.id.tv_share_pop_wechat_moments);
        wechatMomentsTV.setOnClickListener(this);
        TextView wechatTV = (TextView) contentView.findViewById(R.id.tv_share_pop_wechat);
        wechatTV.setOnClickListener(this);
        TextView qqTV = (TextView) contentView.findViewById(R.id.tv_share_pop_qq);
        qqTV.setOnClickListener(this);
    }

    public void show(DiscoveriesItem discoveriesItem) {
        // showAtLocation needs the activity's window to be active. Otherwise a second attempt runs
        // after 600 ms, and if the window is still inactive the dim is undone, because no popup
        // appeared and onDismiss will not fire to restore it.
        if (context.getWindow().isActive()) {
            showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (context.getWindow().isActive()) {
                        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    } else {
                        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                        lp.alpha = 1f;
                        context.getWindow().setAttributes(lp);
                    }
                }
            }, 600);
        }
        // Dims right away, even when showing is deferred; the delayed task runs later and can
        // reset this to 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.4f; // 0.0-1.0
        context.getWindow().setAttributes(lp);
        setOutsideTouchable(true);
        setFocusable(true);
        update();
        // Restores full opacity whenever the popup closes, whether through a share option, cancel,
        // the background or an outside touch.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });

        // Stored for the click handlers and ShareCallBack, which read the item from the most
        // recent show.
        this.discoveriesItem = discoveriesItem;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);

        // Dismissing first restores the window's opacity before the share UI opens.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_share_pop_sina_microblog:
                weiboShare();
                break;
            case R.id.tv_share_pop_qzone:
                qzoneShare();
                break;
            case R.id.tv_share_pop_wechat_moments:
                wechatMomentsShare(discoveriesItem);
                break;
            case R.id.tv_share_pop_wechat:
                wechatShare(discoveriesItem);
                break;
            case R.id.tv_share_pop_qq:
                qqShare(discoveriesItem);
                break;
            default:
                break;
        }
    }

    private void weiboShare() {
        ShareFactory shareFactory = new ShareFactory(context, discoveriesItem);
        OnekeyShare oneKeyShare = shareFactory.create(SinaWeibo.NAME);
        // Weibo gets one text: the description followed directly by the page URL, with no
        // separator between them.
        StringBuffer buffer = new StringBuffer();
        buffer.append(shareFactory.getText());
        buffer.append(shareFactory.getWebPage());
        oneKeyShare.setText(buffer.toString());
        oneKeyShare.setCallback(new ShareCallBack());
        oneKeyShare.show(context);
    }

    /**
     * QZone takes the fullest set of fields: title linked to the page, description text, icon
     * file, and site name and URL.
     */
    private void qzoneShare() {
        ShareFactory shareFactory = new ShareFactory(context, discoveriesItem);
        OnekeyShare oneKeyShare = shareFactory.create(QZone.NAME);
        oneKeyShare.setTitle(shareFactory.getTitle());
        oneKeyShare.setTitleUrl(shareFactory.getWebPage());
        oneKeyShare.setText(shareFactory.getText());
        oneKeyShare.setImagePath(shareFactory.getIconPath());
        oneKeyShare.setSite(shareFactory.getSite());
        oneKeyShare.setSiteUrl(shareFactory.getSiteUrl());
        oneKeyShare.setCallback(new ShareCallBack());
        oneKeyShare.show(context);
    }

    /**
     * QQ sets only the text, the title link and the icon; no title string is set.
     */
    private void qqShare(DiscoveriesItem discoveriesItem) {
        ShareFactory shareFactory = new ShareFactory(context, discoveriesItem);
        OnekeyShare oneKeyShare = shareFactory.create(QQ.NAME);
        oneKeyShare.setText(shareFactory.getText());
        oneKeyShare.setTitleUrl(shareFactory.getWebPage());
        oneKeyShare.setImagePath(shareFactory.getIconPath());
        oneKeyShare.setCallback(new ShareCallBack());
        oneKeyShare.show(context);
    }

    /**
     * WeChat Moments uses the description as the title and links the page through setUrl rather
     * than setTitleUrl.
     */
    private void wechatMomentsShare(DiscoveriesItem discoveriesItem) {
        ShareFactory shareFactory = new ShareFactory(context, discoveriesItem);
        OnekeyShare oneKeyShare = shareFactory.create(WechatMoments.NAME);
        oneKeyShare.setUrl(shareFactory.getWebPage());
        oneKeyShare.setTitle(shareFactory.getText());
        oneKeyShare.setImagePath(shareFactory.getIconPath());
        oneKeyShare.setCallback(new ShareCallBack());
        oneKeyShare.show(context);
    }

    /**
     * Same fields as the Moments share, sent to a WeChat chat instead.
     */
    private void wechatShare(DiscoveriesItem discoveriesItem) {
        ShareFactory shareFactory = new ShareFactory(context, discoveriesItem);
        OnekeyShare oneKeyShare = shareFactory.create(Wechat.NAME);
        oneKeyShare.setTitle(shareFactory.getText());
        oneKeyShare.setUrl(shareFactory.getWebPage());
        oneKeyShare.setImagePath(shareFactory.getIconPath());
        oneKeyShare.setCallback(new ShareCallBack());
        oneKeyShare.show(context);
    }

    /**
     * Only a completed share notifies iShareListener, where one is set (PersonalDiscoveryAct sets
     * none). Errors and cancels are only logged, and shareError and shareCancel are never called
     * from here.
     */
    private class ShareCallBack implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            LogUtils.d(result.toString());
            if (iShareListener != null) {
                iShareListener.shareComplete(discoveriesItem.getId());
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            LogUtils.e("", throwable);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            LogUtils.d(platform.toString());
        }
    }

    /**
     * Optional; if it is never set, completed shares are only logged.
     */
    public void setShareListener(IShareListener iShareListener) {
        this.iShareListener = iShareListener;
    }

    /**
     * Implementers receive the id of the shared discovery.
     */
    public interface IShareListener {

        void shareComplete(String id);

        void shareError(String id);

        void shareCancel(String id);
    }
}
