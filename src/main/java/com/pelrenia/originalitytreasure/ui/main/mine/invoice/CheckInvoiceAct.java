/*
 * Shows one invoice string passed in through the "invoice" extra, under a default header whose
 * left button goes back; newIntent builds the launching intent with that extra.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class CheckInvoiceAct extends BaseActivity {
    public static Intent newIntent(Context context, String invoice) {
        Intent intent = new Intent(context, CheckInvoiceAct.class);
        intent.putExtra("invoice", invoice);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_check_invoice;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_check_invoice);
        headerView.setLeftListener(new BackListener());

        TextView invoiceTV = (TextView) findViewById(R.id.tv_check_invoice_invoice);
        // A missing extra gives null, which TextView.setText shows as empty text.
        invoiceTV.setText(getIntent().getStringExtra("invoice"));
    }

    @Override
    protected void showContent() {
    }
}
