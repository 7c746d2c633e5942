package com.pelrenia.originalitytreasure.ui.album;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 查看一张已选图片(大图)，可将其从已选图片中删除。
 * Extras: "ID" is the picture's index in Bimp.tempSelectBitmap; "position" ("1") only names the
 * caller, the picture certification screen, and is not read.
 */
public class GalleryActivity extends BaseActivity {

    private int index;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_album_gallery;
    }

    @Override
    protected void initData() {
        index = getIntent().getIntExtra("ID", 0);
    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        header.setTitle(R.string.picture);
        header.setLeftListener(new BackListener());
        header.setRightTVListener(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture certification screen refreshes its grid from Bimp on return.
                Bimp.tempSelectBitmap.remove(index);
                finish();
            }
        });
        ImageView picture = (ImageView) findViewById(R.id.iv_gallery_picture);
        ImageLoader.getInstance().displayImage("file://" + Bimp.tempSelectBitmap.get(index).getImagePath(),
                picture, DisplayImageOptionsUtil.imageOptions);
    }

    @Override
    protected void showContent() {

    }
}
