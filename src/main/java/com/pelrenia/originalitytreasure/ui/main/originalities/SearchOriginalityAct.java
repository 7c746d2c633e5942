/*
 * Runs a search screen: the user submits a query, matching originality items load page by page
 * into a pull-to-refresh list, and the user ticks items and forwards them to a follow-up screen
 * picked from the launch extras. Submitting a search calls searchOri, whose response handler
 * passes parsed data to updateUI, which fills the adapter and turns load-more on or off. Selection
 * is kept twice, as a position-to-checked map inside the adapter and as the selectedItems list,
 * and both are updated on each row tap. The mPage, oriTotal, isFirstLoad and searchContent fields
 * carry state between one request and the next.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.service.CopyrightRegisterAct;
import com.pelrenia.originalitytreasure.ui.service.PatentApplicationAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegisterAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索原创作品页面
 */
public class SearchOriginalityAct extends BaseActivity {

    /**
     * When a result with RESULT_OK arrives for this code, the list refreshes itself through a
     * triggered pull refresh.
     */
    private static final int REQUEST_CODE_RESULT = 0;
    /**
     * Every launch from the confirm button uses this code, so a RESULT_OK from any follow-up
     * screen also closes this one.
     */
    private static final int REQUEST_CODE_PUBLISH = 1;
    private EditText mEditText;
    private TextView mCancelView;
    private PullRefreshListView mListView;
    /**
     * Handler of the request in flight. It is set in onPreExecute, cleared in onFinish and
     * cancelled on destroy, so at most one search is running.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private OriginalityListAdapter mAdapter;
    /**
     * Page number last applied by updateUI. Load-more requests mPage + 1.
     */
    private int mPage;
    private OriginalityListItem mTmp;
    /**
     * Total count reported by the server. It sizes the adapter's selection map, and any change to
     * it forces that map to be rebuilt.
     */
    private int oriTotal;
    /**
     * While true, the next page-1 result rebuilds the adapter's selection map. updateUI resets it
     * to false after each response.
     */
    private boolean isFirstLoad = true;
    private Button confirmButton;
    private String oriName;
    /**
     * Picked items in tap order, with no two sharing an id. The first item's name becomes oriName
     * when confirming.
     */
    private List<OriginalityListItem> selectedItems = new ArrayList<>();
    /**
     * Comes from the "type" extra and is sent as the search filter. "2" or empty lets items
     * accumulate, while any other value keeps at most one selected.
     */
    private String oriType;
    /**
     * Comes from the "businessType" extra and picks the registration screen. "trademark" also
     * refuses items of type "4".
     */
    private String businessType;
    private ImageView mDeleteView;
    /**
     * Last submitted query. Refresh and load-more reuse it, so text edited after a search has no
     * effect until it is submitted.
     */
    private String searchContent;

    /**
     * No extras, so oriType and businessType are both null and selections accumulate toward
     * PublishOriginalityNextAct.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SearchOriginalityAct.class);
    }

    /**
     * Sets only the search filter type. Without a businessType, confirming always leads to
     * PublishOriginalityNextAct.
     */
    public static Intent newIntent(Context context, String type) {
        Intent intent = new Intent(context, SearchOriginalityAct.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Sets only the businessType. Because oriType stays null, searches run unfiltered and multiple
     * items can be picked.
     */
    public static Intent newIntent2(Context context, String businessType) {
        Intent intent = new Intent(context, SearchOriginalityAct.class);
        intent.putExtra("businessType", businessType);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_search_originality;
    }

    /**
     * Nothing is prepared here. The intent extras are read in findViews instead.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        // Either extra may be null, depending on which factory built the intent.
        oriType = getIntent().getStringExtra("type");
        businessType = getIntent().getStringExtra("businessType");
        confirmButton = (Button) findViewById(R.id.btn_choose_ori_next);
        mEditText = (EditText) findViewById(R.id.et_search);
        mCancelView = (TextView) findViewById(R.id.tv_cancel_search);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mDeleteView = (ImageView) findViewById(R.id.iv_search_delete);
        mAdapter = new OriginalityListAdapter(this);
        setView();
    }

    private void setView() {
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears only while the field holds text.
                if (s.length() > 0) {
                    mDeleteView.setVisibility(View.VISIBLE);
                } else {
                    mDeleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME search action or an Enter key. The event is null for
                // plain IME actions, which is why it is null-checked first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A non-empty previous query means this is a repeat search, so the old
                    // selection is dropped and isFirstLoad is set again, letting the page-1 result
                    // rebuild the selection map.
                    if (!TextUtils.isEmpty(searchContent)) {
                        selectedItems.clear();
                        isFirstLoad = true;
                        searchContent = Util.getEditTextContent(mEditText.getText());
                    } else {
                        searchContent = Util.getEditTextContent(mEditText.getText());
                    }
                    // Returning false leaves the action unconsumed and sends no request. The
                    // stored query may already be empty at this point.
                    if (TextUtils.isEmpty(searchContent)) {
                        showToast(R.string.search_hint_input);
                        return false;
                    } else if (!HttpStateUtil.isConnect(SearchOriginalityAct.this)) {
                        showToast(R.string.tip_net_no_collect);
                        return false;
                    }
                    KeyboardUtil.hideKeyboard(SearchOriginalityAct.this, mEditText);
                    showLoadingView();
                    // Stale rows are cleared and load-more is disabled before the request, so old
                    // results do not show while loading.
                    if (mAdapter != null){
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                        mListView.setCanLoadMore(false);
                    }
                    searchOri(searchContent, 1, oriType);
                    return true;
                }
                return false;
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
                mDeleteView.setVisibility(View.GONE);
            }
        });
        // Pull-refresh reloads page 1 of the stored query, and load-more asks for the next page.
        mListView.setCanRefresh(true);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                searchOri(searchContent, 1, oriType);
            }

            @Override
            public void onListViewLoadMore() {
                searchOri(searchContent, mPage + 1, oriType);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is position - 1, so position 0 never maps to an item.
                if (position >= 1) {
                    OriginalityListItem item = mAdapter.getItem(position - 1);
                    if ("trademark".equals(businessType) && "4".equals(item.getType())) {
                        showToast(R.string.trademark_select_video);
                    } else {
                        // The row's checkbox is toggled through its view holder. Its state is then
                        // stored in the adapter map keyed by adapter index, so recycled rows
                        // redraw correctly after notifyDataSetChanged.
                        CheckBox checkBox = (CheckBox) ((BaseAdapter.ViewHolder) view.getTag()).getView(R.id.cb_search_selected);
                        checkBox.toggle();
                        // With no business type and a non-empty oriType other than "2", the map is
                        // reset before recording, clearing other rows' checks.
                        if (TextUtils.isEmpty(businessType)&&!TextUtils.isEmpty(oriType)&&!"2".equals(oriType)) {
                            mAdapter.initSelectedMap(oriTotal);
                        }

                        mAdapter.getIsSelected().put(position - 1, checkBox.isChecked());
                        mAdapter.notifyDataSetChanged();
                        // Mirrors the tap into selectedItems. Note that addSelectedItem applies
                        // its single-selection rule based on oriType alone, whatever businessType
                        // is.
                        addSelectedItem(item, checkBox.isChecked());
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming needs 1 to 20 picked items. For example, 21 picks only show a toast.
                if (selectedItems.size() > 0) {
                    if (selectedItems.size() > 20) {
                        showToast(R.string.trademark_select_extra);
                    } else {
                        oriName = selectedItems.get(0).getName();
                        // Each of the three business types opens its registration screen with
                        // comma-joined ids. The final fallback passes the whole item list to the
                        // publish screen.
                        if ("patent".equals(businessType)) {
                            startActivityForResult(PatentApplicationAct.newIntent(SearchOriginalityAct.this, getSelectedIds(), oriName), REQUEST_CODE_PUBLISH);
                        } else if ("trademark".equals(businessType)) {
                            startActivityForResult(TrademarkRegisterAct.newIntent(SearchOriginalityAct.this, getSelectedIds(), oriName), REQUEST_CODE_PUBLISH);
                        } else if ("copyright".equals(businessType)) {
                            startActivityForResult(CopyrightRegisterAct.newIntent(SearchOriginalityAct.this, getSelectedIds(), oriName), REQUEST_CODE_PUBLISH);
                        } else if("2".equals(oriType)&&selectedItems.size()>21){
                            showToast(R.string.hint_picture_extra);
                        }else {
                            startActivityForResult(PublishOriginalityNextAct.newIntent(SearchOriginalityAct.this, selectedItems), REQUEST_CODE_PUBLISH);
                        }
                    }
                } else {
                    showToast(R.string.hint_no_select);
                }
            }
        });
    }

    /**
     * 搜索作品
     */
    private void searchOri(String searchContent, final int page, String type) {
        // Asks for Constants.LIST_LOAD_COUNT items for the given page and filter type. A new
        // handler is created for each call.
        APIClient.searchOri(searchContent, page, Constants.LIST_LOAD_COUNT, type, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // A new request cancels the previous one, so a late older response cannot
                // overwrite newer rows. The handler then records itself as current.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // Both completion calls run whichever gesture started the request, which stops any
                // refresh or load-more indicator.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int status, String content) {
                BaseResponse<List<OriginalityListItem>> response = null;
                try {
                    Gson gson = new Gson();
                    // TypeToken keeps the nested generic type that Gson needs to build the list of
                    // items.
                    Type type = new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    // Any parse or check exception ends handling here with a format-error toast.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                // There are three outcomes: success fills the list, a not-logged-in status opens
                // the login screen, and any other status shows its message.
                if (response.isSuccess()) {
                    hideLoadingView();
                    updateUI(response, page);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    hideLoadingView();
                    startActivity(LoginAct.newIntent(SearchOriginalityAct.this));
                } else {
                    hideLoadingView();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network failure logs the body and shows the same format-error toast.
                LogUtils.d(content);
                hideLoadingView();
                showToast(R.string.tip_data_format_error);
            }
        });
    }

    private void updateUI(BaseResponse<List<OriginalityListItem>> response, int page) {
        List<OriginalityListItem> data = response.getData();
        mPage = page;
        // If the total changed, for example from 30 to 25, the selection map no longer fits, so
        // isFirstLoad is forced. A page-1 result then rebuilds the map with 25 entries.
        int certCount = Util.String2Int(response.getTotal());
        if (oriTotal != certCount) {
            isFirstLoad = true;
        }
        oriTotal = certCount;
        // Page 1 replaces the rows, while later pages are appended.
        if (page == 1) {
            if (mAdapter != null) {
                mAdapter.clearData();
                if (isFirstLoad) {
                    mAdapter.setFlag(1);
                    mAdapter.initSelectedMap(oriTotal);
                }
            }
        }
        // This is cleared after every response, so a total change seen on a later page does not
        // carry over to the next page-1 load.
        if (isFirstLoad) {
            isFirstLoad = false;

        }
        mAdapter.addAllDataAndNorify(data);
        // The confirm button is shown only while the list has rows.
        refreshUI();
        // A page of 10 or more items enables load-more, and a shorter page is taken as the last.
        // For example, 10 items keep load-more on, while 7 turn it off.
        if (data != null && data.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    mListView.triggerRefresh(true);
                    break;
                case REQUEST_CODE_PUBLISH:
                    // Passes success back to the caller, then closes the search screen.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void addSelectedItem(OriginalityListItem item, Boolean checked) {
        // A non-empty oriType other than "2" empties the list first, so at most one item remains.
        // For example, with oriType "1", tapping A then B leaves [B], and unticking B leaves [].
        if (!TextUtils.isEmpty(oriType) && !"2".equals(oriType)) {
            selectedItems.clear();
        }
        // Otherwise ticking adds the item only if its id is absent, and unticking removes the
        // first item with the same id.
        if (checked) {
            boolean isExist = false;
            for (int i = 0; i < selectedItems.size(); i++) {
                if (item.getId().equals(selectedItems.get(i).getId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                selectedItems.add(item);
            }
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (item.getId().equals(selectedItems.get(i).getId())) {
                    selectedItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Joins the picked ids with commas and strips the trailing one. For example, ids 5 and 9 give
     * "5,9", and an empty selection returns null.
     */
    private String getSelectedIds() {
        StringBuffer ids = new StringBuffer();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                OriginalityListItem originalityList = selectedItems.get(i);
                ids.append(originalityList.getId() + ",");
            }
            String oriIds = ids.toString();
            if (!TextUtils.isEmpty(oriIds)) {
                return oriIds.substring(0, oriIds.length() - 1);
            }
        }
        return null;
    }

    private void refreshUI() {
        if (mAdapter.getCount() > 0) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any in-flight search so its callbacks do not reach views after destruction.
        HttpHanderUtil.cancel(mHttpHandler);
    }

    @Override
    protected void showContent() {

    }
}
