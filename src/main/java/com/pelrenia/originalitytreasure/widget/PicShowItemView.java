/*
 * One page of a full-screen picture viewer. It loads a single url through the shared ImageLoader
 * into a zoomable PhotoView, while a DefaultView shows the loading, error or data state. Loading
 * starts in the constructor. Tapping the DefaultView runs the same load again, which works as a
 * retry after a failure. A tap on the picture itself is passed to the optional OnViewTapListener.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.uimodule.util.LogUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicShowItemView extends RelativeLayout {

    private PhotoView mImg;

    private String mUrl;
    private DefaultView mDefView;

    public PicShowItemView(Context context, String url, OnViewTapListener listener) {
        super(context);
        this.mUrl = url;
        init(listener);
    }

    private void init(OnViewTapListener listener) {
        // 加载布局
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly to this view, so
        // findViewById below can find its children.
        inflater.inflate(R.layout.widage_pic_show, this);
        mImg = (PhotoView) findViewById(R.id.iv_img);
        mDefView = (DefaultView) findViewById(R.id.def_view);
        // A tap on the default view starts a fresh load of the same url.
        mDefView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                displayImg();
            }
        });
        displayImg();
        mImg.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The listener may be null, in which case taps on the picture are ignored.
                if (listener != null) {
                    listener.onViewTap();
                }
            }
        });
    }

    private void displayImg() {
        // loadImage is not bound to a view, so the bitmap reaches the PhotoView only through
        // onLoadingComplete below.
        ImageLoader.getInstance().loadImage(mUrl, DisplayImageOptionsUtil.imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                mDefView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                mDefView.setStatus(DefaultView.Status.error);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                mDefView.setStatus(DefaultView.Status.showData);
                try {
                    // The status is already showData before this call, so if setting the bitmap
                    // throws, the exception is only logged as a warning.
                    mImg.setImageBitmap(bitmap);
                } catch (Exception e) {
                    LogUtils.w(e);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Returns the url exactly as passed to the constructor.
     */
    public String getUrl() {
        return mUrl;
    }

    public interface OnViewTapListener {
        void onViewTap();
    }

}
