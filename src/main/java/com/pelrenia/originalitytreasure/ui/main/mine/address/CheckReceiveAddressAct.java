/*
 * Shows a saved delivery address read-only. It uses the add-address layout and fills its four
 * fields from the ReceiveAddress passed as the "data" extra.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.address;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 功能描述：查看收货人信息
 */
public class CheckReceiveAddressAct extends BaseActivity {
    private EditText nameET;//收货人
    private EditText addressET;//详细地址
    private EditText postcodeET;//邮编
    private EditText telET;//电话

    public static Intent newIntent(Context context, ReceiveAddress address) {
        Intent intent = new Intent(context, CheckReceiveAddressAct.class);
        // The address goes in as a Serializable extra under "data", the key findViews reads back.
        intent.putExtra("data", address);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        // Reuses the add screen's layout, so the field ids below are the add_receive_address_*
        // ones.
        return R.layout.act_add_receiver_address;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        ReceiveAddress receiveAddress = (ReceiveAddress) getIntent().getSerializableExtra("data");
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        // DEFAULT_HEADER with only a back text; this screen has no save action.
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_check_receive_address);
        headerView.setLeftTVListener(R.string.header_view_back, new BackListener());

        nameET = (EditText) findViewById(R.id.add_receive_address_name);
        telET = (EditText) findViewById(R.id.add_receive_address_tel);
        addressET = (EditText) findViewById(R.id.add_receive_address_address);
        postcodeET = (EditText) findViewById(R.id.add_receive_address_postcode);

        // The field values are filled before the fields are locked below.
        nameET.setText(receiveAddress.getName());
        telET.setText(receiveAddress.getTel());
        addressET.setText(receiveAddress.getAddress());
        postcodeET.setText(receiveAddress.getPostcode());

        // The fields are disabled, non-clickable and non-focusable by key and by touch, so the
        // text can be seen but not edited or selected.
        nameET.setEnabled(false);
        addressET.setEnabled(false);
        postcodeET.setEnabled(false);
        telET.setEnabled(false);

        nameET.setClickable(false);
        addressET.setClickable(false);
        postcodeET.setClickable(false);
        telET.setClickable(false);

        nameET.setFocusable(false);
        addressET.setFocusable(false);
        postcodeET.setFocusable(false);
        telET.setFocusable(false);

        nameET.setFocusableInTouchMode(false);
        addressET.setFocusableInTouchMode(false);
        postcodeET.setFocusableInTouchMode(false);
        telET.setFocusableInTouchMode(false);
    }

    @Override
    protected void showContent() {

    }
}
