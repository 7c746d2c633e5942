/*
 * Lets the user tick up to ten device images in a grid, starting from the shared selection in
 * Bimp. initData copies Bimp into mSelected, showContent loads every image path from MediaStore
 * into the adapter, and each grid click toggles one path in mSelected. finishSelect writes
 * mSelected back into Bimp and then either returns RESULT_OK to the certification screen (from 0)
 * or opens CreatePictureOriginalityAct with the result forwarded. Bimp is only written on "完成" or
 * on back from MainAct's flow.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.ui.tesify.CreatePictureOriginalityAct;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：勾选手机里的图片(连同已选的最多10张)，完成后交给图片认证页面
 */
public class AlbumActivity extends BaseActivity {

    /**
     * The limit covers pictures already in Bimp too, because mSelected starts from them; with ten
     * selected, a click on an unselected picture is refused with a toast.
     */
    private static final int MAX_PICTURES = 10;

    /**
     * 0 when the picture certification screen opened this one (new Intent(ctx, AlbumActivity.class));
     * 1 (album) or 2 (after the camera) when MainAct did.
     */
    private int from;
    /**
     * Working copy of the selection, so cancelling from the certification screen (from 0) leaves
     * Bimp as it was.
     */
    private final List<ImageItem> mSelected = new ArrayList<ImageItem>();
    /**
     * The adapter holds plain path strings, not ImageItems; whether a cell is ticked is worked out
     * from mSelected through indexOf.
     */
    private BaseAdapter<String> mAdapter;

    /**
     * "完成" then goes on to CreatePictureOriginalityAct, whose result reaches the caller.
     */
    public static Intent newIntent(Context context, int from) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_album;
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, which is how the certification screen's plain Intent is
        // recognised.
        from = getIntent().getIntExtra("from", 0);
        // The selection starts from Bimp (e.g. MainAct's camera photo) and goes back there on "完成".
        mSelected.addAll(Bimp.tempSelectBitmap);
    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitle(R.string.tensity_select_from_album);
        header.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header.setRightTVListener(R.string.tensity_select_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelect();
            }
        });
        mAdapter = new BaseAdapter<String>(this) {
            @Override
            public int getItemResource(int viewType) {
                return R.layout.adp_album_picture;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                String path = getItem(position);
                ImageView picture = holder.getView(R.id.iv_album_picture);
                ImageLoader.getInstance().displayImage("file://" + path, picture, DisplayImageOptionsUtil.imageOptions);
                ((CheckBox) holder.getView(R.id.cb_album_selected)).setChecked(indexOf(path) >= 0);
                return convertView;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.gv_album);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removal is tested before the limit, so with ten selected a ticked picture can
                // still be unticked, while an unticked one hits the toast.
                String path = mAdapter.getItem(position);
                int index = indexOf(path);
                if (index >= 0) {
                    mSelected.remove(index);
                } else if (mSelected.size() >= MAX_PICTURES) {
                    showToast(R.string.pick_album_max);
                    // Returning here skips the redraw because nothing changed.
                    return;
                } else {
                    ImageItem item = new ImageItem();
                    item.setName(new File(path).getName());
                    item.setImagePath(path);
                    mSelected.add(item);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void showContent() {
        // 手机里的全部图片，最新的在前
        List<String> paths = new ArrayList<String>();
        // Only the DATA column is asked for, so column 0 is the file path; DATE_ADDED DESC puts
        // the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        mAdapter.setList(paths);
    }

    /**
     * Matches by imagePath string rather than by ImageItem, so items copied in from Bimp are found
     * too; returns -1 when the path is not selected.
     */
    private int indexOf(String path) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (path.equals(mSelected.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    private void finishSelect() {
        // Clearing and refilling keeps the same list object, so every reader of
        // Bimp.tempSelectBitmap sees the new selection.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(mSelected);
        // From the certification screen the result goes straight back; otherwise
        // FLAG_ACTIVITY_FORWARD_RESULT makes CreatePictureOriginalityAct's result reach whoever
        // started this activity, and this one finishes so it is out of the way.
        if (from == 0) {
            setResult(RESULT_OK);
        } else {
            startActivity(CreatePictureOriginalityAct.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving MainAct's flow drops its selection (the camera photo), as the certification
        // screen's cancel does.
        if (from != 0) {
            Bimp.tempSelectBitmap.clear();
        }
        super.onBackPressed();
    }
}
