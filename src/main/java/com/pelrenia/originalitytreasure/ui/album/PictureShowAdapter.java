/*
 * Reads Bimp.tempSelectBitmap afresh on every call, so after Bimp changes the owner only needs
 * notifyDataSetChanged. The extra last cell is the add cell, for which getItem returns null and no
 * delete button shows. All delete buttons share the listener given to setmDeleteListener and carry
 * their ImageItem as tag.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

/**
 * The app's grid adapter of the picture certification screen: the selected
 * pictures of Bimp.tempSelectBitmap, each with a delete button whose tag is its ImageItem, then an
 * "add" cell while fewer than 10 are selected.
 */
public class PictureShowAdapter extends BaseAdapter {

    private static final int MAX_PICTURES = 10;

    private final LayoutInflater mInflater;
    private View.OnClickListener mDeleteListener;

    public PictureShowAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setmDeleteListener(View.OnClickListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        int size = Bimp.tempSelectBitmap.size();
        // Example: three selected gives four cells, the fourth being the add cell; ten selected
        // gives ten cells and no add cell.
        return size < MAX_PICTURES ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        // Null marks the add cell, so callers can tell it apart from a picture.
        return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adp_grid_view_picture, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_grid_show);
        ImageView delete = (ImageView) convertView.findViewById(R.id.iv_grid_delete);
        // Position equals the size only for the add cell, which exists only while fewer than ten
        // are selected.
        if (position == Bimp.tempSelectBitmap.size()) {
            // A recycled cell may still be loading a picture that would cover the add icon.
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageResource(R.mipmap.icon_addpic_unfocused);
            delete.setVisibility(View.GONE);
        } else {
            ImageItem item = Bimp.tempSelectBitmap.get(position);
            ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), image,
                    DisplayImageOptionsUtil.imageOptions);
            delete.setImageResource(android.R.drawable.ic_delete);
            delete.setVisibility(View.VISIBLE);
            // The tag is the ImageItem itself rather than a position, so the listener gets the
            // picture even if the list has shifted since this bind.
            delete.setTag(item);
            // The listener is read at bind time, so setmDeleteListener must be called before the
            // grid draws for the buttons to get it.
            delete.setOnClickListener(mDeleteListener);
        }
        return convertView;
    }
}
