/*
 * Queries the device's external video store for each video's bucket id, bucket name and file path,
 * newest first, and shows the distinct entries in a grid. newIntent stores a flag extra that
 * findViews reads before the grid is built. With flag 1, a tap opens CreateVideoOriginalityAct for
 * the tapped entry's path, and this screen closes with RESULT_OK once that screen returns
 * RESULT_OK. With any other flag, the tapped entry goes back to the caller as the "bucketEntry"
 * extra. The default view shows loading, then data or no-data depending on how many rows the query
 * returned.
 */
package com.pelrenia.originalitytreasure.ui.localvideo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.tesify.CreateVideoOriginalityAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.ArrayList;

/**
 * Activity:本地视频列表
 */
public class LocalVideoListAct extends BaseActivity {

    /**
     * The column order here must match the INDEX_ constants below, because the cursor reads
     * columns by position.
     */
    private static final String[] PROJECTION_BUCKET = {
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATA
    };

    /**
     * Positions into PROJECTION_BUCKET; changing either one alone makes the cursor read the wrong
     * column.
     */
    private final int INDEX_BUCKET_ID = 0;
    private final int INDEX_BUCKET_NAME = 1;
    private final int INDEX_BUCKET_URL = 2;

    private GridView mGridView;
    private Cursor mCursor;
    private ArrayList<BucketEntry> mData;
    private HeaderView mHeaderView;
    private DefaultView mDefaultView;
    private LocalVideoAdapter mAdapter; //类自定义适配器

    /**
     * Request code for CreateVideoOriginalityAct; onActivityResult reacts only to this code.
     */
    private final static int REQUEST_CODE_RESULT = 1;

    /**
     * Read from the "flag" extra and 0 when absent; only the value 1 changes what a tap does.
     */
    private int flag;

    public static Intent newIntent(Context context, int flag) {
        Intent intent = new Intent(context, LocalVideoListAct.class);
        // This key must match the getIntExtra key in findViews, or every launch falls back to flag
        // 0.
        intent.putExtra("flag", flag);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_list_local_video;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {

        flag = getIntent().getIntExtra("flag", 0);

        mHeaderView = (HeaderView) findViewById(R.id.header);
        initHeader();

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDefaultView.setStatus(DefaultView.Status.loading);

        // The list must exist before init runs, because init adds the query results to it.
        mData = new ArrayList<>();

        mGridView = (GridView) findViewById(R.id.gv_video_local);
        // init needs mGridView and mDefaultView already found, since it sets the adapter and the
        // status view.
        init();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is only created when the query returned rows, so taps can only reach
                // this listener once the grid has an adapter.
                BucketEntry entry = (BucketEntry) mAdapter.getItem(position);
                if (flag == 1) {
                    startActivityForResult(CreateVideoOriginalityAct.newIntent(LocalVideoListAct.this, entry.getBucketUrl()), REQUEST_CODE_RESULT);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bucketEntry", entry);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 初始化容器
     */
    @SuppressWarnings("deprecation")
    private void init() {
        //获取系统所有的视频
        mCursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_BUCKET, null, null, "datetaken DESC");
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (mCursor.moveToNext()) {
                BucketEntry entry = new BucketEntry(mCursor.getInt(INDEX_BUCKET_ID),
                        mCursor.getString(INDEX_BUCKET_NAME),
                        mCursor.getString(INDEX_BUCKET_URL));
                // contains uses BucketEntry.equals to decide what counts as a duplicate; because
                // of the DESC sort, the first, newest row of each equal group is the one kept.
                if (!mData.contains(entry)) {
                    //把去重的数据放入集合中
                    mData.add(entry);
                }
            }
            // getCount counts raw rows rather than distinct entries, but any positive count means
            // at least one entry was added to mData.
            if (mCursor.getCount() > 0) {
                mAdapter = new LocalVideoAdapter(this, mData);
                mGridView.setAdapter(mAdapter);
                mDefaultView.setStatus(DefaultView.Status.showData);
            } else {
                mDefaultView.setStatus(DefaultView.Status.nodata);
            }
        } finally {
            mCursor.close();
        }
    }

    /**
     * 初始化头部
     */
    private void initHeader() {
        mHeaderView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
        mHeaderView.setTitle(R.string.local_video);
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_CODE_RESULT closes this list, and it passes RESULT_OK up with
        // no data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

}
