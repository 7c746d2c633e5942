/*
 * Binds each FileInfo to one row layout, showing the icon that FileInfo.Type.getRes picks for its
 * type next to its name. The icon view holds the FileInfo as its tag along with the shared click
 * listener, so icon taps are handled apart from row taps.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.FileInfo;

/**
 * @describe 类描述：本地文件block适配器
 */
public class SelectFileAdapter extends BaseAdapter<FileInfo>{
	private View.OnClickListener mOnclic;
	
	public void setOnClickListener(View.OnClickListener onclic) {
		mOnclic = onclic;
	}

	public SelectFileAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.adp_select_files;
	}

	@Override
	public View getItemView(int index, View contentView, ViewHolder holder) {
		FileInfo fileInfo = getItem(index);
		
		ImageView iconImg = (ImageView) holder.getView(R.id.iv_icon);
		iconImg.setOnClickListener(mOnclic);
		// SelectFileAct's icon click handler reads the row's FileInfo back from this tag.
		iconImg.setTag(fileInfo);
		TextView nameTxt = (TextView) holder.getView(R.id.tv_name);
		
		int icon = FileInfo.Type.getRes(fileInfo.getType());
		iconImg.setImageResource(icon);
		nameTxt.setText(fileInfo.getName());
		
		return contentView;
	}
}
