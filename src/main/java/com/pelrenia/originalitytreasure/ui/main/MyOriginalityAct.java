package com.pelrenia.originalitytreasure.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.SimpleBaseAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.service.CopyrightRegisterAct;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.model.OriginalitySum;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.originality.PatentAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class MyOriginalityAct extends BaseActivity {


    /**
     * Created on the first page message in mHandler and null before that, which is why the
     * selection helpers check it.
     */
    private OriginalityListAdapter mAdapter;
    /**
     * Request code shared by both business screens; onActivityResult finishes this screen when
     * either returns RESULT_OK.
     */
    private static final int REQUEST_CODE_BUSINESS = 0;
    @ViewInject(R.id.list_view)
    PullRefreshListView mListView;
    @ViewInject(R.id.folders_defult)
    DefaultView mDefView;
    @ViewInject(R.id.tv_ori_sum)
    TextView originalitySum;
    private ReadCountFromDB readCountFromDB;
    /**
     * What codes for myHandler: COUNT_DB_SUCCESS carries cached count JSON, and INFO_DB_SUCCESS
     * carries cached list JSON.
     */
    private static final int COUNT_DB_SUCCESS = 1;
    private ReadOriginatityFromDB readOriginatityFromDB;
    private static final int INFO_DB_SUCCESS = 2;
    /**
     * Server "total" from the latest response; it sizes the selection map when the adapter is
     * first built.
     */
    private int originalityNum;

    OriginalityHeaderView mLayout;
    /**
     * Its text, "select all" or "deselect all", is also the state that action() reads to decide
     * which way to toggle.
     */
    @ViewInject(R.id.iv_header_select_all)
    private TextView selectAllView;
    @ViewInject(R.id.tv_show_number)
    TextView showSelected;

    @ViewInject(R.id.ly_business)
    RelativeLayout businessLayout;

    public static Intent newIntent(Context c) {
        Intent intent = new Intent(c, MyOriginalityAct.class);
        return intent;
    }

    private AsyncHttpResponseHandler responseHandler;
    /**
     * The list request in flight: each new request cancels the previous one in onPreExecute, and
     * onFinish clears this field.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * updateUI sets this to the page just shown, and load-more asks for mPage + 1.
     */
    private int mPage;//当前请求到第几页
    /**
     * Sent with every request and also returned as the cache key by getCacheKey.
     */
    private String mSecretstate = "3";//保密状态


    @Override
    public int getContentViewResId() {
        return R.layout.my_originality_frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader(R.string.app_name);

        // The request is asynchronous, so its callbacks run after the listeners below are in
        // place.
        refreshUI();
        // 点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list's header view, so list position p maps to adapter row p -
                // 1; for example, tapping position 3 toggles row 2.
                if (position >= 1) {//去除ListView的headerView
                    // The row's CheckBox is toggled through its ViewHolder tag and its new state
                    // is written to the map, which keeps the two in step.
                    CheckBox cBox = (CheckBox) ((SimpleBaseAdapter.ViewHolder) view.getTag()).getView(R.id.cb_search_selected);
                    cBox.toggle();
                    mAdapter.getIsSelected().put(position - 1, cBox.isChecked());
                    // After each tap the label reads "select all" while any loaded row is
                    // unchecked, and "deselect all" once every row is checked.
                    if (!isSelectAll()) {
                        selectAllView.setText("全选");
                    } else {
                        selectAllView.setText("取消全选");
                    }
                    mAdapter.notifyDataSetChanged();
                    updateUILayout();

                }
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
            }

            @Override
            public void onListViewLoadMore() {
                // Load-more fetches the page after the last one shown.
                loadData(mPage + 1, mSecretstate);
            }
        });
        mDefView.setHidenOtherView(mListView);
        // Tapping the default view after an error shows loading and retries page 1.
        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                mDefView.setStatus(DefaultView.Status.loading);
                loadData(1, mSecretstate);
            }
        });

        mDefView.setStatus(DefaultView.Status.loading);
        // Pull-to-refresh is off, so only load-more and tap-to-retry request data.
        mListView.setCanRefresh(false);

        businessLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 获取勾选的条目数量
     */
    private int getSelectedNumber() {
        // Counts true values at keys 0 to size - 1 of the selection map; returns 0 before the
        // adapter exists.
        int count = 0;
        if (mAdapter == null || mAdapter.getIsSelected() == null) {
            return count;
        }
        for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
            if (mAdapter.getIsSelected().get(i)) {
                count++;
            }
        }
        return count;
    }

    @OnClick({R.id.copyright_rigister_myori, R.id.patent_apply_myori, R.id.iv_header_cacel, R.id.iv_header_select_all})
    public void action(View v) {
        switch (v.getId()) {

            //版权登记
            case R.id.copyright_rigister_myori:
                // Both business actions need at least one selected id and at most 20 selected
                // entries; with 21 checked, the limit toast shows instead.
                if (!TextUtils.isEmpty(getSelectedId())) {
                    if (getSelectedNumber() <= 20) {
                        startActivityForResult(CopyrightRegisterAct.newIntent(this, getSelectedId(),""), REQUEST_CODE_BUSINESS);
                    } else {
                        showToast("您暂时最多能选择20条创意");
                    }
                } else {
                    showToast("请先选择创意");
                }
                break;

            //专利申请
            case R.id.patent_apply_myori:
                if (!TextUtils.isEmpty(getSelectedId())) {
                    if (getSelectedNumber() <= 20) {
                        startActivityForResult(PatentAct.newIntent(this, getSelectedId(), "","",0,"","","",""), REQUEST_CODE_BUSINESS);
                    } else {
                        showToast("您暂时最多能选择20条创意");
                    }
                } else {
                    showToast("请先选择创意");
                }
                break;

            //取消
            case R.id.iv_header_cacel:
                // Cancel simply closes the screen.
                finish();
                break;
            //全选
            case R.id.iv_header_select_all:
                // Before the first page arrives the adapter is null, so select-all does nothing.
                if (mAdapter == null || mAdapter.getData() == null) {
                    break;
                }
                // The label's current text is the state: "select all" checks every row, and
                // "deselect all" clears them.
                if ("全选".equals(selectAllView.getText())) {
                    selectAll();
                } else if ("取消全选".equals(selectAllView.getText())) {
                    selectNone();
                }

                break;
        }

    }

    /**
     * Writes false for each loaded row, then refreshes the list and the count and resets the label
     * to "select all".
     */
    private void selectNone() {
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            mAdapter.getIsSelected().put(i, false);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();
        selectAllView.setText("全选");
    }

    /**
     * Mirror of selectNone: checks each loaded row and sets the label to "deselect all".
     */
    private void selectAll() {
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            mAdapter.getIsSelected().put(i, true);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();
        selectAllView.setText("取消全选");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK closes this screen; a cancelled business screen leaves the selection as
        // it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BUSINESS:
                    finish();
                    break;
            }
        }
    }

    /**
     * 获取选中的创意id
     */
    private String getSelectedId() {
        // Joins the ids of checked rows with commas and drops the trailing one, so rows with ids 7
        // and 12 give "7,12". Returns null when there is no adapter or nothing is checked, and
        // action() treats that as empty.
        StringBuffer id = new StringBuffer();
        if (mAdapter == null || mAdapter.getIsSelected() == null) {
            return null;
        }

        for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
            if (mAdapter.getIsSelected().get(i)) {
                OriginalityListItem originalityList = mAdapter.getItem(i);
                id.append(originalityList.getId());
                id.append(",");
            }
        }
        return TextUtils.isEmpty(id.toString()) ? null : id.toString().substring(0, id.toString().length() - 1).toString();
    }


    /**
     * Checks every loaded row like the private selectAll(), but leaves the select-all label
     * unchanged.
     */
    public void selectAll(int count) {
        if (mAdapter == null || mAdapter.getData() == null) return;

        for (int i = 0; i < mAdapter.getData().size(); i++) {
            mAdapter.getIsSelected().put(i, true);
        }
        mAdapter.notifyDataSetChanged();
        updateUILayout();
    }

    private void updateUILayout() {
        // The count is recomputed from the map each time, so it always matches the checkboxes.
        showSelected.setText("已选择创意：" + getSelectedNumber());
    }

    private void loadData(final int start, String secretstate) {

        // Page size 20 matches the 20-row threshold in updateUI that keeps load-more enabled.
        APIClient.getCreations(start, 20, -1, secretstate, "",  new AsyncHttpResponseHandler() {

            // Set only when the response parses and reports success; onFinish uses it to choose
            // the error or data state.
            boolean _isSuccess;

            @Override
            protected void onPreExecute() {
                // Cancelling the previous handler before recording this one drops an older list
                // request when a new one starts.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure: it clears the handler, stops both
                // list spinners and picks the default-view state.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
                if (!_isSuccess) {
                    mDefView.setStatus(DefaultView.Status.error);
                } else {
                    mDefView.setStatus(DefaultView.Status.showData);
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse<List<OriginalityListItem>> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
                    }.getType();
                    // The body is parsed twice: Gson gives the typed list, and a JSONObject reads
                    // "total" as a string for Util.String2Int. Any parse or checkResponse error
                    // shows the format toast and returns with _isSuccess still false.
                    response = gson.fromJson(content, type);
                    JSONObject jsonObject = new JSONObject(content);
                    originalityNum = Util.String2Int(jsonObject.getString("total"));

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    _isSuccess = true;
                    // Page 1 goes through mHandler so the adapter can be created on first load,
                    // with arg1 the total and arg2 the page. Its raw JSON is saved under
                    // "originalitycontent" with version "1" for the offline fallback.
                    if (start == 1) {
                        new SaveJsonThread("originalitycontent", content, "1").start();
                        Message message = Message.obtain();
                        message.what = 0;
                        message.arg1 = originalityNum;
                        message.arg2 = start;
                        message.obj = response.getData();
                        mHandler.sendMessage(message);
                    } else {
                        // Later pages append to the adapter, which already exists by then.
                        updateUI(response.getData(), start, getCacheKey(mSecretstate));
                    }


                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // A not-logged-in status opens the login screen; any other failure status
                    // shows the server's message.
                    startActivity(LoginAct.newIntent(MyOriginalityAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
                // The cached first page is read off the main thread and comes back through
                // myHandler as INFO_DB_SUCCESS, which shows it in place of onFinish's error state.
                if (start == 1) {
                    readOriginatityFromDB = new ReadOriginatityFromDB();
                    new Thread(readOriginatityFromDB).start();
                }
            }
        });
    }

    private String getCacheKey(String secretstate) {
        // Returns the secrecy state unchanged.
        return secretstate;
    }

    /**
     * Records the page, and clears old rows first when it is page 1. The "deselect all" label is
     * reset whenever rows are added. Load-more stays on only if the page returned at least 20
     * rows: 20 turns it on, while 13 or null turns it off.
     */
    private void updateUI(List<OriginalityListItem> data, int page, String cacheKey) {
        mPage = page;
        // Does nothing before the adapter exists; mHandler creates it before calling here.
        if (mAdapter != null) {
            if (page == 1 && mAdapter != null) {
                mAdapter.clearData();
            }

            mAdapter.addAllData(data);
            if ("取消全选".equals(selectAllView.getText())) {
                selectAllView.setText("全选");
            }
            mAdapter.notifyDataSetChanged();
            if (data != null && data.size() >= 20) {
                mListView.setCanLoadMore(true);
            } else {
                mListView.setCanLoadMore(false);
            }
        }
    }


    public void refreshUI() {

        loadData(1, mSecretstate);
    }

    private void refreshListViewHeader(OriginalitySum originalitySum) {
    }

    /**
     * Message what 0 carries the total in arg1, the page in arg2 and the list in obj. The first
     * one builds the adapter in flag-1 mode, sizes the selection map to the total and shows it;
     * later ones reuse the adapter, so the total label keeps its first value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    // 显示创意总数
                    int sum = Integer.valueOf(msg.arg1);
                    int page = msg.arg2;
                    List<OriginalityListItem> list = (List<OriginalityListItem>) msg.obj;
                    if (mAdapter == null) {
                        mAdapter = new OriginalityListAdapter(MyOriginalityAct.this);
                        mAdapter.setFlag(1);
                        mAdapter.initSelectedMap(sum);
                        mListView.setAdapter(mAdapter);
                        originalitySum.setText("所有创意：" + sum);
                    }
                    updateUI(list, page, getCacheKey(mSecretstate));
                    updateUILayout();
                    break;
            }
        }

        ;
    };

    /**
     * 保存数据至数据库
     *
     */
    private class SaveJsonThread extends Thread {

        private String jsonStr;
        private String content;
        private String version;

        public SaveJsonThread(String jsonName, String jsonContent, String jsonVersion) {
            super();
            jsonStr = jsonName;
            content = jsonContent;
            version = jsonVersion;
        }

        @Override
        public void run() {
            super.run();
            // Runs on its own thread, so the database write stays off the main thread.
            JsonCache jsonCache = new JsonCache(jsonStr, content, version);
            DBManager.getInstance(MyOriginalityAct.this).saveJsonCache(jsonCache);
        }
    }

    /**
     * Runs on the main thread with database read results. INFO_DB_SUCCESS parses the cached page-1
     * JSON, forwards it to mHandler as what 0 for page 1, and shows data over the error state.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DB_SUCCESS:
                    String content = (String) msg.obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OriginalitySum>>() {
                    }.getType();
                    BaseResponse<OriginalitySum> response = gson.fromJson(content, type);
                    OriginalitySum originalitySum = response.getData();

                    refreshListViewHeader(originalitySum);

                    break;
                case INFO_DB_SUCCESS:
                    String info = (String) msg.obj;
                    Gson gson1 = new Gson();
                    Type type1 = new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
                    }.getType();
                    BaseResponse<List<OriginalityListItem>> response1 = gson1.fromJson(info, type1);
                    mHandler.obtainMessage(0, Util.String2Int(response1.getTotal()), 1, response1.getData()).sendToTarget();
                    mDefView.setStatus(DefaultView.Status.showData);
            }

        }

        ;
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request and drops pending messages on both handlers, so no queued result
        // reaches views after destruction.
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(responseHandler);
        myHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * True only when every loaded row is checked; false before the adapter exists, and true for an
     * empty list because the loop never runs.
     */
    public boolean isSelectAll() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (!mAdapter.getIsSelected().get(i)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从数据库中读取数据线程
     *
     */
    private class ReadCountFromDB implements Runnable {
        @Override
        public void run() {
            // Reads the cached count JSON and posts it to myHandler as COUNT_DB_SUCCESS.
            JsonCache jsonChache = DBManager.getInstance(MyOriginalityAct.this).findJsonCache("originalitycount");
            Message msg = myHandler.obtainMessage();
            msg.what = COUNT_DB_SUCCESS;
            msg.obj = jsonChache.getContent();
            myHandler.sendMessage(msg);
        }

    }

    private class ReadOriginatityFromDB implements Runnable {
        @Override
        public void run() {
            // Reads the page-1 JSON saved by SaveJsonThread; with no cache, no message is sent and
            // the error state stays.
            JsonCache jsonChache = DBManager.getInstance(MyOriginalityAct.this).findJsonCache("originalitycontent");
            if (jsonChache == null) {
                return;
            }
            Message msg = myHandler.obtainMessage();
            msg.what = INFO_DB_SUCCESS;
            msg.obj = jsonChache.getContent();
            myHandler.sendMessage(msg);
        }

    }
}
