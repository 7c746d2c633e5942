/*
 * Shows the fee-reduction image of the patent passed to newIntent and lets the user go back to
 * CostAct to submit again. The image URL has its query string cut off before loading. The progress
 * bar is hidden when loading completes, fails or is cancelled, and also when there is no patent or
 * no URL. The resubmit button is hidden unless the patent's number is exactly the empty string and
 * its state is neither "60" nor "70".
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.PatentDetails;

/**
 * 费用减缓信息展示界面
 */
public class CostShowAct extends BaseActivity {

    // 图片查看类
    @ViewInject(R.id.progressbar_loadpicture)
    ProgressBar progressBar;
    @ViewInject(R.id.iv_pic_cost)
    ImageView mImageShow;
    @ViewInject(R.id.btn_submit_again_cost)
    private Button reSubmit;
    // 当前处理信息
    private static PatentDetails info;

    /**
     * Keeps the patent in a static field instead of the intent, and onCreate reads it from there;
     * without this factory, info is null and only the progress bar is hidden.
     */
    public static Intent newIntent(Context context, PatentDetails mInfo) {
        Intent intent = new Intent(context, CostShowAct.class);
        info = mInfo;
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_cost_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("费用减缓信息");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_picture).build();
        // A null number also hides the button, because only the exact empty string passes the
        // first test.
        if (info != null) {
            // 不可重新提交时隐藏按钮
            if (!"".equals(info.getNumber()) || "60".equals(info.getState()) || "70".equals(info.getState())) {
                reSubmit.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(info.getReduceurl())) {
                // 规范图片的url
                String url = info.getReduceurl();
                // Everything from the first "?" on is dropped, so a.jpg?sig=1 loads as a.jpg.
                if (url.contains("?")) {
                    url = url.substring(0, url.indexOf("?"));
                }
                ImageLoader.getInstance().displayImage(url, mImageShow, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                // The progress bar is hidden in every ending callback;
                                // onLoadingStarted leaves it visible.
                                showToast("图片加载失败！");
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                showToast("图片加载失败！");
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    @OnClick({R.id.btn_submit_again_cost})
    public void action(View view) {
        switch (view.getId()) {
            // Returns result "ok" to the caller, then opens CostAct with the same static patent,
            // so CostAct's upload result replaces the image shown here.
            case R.id.btn_submit_again_cost:// 重新提交
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(RESULT_OK, intent);
                startActivity(CostAct.newIntent(this, info));
                finish();
                break;
        }
    }
}
