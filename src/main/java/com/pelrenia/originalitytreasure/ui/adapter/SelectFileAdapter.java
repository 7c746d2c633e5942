/*
 * Shows each FileInfo as an icon and a name. FileInfo.Type.getRes picks the icon from the file
 * type, and the icon is the row's click target.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.FileInfo;

public class SelectFileAdapter extends SimpleBaseAdapter<FileInfo> {

	/**
	 * Shared by every row's icon; when null, the icons get no click handler.
	 */
	private View.OnClickListener mOnclic;

	public SelectFileAdapter(Context context) {
		super(context);
	}

	public void setOnClickListener(View.OnClickListener onclic) {
		this.mOnclic = onclic;
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.adp_select_files;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter<FileInfo>.ViewHolder holder) {
		FileInfo item = getItem(position);
		ImageView icon = holder.getView(R.id.iv_icon);
		// The item is stored as the icon's tag so the shared click listener can tell which file
		// was tapped.
		icon.setOnClickListener(mOnclic);
		icon.setTag(item);
		TextView name = holder.getView(R.id.tv_name);
		int res = FileInfo.Type.getRes(item.getType());
		icon.setImageResource(res);
		name.setText(item.getName());
		return convertView;
	}

}
