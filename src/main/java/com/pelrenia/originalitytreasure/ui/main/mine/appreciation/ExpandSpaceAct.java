/*
 * Lets the user pick how many fixed-size storage expansion units to buy, shows the running size
 * and cost, and places the order. The less and more buttons change num, and each change calls
 * update, which recomputes totalSize and money from num and the size and price fields and rewrites
 * every text view. Pressing pay sends businessId and money to the order API. A successful reply
 * opens the payment screen for a result, and an OK result closes this screen. One request handler
 * is kept in mHttpHandler, so a new request or onDestroy can cancel the one in flight.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.appreciation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

public class ExpandSpaceAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the payment screen; onActivityResult reacts only to an OK result with this
     * code.
     */
    private static final int REQUEST_CODE_RESULT = 0;

    private TextView sizeTV;
    private TextView priceTV;
    private TextView numTV;
    private TextView totalSizeTV;
    private TextView moneyTV;
    private ImageView lessIV;
    private ImageView moreIV;

    private String businessId;
    /**
     * Unit price as passed in by the caller; it is only shown in the price text and is not used to
     * compute the total.
     */
    private String priceStr;
    private int size;
    private int price;

    /**
     * Starts at 1, and the less button never takes it below 1.
     */
    private int num = 1;// 扩容份数

    private int totalSize;// 总共扩容大小
    private int money;// 总共花费

    /**
     * Handler of the request currently running, or null; it is set in onPreExecute and cleared in
     * onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Both extras are read back in findViews under these same key strings, so the keys must match
     * there.
     */
    public static Intent newIntent(Context context, String businessId, String price) {
        Intent intent = new Intent(context, ExpandSpaceAct.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("price", price);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_expand_space;
    }

    @Override
    protected void initData() {
        // These fixed values drive the totals in update, so the cost is counted at 100 per unit
        // whatever the price extra says.
        price = 100;
        size = 10;
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_expand_space);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sizeTV = (TextView) findViewById(R.id.tv_expand_space_size);
        priceTV = (TextView) findViewById(R.id.tv_expand_space_price);
        numTV = (TextView) findViewById(R.id.tv_expand_space_num);
        lessIV = (ImageView) findViewById(R.id.iv_expand_space_less);
        lessIV.setOnClickListener(this);
        moreIV = (ImageView) findViewById(R.id.iv_expand_space_more);
        moreIV.setOnClickListener(this);
        totalSizeTV = (TextView) findViewById(R.id.tv_expand_space_total_size);
        moneyTV = (TextView) findViewById(R.id.tv_expand_space_money);
        Button payBtn = (Button) findViewById(R.id.btn_expand_space_pay);
        payBtn.setOnClickListener(this);

        // The extras are only available after findViews has run, and update relies on priceStr
        // being set by then.
        businessId = getIntent().getStringExtra("businessId");
        priceStr = getIntent().getStringExtra("price");
    }

    @Override
    protected void showContent() {
        // update needs the views found in findViews, so it must run after findViews.
        update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result closes this screen; any other result leaves it open so the user can
        // pay again.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_RESULT:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_expand_space_less:
                // Keeps at least one unit: pressing less at 1 does nothing and skips the redraw.
                if (1 != num) {
                    --num;
                    update();
                }
                break;
            case R.id.iv_expand_space_more:
                // No upper limit on num is enforced here.
                ++num;
                update();
                break;
            case R.id.btn_expand_space_pay:
                pay();
                break;
        }
    }

    private void update() {
        // Example: with num 3, size 10 and price 100, totalSize is 30 and money is 300, shown as
        // "30GB" and formatted into the yearly amount text.
        totalSize = num * size;
        money = price * num;
        sizeTV.setText(size + "GB");
        // The unit price shown comes from the priceStr extra, while moneyTV shows money computed
        // from the price field.
        priceTV.setText(String.format(getString(R.string.space_price), priceStr));
        numTV.setText(num + "");
        totalSizeTV.setText(totalSize + "GB");
        moneyTV.setText(String.format(getString(R.string.space_amount_one_year), money));
    }

    private void pay() {
        // Sends money as a string, so the order amount is whatever update last computed for the
        // chosen num.
        APIClient.getServiceOrder(businessId, money+"", new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels any earlier order request still pending before taking its place, so
                // repeated taps leave one live request.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Type type = new TypeToken<StringResponse>() {}.getType();
                    StringResponse response = new Gson().fromJson(content, type);
                    // Any exception thrown while parsing or checking the reply lands in the catch
                    // below and shows the data format error.
                    ResponseUtil.checkResponse(response);

                    // On success, the order number and trade flag from the reply open PayAct for a
                    // result under REQUEST_CODE_RESULT.
                    if (response.isSuccess()) {
                        hideLoadingView();
                        String oriNumber = response.getOrderNo();
                        String tradeFlag = response.getTrade_flag();
                        startActivityForResult(PayAct.newIntent(ExpandSpaceAct.this, tradeFlag, oriNumber),REQUEST_CODE_RESULT);
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        hideLoadingView();
                        startActivity(LoginAct.newIntent(ExpandSpaceAct.this));
                    } else {
                        hideLoadingView();
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                } catch (Exception e) {
                    hideLoadingView();
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the shared handler so onDestroy has nothing left to cancel;
                // hideLoadingView is repeated here so the loader is hidden on every path.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands any request still in flight to HttpHanderUtil.cancel when the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

}
