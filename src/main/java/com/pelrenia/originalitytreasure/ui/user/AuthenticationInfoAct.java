/*
 * Shows the logged-in user's verification details, read once from Constants.getUserInfo() in
 * onCreate. Constants.isCompany() picks the layout. For a company, it shows the company name,
 * licence number and one picture. For a person, it shows the real name and ID number and hides all
 * picture views. The company picture loads through Universal Image Loader, and its first progress
 * bar is hidden when loading ends in any way.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;

public class AuthenticationInfoAct extends BaseActivity {
	@ViewInject(R.id.ly_info)
	private View mLyInfo;// 姓名 ，证件类型/号码
	@ViewInject(R.id.progressbar_loadpicture1)
	ProgressBar progressBar1;
	@ViewInject(R.id.progressbar_loadpicture2)
	ProgressBar progressBar2;
	@ViewInject(R.id.ly_proportion)
	private RelativeLayout propotion;
	@ViewInject(R.id.ly_proportion2)
	private RelativeLayout proportion2;
	@ViewInject(R.id.tv_name)
	private TextView mName;// 姓名/公司字段
	@ViewInject(R.id.tv_num)
	private TextView mNum;// 身份证号/执照号码字段
	@ViewInject(R.id.iv_pic)
	ImageView mPic;
	@ViewInject(R.id.iv_pic2)
	ImageView mPic2;
	@ViewInject(R.id.tv_name_label)
	private TextView mNameLabel;// 姓名/公司flag
	@ViewInject(R.id.tv_num_label)
	private TextView mNumLabel;// 证件/执照字段
	@ViewInject(R.id.certificate_photos)
	private TextView certificateTextView;

	@Override
	public int getContentViewResId() {
		return R.layout.act_authentication_info;
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, AuthenticationInfoAct.class);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader(R.string.authentication_info);

		// bg_picture is only the image shown while loading. No image is set for failure or an
		// empty address.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_picture).build();

		LoginUser info = Constants.getUserInfo();
		if (Constants.isCompany()) {// 公司认证
			// Only the first picture area is used for companies, so the second is hidden.
			proportion2.setVisibility(View.GONE);
			mNameLabel.setText("公司名称:");
			mName.setText(info.getRealName());
			mNumLabel.setText("执照号码:");
			mNum.setText(info.getPassportId());

			// Everything from the first '?' on is cut before loading. For example, "pic.jpg?v=2"
			// loads as "pic.jpg", and a URL with no '?' is used unchanged.
			if (!TextUtils.isEmpty(info.getIdpicture())) {
				// 去掉地址中的查询参数
				ImageLoader.getInstance().displayImage(
						info.getIdpicture().indexOf("?") >= 0
								? info.getIdpicture().substring(0,
										info.getIdpicture().indexOf("?"))
								: info.getIdpicture(), mPic,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On failure the bar is hidden and the placeholder stays in the
								// image view.
								showToast("图片加载失败！");
								progressBar1.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar1.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								progressBar1.setVisibility(View.GONE);
							}
						});
			} else {
				// With no picture address, nothing loads, so the bar is hidden here, or it would
				// stay visible.
				showToast("图片加载地址为空！");
				progressBar1.setVisibility(View.GONE);
			}

		} else {// 个人认证
			// Personal verification shows no pictures, so both picture areas and their caption are
			// hidden.
			propotion.setVisibility(View.GONE);
			proportion2.setVisibility(View.GONE);
			certificateTextView.setVisibility(View.GONE);
			mNameLabel.setText("姓    名:");// 姓名
			mName.setText(info.getRealName());
			mNumLabel.setText("身份证号：");
			mNum.setText(info.getPassportId());
		}
	}
}
