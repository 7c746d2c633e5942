/*
 * Binds Invoice items to the item_my_invoices row layout and shows only each invoice's name. The
 * base adapter supplies the holder and the recycled view that getItemView fills and returns.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Invoice;

public class InvoiceListAdapter extends BaseAdapter<Invoice> {
    public InvoiceListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.item_my_invoices;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        Invoice item = getItem(position);

        TextView name = (TextView) holder.getView(R.id.item_my_invoice_name);
        name.setText(item.getName());

        return convertView;
    }
}
