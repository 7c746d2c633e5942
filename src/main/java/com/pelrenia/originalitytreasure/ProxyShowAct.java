/*
 * Shows the stored proxy image of the TrademarkDetails passed to newIntent and offers a button to
 * submit it again. The image URL loses any query string before loading. The progress bar is hidden
 * once loading ends in any way, or when there is nothing to load. Resubmitting opens ProxyActivity
 * with the same details, reports result "ok" and closes this screen.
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
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.ui.service.ProxyActivity;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * @ClassName: ProxyShowAct
 * @Description:委托书查看
 */
public class ProxyShowAct extends BaseActivity {

	/**
	 * Static and set by newIntent; when it is null, onCreate loads nothing and just hides the
	 * progress bar.
	 */
	private static TrademarkDetails info;
	
	@ViewInject(R.id.iv_pic)
	ImageView mImageShow;
	@ViewInject(R.id.btn_submit_again)
	private Button reSubmit;
	@ViewInject(R.id.progressbar_loadpicture)
	ProgressBar progressBar;
	
	public static Intent newIntent(Context context,TrademarkDetails mInfo){
		Intent intent = new Intent(context, ProxyShowAct.class);
		info = mInfo;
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
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_picture).build();
		
		if (info != null) {
			// Hides resubmit when the number is not the empty string (a null number also counts),
			// the state is "4", or Util.getPayState returns the paid label.
			if (!"".equals(info.getNumber()) || "4".equals(info.getState()) || "已支付".equals(Util.getPayState(info.getTrademarkPayState()))) {
				reSubmit.setVisibility(View.INVISIBLE);
			}
			
			if (!TextUtils.isEmpty(info.getLiceurl())) {
				String url = info.getLiceurl();
				// Cuts everything from the first "?", e.g. "a.jpg?sig=1" becomes "a.jpg".
				if (url.contains("?"))
					url = url.substring(0, url.indexOf("?"));
				
				ImageLoader.getInstance().displayImage(url, mImageShow,	options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri,View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						showToast("图片加载失败！");
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
					}
				});
 
			} else {
				showToast("图片加载失败！");
				progressBar.setVisibility(View.GONE);
			}
		}else{
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@OnClick({R.id.btn_submit_again})
	public void action(View view){
		switch (view.getId()) {
			case R.id.btn_submit_again:
				// 重新提交
				startActivity(ProxyActivity.newIntent(this, info));
				// Reports "ok" to the caller before closing, since a new proxy screen is taking
				// over.
				Intent intent = new Intent();
				intent.putExtra("result", "ok");
				setResult(RESULT_OK, intent);
				finish();
				break;
	
			default:
				break;
		}
	}
}
