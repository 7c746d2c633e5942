/*
 * Shows a trademark's licence image loaded from a URL, with a status image and text standing in
 * until loading ends. newIntent puts the URL from the given TrademarkDetails into the launch
 * Intent. showContent reads that URL back and passes it to the shared Universal Image Loader
 * instance, which draws the image into one ImageView. The loader's callbacks either hide the
 * status views or swap in a failure image and message. An empty URL only raises a toast.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class TrademarkShowPowerAct extends BaseActivity {

    private HeaderView mHeaderView;

    /**
     * Static, so one value is shared by every instance of this screen and each newIntent call
     * replaces it.
     */
    private static TrademarkDetails info;

    private static final String EXTRA_LICE_URL = "extra_lice_url";

    /**
     * mInfo must be non-null because its licence URL is read here; that URL goes into the Intent
     * extra that showContent reads.
     */
    public static Intent newIntent(Context context,TrademarkDetails mInfo) {
        Intent i = new Intent(context, TrademarkShowPowerAct.class);
        info=mInfo;
        i.putExtra(EXTRA_LICE_URL, mInfo.getLiceurl());
        return i;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tradmark_show_power;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        mHeaderView=(HeaderView)findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.trademark_show_power);
        mHeaderView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
        // image_power and tv_power are the status pair shown during loading; power receives the
        // downloaded image.
        image_power=(ImageView) findViewById(R.id.iv_trademark_show_power);
        power=(ImageView) findViewById(R.id.img_trademark_show_power);
        tv_power=(TextView)findViewById(R.id.tv_trademark_show_power);
    }

    private ImageView image_power;
    private TextView tv_power;
    private ImageView power;


    @Override
    protected void showContent() {
        String liceUrl = getIntent().getStringExtra(EXTRA_LICE_URL);
        // TextUtils.isEmpty treats a null extra, as from an Intent built without newIntent, the
        // same as an empty string.
        if(!TextUtils.isEmpty(liceUrl)) {
            ImageLoader.getInstance().displayImage(liceUrl, power, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // The status views stay visible here, now showing the failure drawable and
                    // message.
                    image_power.setImageDrawable(getResources().getDrawable(R.mipmap.bg_loading_data_failure));
                    tv_power.setText(R.string.image_loading_fail);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // With the bitmap in power, the status pair is hidden so only the licence
                    // remains.
                    image_power.setVisibility(View.GONE);
                    tv_power.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    image_power.setVisibility(View.GONE);
                    tv_power.setVisibility(View.GONE);
                }
            });
        }else{
            showToast(R.string.image_loading_fail);
        }
    }
}
