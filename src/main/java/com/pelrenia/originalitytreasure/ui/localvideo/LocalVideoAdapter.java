/*
 * Wraps the caller's list as is, so changes to that list need notifyDataSetChanged to show. Each
 * cell is built in code as a vertical LinearLayout whose child 0 is the thumbnail and child 1 the
 * file name. Every bind starts a background task to make the thumbnail, which is shown only if the
 * cell still stands for the same path when the task finishes.
 */
package com.pelrenia.originalitytreasure.ui.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.util.Util;

import java.io.File;
import java.util.List;

/**
 * The app's grid adapter of LocalVideoListAct: each cell shows the video's
 * thumbnail, made off the main thread, and its file name.
 */
public class LocalVideoAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<BucketEntry> mData;

    public LocalVideoAdapter(Context context, List<BucketEntry> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            // 100dp is both the thumbnail's width and height and the name's width, so long names
            // are cut to one line.
            int size = Util.dp2px(100, mContext);
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // AbsListView.LayoutParams because the cell sits in a grid.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView thumb = new ImageView(mContext);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumb, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(mContext);
            name.setSingleLine(true);
            cell.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Children are fetched by index, so the addView order above must stay thumbnail first,
        // name second.
        final ImageView thumb = (ImageView) cell.getChildAt(0);
        final String path = mData.get(position).getBucketUrl();
        ((TextView) cell.getChildAt(1)).setText(new File(path).getName());
        // The tag names the video this cell shows now, so a late thumbnail of a recycled cell is
        // dropped.
        thumb.setTag(path);
        // Clearing the bitmap keeps a recycled cell from showing the previous video while the new
        // thumbnail loads.
        thumb.setImageBitmap(null);
        // A new task runs for every bind, even when the same path is shown again; execute() queues
        // it on AsyncTask's default executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return Util.getVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Example: a cell bound to a.mp4 and then rebound to b.mp4 has tag b.mp4, so
                // a.mp4's late thumbnail is dropped.
                if (path.equals(thumb.getTag())) {
                    thumb.setImageBitmap(bitmap);
                }
            }
        }.execute();
        return cell;
    }
}
