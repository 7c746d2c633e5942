/*
 * Shows a single order message's time and content, taken from the serialized OrderMessage that
 * getIntent stores under the "message" extra. initData reads the extra into a field, and findViews
 * fills the header and the two text views from it. RESULT_OK is set once the views are bound, so a
 * caller that opened this screen for a result always sees OK on return.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OrderMessage;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class MessagesOrderCheckAct extends BaseActivity {

    public static Intent getIntent(Context context, OrderMessage comment) {
        Intent intent = new Intent(context, MessagesOrderCheckAct.class);
        intent.putExtra("message", comment);
        return intent;
    }

    private OrderMessage orderMessage;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_messages_order_check;
    }

    @Override
    protected void initData() {
        // findViews reads this field for the time and content, so it has to be loaded from the
        // extra before the views are filled.
        orderMessage = (OrderMessage) getIntent().getSerializableExtra("message");
    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setLeftListener(new BackListener());
        mHeaderView.setTitle(R.string.header_title_message_check);

        TextView dateTV = (TextView) findViewById(R.id.act_messages_order_check_date);
        TextView contentTV = (TextView) findViewById(R.id.act_messages_order_check_content);

        dateTV.setText(orderMessage.getTime());
        contentTV.setText(orderMessage.getContent());

        setResult(RESULT_OK);
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the message when the screen is destroyed.
        orderMessage = null;
    }
}
