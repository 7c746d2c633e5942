/*
 * Shows the server's label list, one page at a time, in either plain mode (tap a row to rename it,
 * long-press to delete it, use the add row to create one) or select mode (flag 1, where a tap
 * toggles a checkbox). Pull-to-refresh and load-more call loadData with page 1 or mPage + 1, and
 * updateUI merges each page into the adapter and decides whether more pages can be loaded. The
 * current selection is kept in two lists, selectedItems and selectedLabels, which addSelectedItem
 * updates together; selectedLabels is also handed to the adapter so it can tick rows. Add, rename,
 * delete and the creation update all go through BusinessHandler, whose type code decides what
 * happens after success. List requests and these operations each store their current handler and
 * cancel the previous one when a new request starts.
 */
package com.pelrenia.originalitytreasure.ui.label;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.AddDataView;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表
 */
public class LabelListAct extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_RESULT = 0;
    // 创作id
    private String oriDetailId;
    private DefaultView mDefView;
    private PullRefreshListView mListView;
    private LabelListAdapter mAdapter;
    // 是否是第一次加载选择页面
    private boolean isFirstLoad = true;
    /**
     * Total label count from the last list response; used to size the adapter's selection map.
     */
    private int labelCount;
    /**
     * Last page applied by updateUI; load-more requests the page after it.
     */
    private int mPage;
    /**
     * Size the selection map was last built for; updateUI rebuilds the map when the total changes.
     */
    private int tempCount;
    /**
     * Handler of the list request in flight; set in onPreExecute, cleared in onFinish, cancelled
     * in onDestroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Same as mHttpHandler, but for the add, rename, delete and update operations.
     */
    private AsyncHttpResponseHandler mOptionHandler;
    // 0:普通 1:选择
    private int flag;
    private HeaderView mHeaderView;
    // 添加标签
    private AddDataView mAddData;
    // 是否从OriDetailAct跳转过来
    private boolean isFromOriDetail;
    /**
     * Labels shared with the adapter to pre-tick rows; comes from the intent or from the split
     * ids, and may stay null until the first tick.
     */
    private List<Label> selectedLabels;
    /**
     * Selection that the confirm button returns or sends; its entries are always matched by folder
     * id.
     */
    private List<Label> selectedItems = new ArrayList<Label>();
    // 正在删除的标签
    private Label mDelLabel;
    private String[] labelIds;

    public static Intent newIntent(Context context) {
        return new Intent(context, LabelListAct.class);
    }

    /**
     * @param flag           0:普通 1:选择
     * @param selectedLabels 已选中的标签
     */
    public static Intent newIntent(Context context, int flag, List<Label> selectedLabels) {
        Intent intent = new Intent(context, LabelListAct.class);
        intent.putExtra("flag", flag);
        intent.putExtra("selectedLabels", (Serializable) selectedLabels);
        return intent;
    }

    /**
     * @param oriDetailId     创作id
     * @param labelIds        以逗号分隔的已选标签id
     * @param flag            0:普通 1:选择
     * @param isFromOriDetail 是否从OriDetailAct跳转过来
     */
    public static Intent newIntent(Context context, String oriDetailId, String labelIds, int flag,
                                   boolean isFromOriDetail) {
        Intent intent = new Intent(context, LabelListAct.class);
        intent.putExtra("flag", flag);
        intent.putExtra("oriDetailId", oriDetailId);
        intent.putExtra("isFromOriDetail", isFromOriDetail);
        intent.putExtra("labelIds", labelIds);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_label_list;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        mDefView = (DefaultView) findViewById(R.id.default_view);
        // Reads every intent extra, seeds the selection from it, builds the header for the mode,
        // and starts the first page load.
        flag = getIntent().getIntExtra("flag", 0);
        isFromOriDetail = getIntent().getBooleanExtra("isFromOriDetail", false);
        selectedLabels = (List<Label>) getIntent().getSerializableExtra("selectedLabels");
        if (selectedLabels != null && selectedLabels.size() > 0) {
            selectedItems.clear();
            selectedItems.addAll(selectedLabels);
        }
        oriDetailId = getIntent().getStringExtra("oriDetailId");
        String labelId = getIntent().getStringExtra("labelIds");
        // Ids such as "3,7" become two Label stubs that carry only folder ids 3 and 7. That is
        // enough because every selection check compares folder ids. This replaces any
        // selectedLabels extra.
        if (isFromOriDetail && !TextUtils.isEmpty(labelId)) {
            labelIds = labelId.split(",");
            selectedLabels = new ArrayList<Label>();
            for (int i = 0; i < labelIds.length; i++) {
                Label label = new Label();
                label.setFolderid(labelIds[i]);
                selectedLabels.add(label);
            }
            selectedItems.clear();
            selectedItems.addAll(selectedLabels);
        }

        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        // Only select mode gets the confirm button on the right of the header.
        if (flag == 1) {
            mHeaderView.setRightTV(R.string.confirm, this);
            mHeaderView.setTitle(R.string.select_label);
        } else {
            mHeaderView.setTitle(R.string.label);
        }
        mHeaderView.setLeftListener(this);

        mAddData = (AddDataView) findViewById(R.id.add_data);
        mAddData.init(R.string.add_label, this);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mAdapter = new LabelListAdapter(this);
        setView();
        // The loading state stays until the first response switches to showData, nodata or error.
        mDefView.setStatus(DefaultView.Status.loading);
        loadData(1);
    }

    @Override
    protected void showContent() {
    }

    private void setView() {
        mDefView.setHidenOtherView(mListView);
        // Tapping the default view, for example in its error state, retries from page 1.
        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                mDefView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // List positions are one ahead of adapter indices, because position 0 is not a
                // label. A long-press there is not consumed.
                if (pos < 1) {
                    return false;
                } else {
                    final Label label = mAdapter.getItem(pos - 1);
                    if (label != null) {
                        String text = "是否删除" + label.getFoldername() + "?";
                        // The delete request is sent only after the dialog is confirmed.
                        AlertDialogUtil.showMsgRightDialog(LabelListAct.this, text, getString(R.string.delete),
                                new AlertDialogUtil.ConfirmListener() {

                                    @Override
                                    public void success() {
                                        defLabel(label);
                                    }
                                });
                    }
                }
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                if (pos >= 1) {
                    final Label label = mAdapter.getItem(pos - 1);
                    // In select mode the row's checkbox is toggled through its view holder, and
                    // its state is stored in the adapter's map under the adapter index. Both
                    // selection lists are then updated.
                    if (flag == 1) {
                        // 选择
                        BaseAdapter.ViewHolder holder = (BaseAdapter.ViewHolder) view.getTag();
                        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_label_selected);
                        checkBox.toggle();
                        mAdapter.getIsSelected().put(pos - 1, checkBox.isChecked());
                        mAdapter.notifyDataSetChanged();
                        addSelectedItem(label, checkBox.isChecked());
                    } else {
                        // 普通
                        AlertDialogUtil.showCustomInputDialogWithLimit(LabelListAct.this, R.string.modify_label_name,
                                R.string.limit_input_label_name, label.getFoldername(), 25,
                                new AlertDialogUtil.AlertListener() {

                                    @Override
                                    public void onSuccess(String content) {
                                        if (checkLabel(content)) {
                                            modifyLabelName(label.getFolderid(), content);
                                        }
                                    }
                                });
                    }
                }
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Load-more asks for the page after the last one applied, for example page 3 after
                // page 2.
                loadData(mPage + 1);
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setCanRefresh(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_add_data:
                AlertDialogUtil.showCustomInputDialogWithLimit(LabelListAct.this, R.string.add_label,
                        R.string.limit_input_label_name, 25, new AlertDialogUtil.AlertListener() {

                            @Override
                            public void onSuccess(String content) {
                                if (checkLabel(content)) {
                                    addLabel(content);
                                }
                            }
                        });
                break;
            case R.id.widget_header_left_ll:
                finish();
                break;
            case R.id.widget_header_right_tv:
                // From the creation detail screen, the selected ids are joined with commas and
                // sent with updateCreation; BusinessHandler type 0 closes the screen on success.
                // Otherwise selectedItems is returned at once under "selectedLabels".
                if (isFromOriDetail) {
                    String labelId = getSelectedIds();
                    motifyLabel(labelId);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("selectedLabels", (Serializable) selectedItems);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查标签名
     */
    private boolean checkLabel(String label) {
        // Checks run in this order: empty, then format, then length over 25. The first failure
        // shows its toast and returns false.
        if (TextUtils.isEmpty(label)) {
            showToast(R.string.hint_input_label_name);
        } else if (!RegexUtil.isLabel(label)) {
            showToast(R.string.tip_format_label);
        } else if (label.length() > 25) {
            showToast(R.string.tip_length_label);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 选中标签
     */
    private void addSelectedItem(Label item, Boolean flag) {
        // Items are matched by folder id, not by object equality. When an item is ticked it is
        // added to each list only if missing; when it is unticked the first match is removed from
        // each list.
        if (flag) {
            boolean isExist = false;
            boolean isExist2 = false;
            for (int i = 0; i < selectedItems.size(); i++) {
                if (item.getFolderid().equals(selectedItems.get(i).getFolderid())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                selectedItems.add(item);
            }
            // Created on the first tick so the adapter always receives a list to check against.
            if (selectedLabels == null) {
                selectedLabels = new ArrayList<Label>();
            }
            if (selectedLabels != null) {
                for (int i = 0; i < selectedLabels.size(); i++) {
                    if (item.getFolderid().equals(selectedLabels.get(i).getFolderid())) {
                        isExist2 = true;
                        break;
                    }
                }
                if (!isExist2) {
                    selectedLabels.add(item);
                }
            }
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (item.getFolderid().equals(selectedItems.get(i).getFolderid())) {
                    selectedItems.remove(i);
                    break;
                }
            }
            if (selectedLabels != null) {
                for (int i = 0; i < selectedLabels.size(); i++) {
                    if (item.getFolderid().equals(selectedLabels.get(i).getFolderid())) {
                        selectedLabels.remove(i);
                        break;
                    }
                }
            }
        }
        // Passes the updated list to the adapter and redraws, so rows bound later tick from the
        // current selection.
        mAdapter.setSelectedLabels(selectedLabels);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取选择的标签的字符串
     */
    private String getSelectedIds() {
        // Joins the non-empty folder ids and drops the trailing comma, for example ids 3 and 7
        // give "3,7". Returns null when nothing is selected or every id is empty.
        StringBuffer ids = new StringBuffer();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                Label label = selectedItems.get(i);
                if (!TextUtils.isEmpty(label.getFolderid())) {
                    ids.append(label.getFolderid() + ",");
                }
            }
            String oriIds = ids.toString();
            if (!TextUtils.isEmpty(oriIds)) {
                return oriIds.substring(0, oriIds.length() - 1);
            }
        }
        return null;
    }

    /**
     * 加载数据
     *
     * @param page
     */
    private void loadData(final int page) {
        // Page size comes from Constants.LIST_LOAD_COUNT_MORE; the page number is captured so
        // updateUI knows whether this is page 1.
        APIClient.getLabels(page, Constants.LIST_LOAD_COUNT_MORE, new TextHttpResponseHandler() {

            boolean _isSuccess;

            @Override
            protected void onPreExecute() {
                // Cancels any earlier list request before registering this one as current.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // Runs on success and on failure, so both the refresh and the load-more indicators
                // stop either way.
                mListView.onRefreshComplete(null);// 关闭刷新
                mListView.onLoadMoreComplete();// 关闭加载更多
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<Label>> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<Label>>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    LogUtils.w(e);
                    return;
                }

                if (response.isSuccess()) {
                    // A total of zero from Util.String2Int shows the nodata view, and the adapter
                    // is left unchanged.
                    if (Util.String2Int(response.getTotal()) > 0) {
                        mDefView.setStatus(DefaultView.Status.showData);
                        updateUI(response, page);
                    } else {
                        mDefView.setStatus(DefaultView.Status.nodata);
                    }
                    _isSuccess = true;
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // A not-logged-in status opens the login screen and leaves the default view as
                    // it is.
                    startActivity(LoginAct.newIntent(LabelListAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    mDefView.setStatus(DefaultView.Status.error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_http_request_error);
                mDefView.setStatus(DefaultView.Status.error);
                LogUtils.d(content);
            }
        });
    }

    private void updateUI(BaseResponse<List<Label>> response, int page) {
        List<Label> data = response.getData();
        // Page 1 clears the adapter first. On the first select-mode load it also switches the
        // adapter to checkbox mode and builds the map at the total size. Later loads rebuild the
        // map only when the total changes, for example from 20 to 21 after an add; a rebuild
        // resets every entry to false, and getItemView then re-ticks rows from selectedLabels.
        labelCount = Util.String2Int(response.getTotal());
        mPage = page;
        if (page == 1 && mAdapter != null) {
            mAdapter.clearData();
            if (flag == 1 && isFirstLoad) {
                mAdapter.setFlag(1);
                mAdapter.initSelectedMap(labelCount);
                tempCount = labelCount;
            }
        }

        mAdapter.setSelectedLabels(selectedLabels);
        if (tempCount != labelCount) {
            mAdapter.initSelectedMap(labelCount);
            tempCount = labelCount;
        }
        if (isFirstLoad) {
            isFirstLoad = false;
        }
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
        // A page with at least 15 items leaves load-more on; a shorter page, such as 2 items,
        // marks the end of the list.
        if (data != null && data.size() >= 15) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * 删除标签
     *
     * @param item
     */
    private void defLabel(Label item) {
        // The label is remembered so the delete success handler can remove it from the selection.
        mDelLabel = item;
        APIClient.delLabel(item.getFolderid(), new BusinessHandler(1));
    }

    /**
     * 创作修改标签ids
     *
     * @param labelId
     */
    private void motifyLabel(String labelId) {
        // labelId is null when nothing is selected.
        APIClient.updateCreation(oriDetailId, null, null, labelId, new BusinessHandler(0));
    }

    // 修改标签名字
    private void modifyLabelName(String labelId, String labelName) {
        APIClient.modifyLabelName(labelId, labelName, new BusinessHandler(0));
    }

    // 添加标签
    private void addLabel(String labelName) {
        APIClient.addlabel(labelName, new BusinessHandler(2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both the list request and any operation still in flight.
        HttpHanderUtil.cancel(mHttpHandler, mOptionHandler);
    }

    /**
     * Its type code is 0 for update or rename, 1 for delete and 2 for add; the code is passed to
     * the constructor.
     */
    class BusinessHandler extends TextHttpResponseHandler {
        // type 0:更新 1: 删除 2: 添加

        private int flag;

        public BusinessHandler(int flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            // Replaces any operation in flight and shows the loading view; success and failure
            // both hide it.
            HttpHanderUtil.cancel(mOptionHandler);
            mOptionHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            mOptionHandler = null;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();
            BaseResponse<Label> response = null;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseResponse<Label>>() {
                }.getType();
                response = gson.fromJson(content, type);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }

            if (response.isSuccess()) {
                showToast(R.string.option_success);
                // Every success from the creation detail screen sets RESULT_OK. A rename also uses
                // type 0, so a rename started from there closes the screen as well.
                if (isFromOriDetail) {
                    setResult(RESULT_OK);
                    // 只有更新操作才finish
                    if (this.flag == 0) {
                        LabelListAct.this.finish();
                    }
                }
                // This flag is the handler's own type code, which hides the activity's field.
                // After a delete the label is unticked and the rows are cleared before the
                // refresh.
                if (flag == 1) {
                    if (mDelLabel != null) {
                        addSelectedItem(mDelLabel, false);
                        mDelLabel = null;
                    }
                    mAdapter.clearData();
                    mAdapter.notifyDataSetChanged();
                }
                // Every successful operation starts a pull-refresh so the list shows the server's
                // current labels.
                mListView.triggerRefresh(true);
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                startActivity(LoginAct.newIntent(LabelListAct.this));
            } else {
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            hideLoadingView();
            LogUtils.d(content);
            showToast(R.string.tip_http_request_error);
        }

    }
}
