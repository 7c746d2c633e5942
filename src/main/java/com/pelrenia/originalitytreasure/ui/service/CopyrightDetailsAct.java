package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.CopyrightDetails;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.widget.TitleValuePairView;

/**
 * 版权详情：显示版权订单详情界面已取得的 getCopyrightDetail 应答（contents）中的登记信息
 */
public class CopyrightDetailsAct extends BaseActivity {

    /**
     * "name" is the work name shown by the order screen, "contents" the raw getCopyrightDetail
     * response it loaded.
     */
    public static Intent newIntent(Context context, String name, String contents) {
        // contents must be the whole response JSON with its data wrapper, not just the data
        // object, since it is parsed as BaseResponse.
        Intent intent = new Intent(context, CopyrightDetailsAct.class);
        intent.putExtra("name", name);
        intent.putExtra("contents", contents);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_service_copyright_details;
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.copyright_details);
        headerView.setLeftListener(new BackListener());

        BaseResponse<CopyrightDetails> response = new Gson().fromJson(getIntent().getStringExtra("contents"),
                new TypeToken<BaseResponse<CopyrightDetails>>() {
                }.getType());
        // The rows below call getters on this object, so contents must carry a data object.
        CopyrightDetails info = response.getData();

        ((TitleValuePairView) findViewById(R.id.copyright_details_work_name))
                .setTitleValue(R.string.service_details_copyright_name, getIntent().getStringExtra("name"));
        ((TitleValuePairView) findViewById(R.id.copyright_details_serve))
                .setTitleValue(R.string.service_details_copyright_serve, info.getCopyrightserve());
        ((TitleValuePairView) findViewById(R.id.copyright_details_time))
                .setTitleValue(R.string.service_details_time, info.getCtime());
        ((TitleValuePairView) findViewById(R.id.copyright_details_md5))
                .setTitleValue(R.string.service_details_md5, info.getMd5());
    }
}
