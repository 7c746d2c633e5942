/*
 * Shows a read-only summary of one patent application, built only from data passed in the
 * launching Intent, with no network request of its own. newIntent packs the patent name and the
 * raw JSON. findViews sets up the header with a back action, parses the JSON into
 * BaseResponse<PatentDetails>, and fills five title/value rows. The name row comes straight from
 * the "name" extra, not from the parsed data.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.widget.TitleValuePairView;

/**
 * 专利详情：显示专利订单详情界面已取得的 patentInfo 应答（json）中的申请信息
 */
public class PatentDetailsAct extends BaseActivity {

    /**
     * "name" is the patent name shown by the order screen, "json" the raw patentInfo response it
     * loaded.
     */
    public static Intent newIntent(Context context, String name, String json) {
        // The extra keys "name" and "json" must match the keys that findViews reads back.
        Intent intent = new Intent(context, PatentDetailsAct.class);
        intent.putExtra("name", name);
        intent.putExtra("json", json);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_service_patent_details;
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.patent_list_details);
        headerView.setLeftListener(new BackListener());

        // The anonymous TypeToken subclass keeps the generic PatentDetails type for Gson. With a
        // plain class, the data field would not be built as PatentDetails.
        BaseResponse<PatentDetails> response = new Gson().fromJson(getIntent().getStringExtra("json"),
                new TypeToken<BaseResponse<PatentDetails>>() {
                }.getType());
        PatentDetails info = response.getData();

        ((TitleValuePairView) findViewById(R.id.patent_details_name))
                .setTitleValue(R.string.service_details_patent_name, getIntent().getStringExtra("name"));
        ((TitleValuePairView) findViewById(R.id.patent_details_genre))
                .setTitleValue(R.string.service_details_patent_genre, info.getPatentgenreStr());
        ((TitleValuePairView) findViewById(R.id.patent_details_number))
                .setTitleValue(R.string.service_details_number, info.getNumber());
        ((TitleValuePairView) findViewById(R.id.patent_details_time))
                .setTitleValue(R.string.service_details_time, info.getCtime());
        ((TitleValuePairView) findViewById(R.id.patent_details_md5))
                .setTitleValue(R.string.service_details_md5, info.getMd5());
    }
}
