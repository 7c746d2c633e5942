package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseAdapter;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;

/**
 * Binds each ReceiveAddress to one address_list_item row showing name, phone and address. A null field
 * shows as empty text, since TextView treats a null text as "".
 */
public class AddressListAdapter extends
        SimpleBaseAdapter<ReceiveAddress> {

    public AddressListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ReceiveAddress person = getItem(position);
        TextView tvName = holder.getView(R.id.address_name);
        tvName.setText(person.getName());
        TextView tvphone = holder.getView(R.id.address_phone);
        tvphone.setText(person.getTel());
        TextView address = holder.getView(R.id.address_add);
        address.setText(person.getAddress());
        return convertView;
    }

    /**
     * Every row uses the same layout, so itemType is not read.
     */
    @Override
    public int getItemResource(int itemType) {
        return R.layout.address_list_item;
    }

}
