/*
 * Static factories that inflate one detail-header view per content kind: multimedia, text,
 * picture, audio, video and file. Picture and video views load their URL into the iv_pic image
 * asynchronously with rounded-corner options. The file view derives an extension from the URL and
 * maps it to a document-type icon, falling back to a generic icon.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

/**
 * 原创宝库详情的headerView
 */

public class OriginalityDetailsHeaderViews {

	/**
	 * Reuses the picture layout but sets a fixed drawable instead of loading a URL.
	 */
	public static View getMultimediaView(Context context) {
		View view = View.inflate(context, R.layout.view_originality_details_pic, null);
		
		ImageView pic = (ImageView) view.findViewById(R.id.iv_pic);
		pic.setImageResource(R.drawable.multimedia_type);
		return view;
	}
	
	public static View getTXTView(Context context, String content) {
		View view = View.inflate(context, R.layout.view_originality_details_txt, null);
		
		TextView tVContents = (TextView) view.findViewById(R.id.tv_contents);
		tVContents.setText(content);
		return view;
	}
	
	public static View getPicView(Context context, String url) {
		View view = View.inflate(context, R.layout.view_originality_details_pic, null);
		ImageView pic = (ImageView) view.findViewById(R.id.iv_pic);
		// ImageLoader fills the image asynchronously, so the view is returned before the picture
		// appears.
		ImageLoader.getInstance().displayImage(url, pic, DisplayImageOptionsUtil.picRoundCornerOptions);
		return view;
	}
	
	public static View getAudioView(Context context, String url) {
		return View.inflate(context, R.layout.view_originality_details_audio, null);
	}
	
	/**
	 * Shares the iv_pic id with the picture layout, and the given url is loaded into it as an
	 * image.
	 */
	public static View getVideoView(Context context, String url) {
		View view = View.inflate(context, R.layout.view_originality_details_video, null);
		ImageView pic = (ImageView) view.findViewById(R.id.iv_pic);
		ImageLoader.getInstance().displayImage(url, pic, DisplayImageOptionsUtil.picRoundCornerOptions);
		return view;
	}
	
	public static View getFileView(Context context, String url) {
		
		// Stays null for a null or empty url, and each literal.equalsIgnoreCase(null) is false, so
		// that case ends in the generic icon.
		String fileType = null;
		if (!TextUtils.isEmpty(url)) {
			// 先去除后面的?Expires
			int index = url.lastIndexOf("?Expires=");
			if (index > -1) {
				url = url.substring(0, index);
			}
			index = url.lastIndexOf(".");
			if (index > -1) {
				fileType = url.substring(index + 1);
			}
		}
		View view = View.inflate(context, R.layout.view_originality_details_file, null);
		ImageView pic = (ImageView) view.findViewById(R.id.iv_pic);
		if ("doc".equalsIgnoreCase(fileType) || "docx".equalsIgnoreCase(fileType)) {
			pic.setImageResource(R.drawable.word);
		} else if ("xls".equalsIgnoreCase(fileType) || "xlsx".equalsIgnoreCase(fileType)) {
			pic.setImageResource(R.drawable.excel);
		} else if ("pdf".equalsIgnoreCase(fileType)) {
			pic.setImageResource(R.drawable.pdf);
		} else if ("rar".equalsIgnoreCase(fileType) || "zip".equalsIgnoreCase(fileType)) {
			pic.setImageResource(R.drawable.rar);
		} else if ("ppt".equalsIgnoreCase(fileType) || "pptx".equalsIgnoreCase(fileType)) {
			pic.setImageResource(R.drawable.ppt);
		} else {
			pic.setImageResource(R.drawable.ic_other);
		}
		return view;
	}
}
