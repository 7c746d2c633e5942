/*
 * Fills each applicant row from the item at its position. The card number view is hidden rather
 * than left blank when its value is empty.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.Applicant;

/**
 * Lists Applicant entries by name and card number. Every row uses applicant_list_item, whatever
 * the view type is.
 */
public class ApplicantListAdapter extends
        SimpleBaseAdapter<Applicant> {

    public ApplicantListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        Applicant applicant = getItem(position);
        TextView name = holder.getView(R.id.applicant_person_name);
        name.setText(applicant.getApplicantName());
        TextView cardnum = holder.getView(R.id.card_id);
        // TextUtils.isEmpty is true for both null and "", so either hides the card view. The
        // VISIBLE branch must reset visibility because a recycled row may have been hidden for an
        // earlier item.
        if(TextUtils.isEmpty(applicant.getCardnum())){
            cardnum.setVisibility(View.GONE);
        } else{
            cardnum.setVisibility(View.VISIBLE);
            cardnum.setText(applicant.getCardnum());
        }
        return convertView;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.applicant_list_item;
    }

}
