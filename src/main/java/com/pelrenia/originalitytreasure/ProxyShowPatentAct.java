/*
 * Displays the proxy authorization document image for one patent record and offers a resubmit
 * button. newIntent stores the record in a static field, so onCreate reads whatever record was
 * last passed to newIntent rather than anything carried in the intent. onCreate sets the button's
 * visibility from the record, then loads the document URL into the image view with Universal Image
 * Loader and hides the progress bar on every outcome. Pressing resubmit reports RESULT_OK and
 * hands the same record to ProxyAct.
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
import com.pelrenia.originalitytreasure.util.Util;

/**
 * 查看委托书信息
 *
 */
public class ProxyShowPatentAct extends BaseActivity {

    @ViewInject(R.id.iv_pic)
    ImageView mImageShow;
    @ViewInject(R.id.progressbar_loadpicture)
    ProgressBar progressBar;
    @ViewInject(R.id.btn_submit_again)
    private Button reSubmit;

    /**
     * Shared by every instance and set only by newIntent, so newIntent must be called before this
     * activity starts or onCreate sees null or a stale record.
     */
    private static PatentDetails info;

    public static Intent newIntent(Context context, PatentDetails mInfo) {
        Intent intent = new Intent(context, ProxyShowPatentAct.class);
        ProxyShowPatentAct.info = mInfo;
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_have_proxy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader("委托书信息");

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_picture)//  图片加载过程中的默认图片
                .build();
        if (info != null) {
            // The resubmit button is hidden when the record has a number, its state is 60 or 70,
            // or Util.getPayState maps its pay states to the paid label. A null number also hides
            // it, because "".equals(null) is false and its negation is true.
            if(!"".equals(info.getNumber()) || "60".equals(info.getState()) || "70".equals(info.getState()) || "已支付".equals(Util.getPayState(info.getPaystates()))) {
                reSubmit.setVisibility(View.INVISIBLE);
            }
            // With no URL there is nothing to load, so the spinner is hidden and onCreate ends
            // here.
            if (TextUtils.isEmpty(info.getLiceurl())) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            String urlString = info.getLiceurl();
            // Drops the query part before loading, e.g. "a.jpg?t=1" becomes "a.jpg".
            if (urlString.contains("?")) {
                urlString = urlString.substring(0,urlString.indexOf("?"));
            }
            // The placeholder shown while loading comes from options, and the listener hides the
            // progress bar on failure, completion and cancellation alike.
            ImageLoader.getInstance().displayImage(urlString, mImageShow, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showToast("图片加载失败！");
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_submit_again})
    public void action(View view) {
        switch (view.getId()) {
            // Returns RESULT_OK with the extra result=ok to a caller that started this screen for
            // a result, opens ProxyAct with the same record and closes this screen.
            case R.id.btn_submit_again:
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(RESULT_OK, intent);
                startActivity(ProxyAct.newIntent(ProxyShowPatentAct.this, info));
                finish();
                break;
        }
    }

}
