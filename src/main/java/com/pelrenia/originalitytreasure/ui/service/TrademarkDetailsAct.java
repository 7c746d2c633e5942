/*
 * Shows a read-only summary of one trademark application, built only from data passed in the
 * launching Intent, with no network request. newIntent packs the trademark name and the raw
 * response text. findViews sets up the header, parses the text into
 * BaseResponse<TrademarkDetails>, and fills four title/value rows. The name row uses the "name"
 * extra rather than the parsed data.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.widget.TitleValuePairView;

/**
 * 商标详情：显示商标订单详情界面已取得的 trademarkInfo 应答（contents）中的申请信息
 */
public class TrademarkDetailsAct extends BaseActivity {

    /**
     * "name" is the trademark name shown by the order screen, "contents" the raw trademarkInfo
     * response it loaded.
     */
    public static Intent newIntent(Context context, String name, String contents) {
        // The extra keys "name" and "contents" must match the keys that findViews reads back.
        Intent intent = new Intent(context, TrademarkDetailsAct.class);
        intent.putExtra("name", name);
        intent.putExtra("contents", contents);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_service_trademark_details;
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.trademark_details);
        headerView.setLeftListener(new BackListener());

        // The anonymous TypeToken subclass keeps the generic TrademarkDetails type, so getData
        // returns a TrademarkDetails and not a generic map.
        BaseResponse<TrademarkDetails> response = new Gson().fromJson(getIntent().getStringExtra("contents"),
                new TypeToken<BaseResponse<TrademarkDetails>>() {
                }.getType());
        TrademarkDetails info = response.getData();

        ((TitleValuePairView) findViewById(R.id.trademark_details_name))
                .setTitleValue(R.string.service_details_trademark_name, getIntent().getStringExtra("name"));
        ((TitleValuePairView) findViewById(R.id.trademark_details_number))
                .setTitleValue(R.string.service_details_number, info.getNumber());
        ((TitleValuePairView) findViewById(R.id.trademark_details_time))
                .setTitleValue(R.string.service_details_time, info.getCtime());
        ((TitleValuePairView) findViewById(R.id.trademark_details_md5))
                .setTitleValue(R.string.service_details_md5, info.getMd5());
    }
}
