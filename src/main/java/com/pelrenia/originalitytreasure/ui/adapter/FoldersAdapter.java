/*
 * Renders each Label as a folder row and routes taps and long presses to listeners supplied by the
 * caller. The setters must be called before rows are bound, because a listener is attached only
 * when getItemView runs. Rows bound earlier keep the old or null listener.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.Label;

/**
 * 普通文件夹
 */
public class FoldersAdapter extends SimpleBaseAdapter<Label> {

    /**
     * 点击事件
     */
    private View.OnClickListener mClickLis;

    /**
     * 长按事件
     */
    private View.OnLongClickListener mLongClickLis;

    public FoldersAdapter(Context ctx) {
        super(ctx);
    }

    public void setClickLis(View.OnClickListener clickLis) {
        this.mClickLis = clickLis;
    }

    public void setLongClickLis(View.OnLongClickListener longClickLis) {
        this.mLongClickLis = longClickLis;
    }

    @Override
    public int getItemResource(int itemType) {
        return R.layout.adp_folders;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        View folder1View;
        TextView fileName;

        fileName = holder.getView(R.id.tv_folder_1);
        folder1View = holder.getView(R.id.rl_folder_1);

        Label folder1 = mData.get(position);

        folder1View.setOnClickListener(mClickLis);
        folder1View.setOnLongClickListener(mLongClickLis);

        // The Label goes in the row's tag so the shared click listeners can tell which folder was
        // pressed from the view alone.
        folder1View.setTag(folder1);
        fileName.setText(folder1.getFoldername());

        return convertView;
    }
    @Override
    public int getCount() {
        int count = mData.size();
        return count;
    }

}
