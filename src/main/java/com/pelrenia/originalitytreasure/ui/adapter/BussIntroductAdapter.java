/*
 * Shows each business introduction as a single text block in adp_buss_introduct: the item's
 * introduction text, then its phone number on the next line.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.BussIntroduct;

public class BussIntroductAdapter extends SimpleBaseAdapter<BussIntroduct> {

    public BussIntroductAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView introTextView = holder.getView(R.id.tv_content);
        BussIntroduct intro = getItem(position);
        // String concatenation turns a null field into the text "null", e.g. introduction "Hi"
        // with no phone shows "Hi" then "null".
        introTextView.setText(intro.getIntroduction()+"\n"+intro.getPhone());
        return convertView;
    }

    @Override
    public int getItemResource(int itemType) {
        return R.layout.adp_buss_introduct;
    }

}
