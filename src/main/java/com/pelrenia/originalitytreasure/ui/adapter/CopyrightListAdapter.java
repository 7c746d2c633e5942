package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.CopyrightDetails;

public class CopyrightListAdapter extends SimpleBaseAdapter<CopyrightDetails> {

    public CopyrightListAdapter(Context mContext) {
        super(mContext);
    }
    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        CopyrightDetails copyright = getItem(position);
        TextView nameTV = holder.getView(R.id.adp_copyright_item_name);
        nameTV.setText(copyright.getCopyrightName());
        TextView statusTV = holder.getView(R.id.adp_copyright_item_status);
        // Only a trade value of exactly "2" gives the first label; any other value, null included,
        // gives the second. Calling equals on the literal avoids a null dereference.
        statusTV.setText("2".equals(copyright.getCopyrighttrade()) ? "已支付" : "未支付");
        TextView timeTV = holder.getView(R.id.adp_copyright_item_time);
        timeTV.setText(copyright.getCtime());
        return convertView;
    }

    @Override
    public int getItemResource(int itemType) {
        return R.layout.adp_copyright_list;
    }

}
