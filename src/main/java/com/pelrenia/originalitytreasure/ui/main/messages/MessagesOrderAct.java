/*
 * Shows a paged, pull-to-refresh list of order messages fetched with type "2". It also has an edit
 * mode in which the user checks several messages and deletes them in one request. loadData drives
 * the list: on success updateUI either replaces the adapter contents (page 1) or appends to them,
 * and onFinish picks the data or empty view from the returned total. The flag field, the adapter's
 * flag and selectedItems together hold the current mode; setHeader resets everything to browse
 * mode and setEditModeHeader switches to selection mode. Tapping an unread message first marks it
 * read through motifyState, then opens the detail screen for a result so the list reloads on
 * return. All three request methods share mHttpHandler, and each passes the previous handler to
 * HttpHanderUtil.cancel before registering itself.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OrderMessage;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessagesOrderAct extends BaseActivity {

    /**
     * Request code for the detail screen opened after a message is marked read. A RESULT_OK coming
     * back under this code makes onActivityResult refresh the list.
     */
    private static final int REQUEST_CODE_RESULT = 0;
    private HeaderView mHeaderView;
    private PullRefreshListView mListView;
    private DefaultView mDefaultView;
    private TextHttpResponseHandler mHttpHandler;
    private OrderListAdapter mAdapter;
    private Button deleteMsgBtn;
    /**
     * Total count from the last successful list response. The Edit action only enters edit mode
     * when this is above 0, and edit mode sizes the adapter's selection map from it.
     */
    private int messageCount;
    /**
     * Page most recently loaded into the adapter; load-more asks for mPage + 1, so after pages 1
     * and 2 the next request is page 3.
     */
    private int mPage;
    private static final boolean isEditMode = false;
    /**
     * Messages checked in edit mode, kept unique by id. getSelectMsgId joins their ids for the
     * delete request, and setHeader empties this list whenever browse mode is restored.
     */
    private List<OrderMessage> selectedItems = new ArrayList<OrderMessage>();

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MessagesOrderAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_messages_order;
    }

    @Override
    protected void initData() {
        mAdapter = new OrderListAdapter(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        deleteMsgBtn = (Button) findViewById(R.id.btn_order_message_delete);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        setHeader();
        setView();
    }

    @Override
    protected void showContent() {

    }

    private void setView() {
        mListView.setAdapter(mAdapter);
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                // A tap on the empty or error view retries from the first page, showing the
                // loading state while the request runs.
                loadData(1, "2");
            }
        });

        // 点击删除消息
        deleteMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // getSelectMsgId returns "" when nothing is checked, so an empty selection shows a
                // hint instead of sending a delete request.
                if (TextUtils.isEmpty(getSelectMsgId())) {
                    showToast(R.string.message_hint_delete);
                    return;
                }
                deleteOrderMessages(getSelectMsgId());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are one ahead of adapter indices, so position 0 is ignored and,
                // for example, position 3 maps to adapter item 2.
                if (position >= 1) {
                    OrderMessage orderMessage = (OrderMessage) mAdapter
                            .getItem(position - 1);
                    if (orderMessage != null) {
                        // flag 0 means browse mode and 1 means edit mode; it is set by setHeader
                        // and setEditModeHeader.
                        if (flag == 0) {
                            // An unread message only opens the detail screen after the server
                            // accepts the state change, and it is opened for a result so the list
                            // reloads. An already read message opens directly, with no result and
                            // no reload.
                            if ("2".equals(orderMessage.getState())) {// 未读
                                motifyState(orderMessage);
                            } else {
                                startActivity(MessagesOrderCheckAct.getIntent(
                                        MessagesOrderAct.this, orderMessage));
                            }
                        } else {
                            // In edit mode a tap toggles the row's checkbox, stores the new state
                            // in the adapter's selection map under the adapter index, and mirrors
                            // it in selectedItems so deletion uses the same choice.
                            BaseAdapter.ViewHolder vh = (BaseAdapter.ViewHolder) view.getTag();
                            CheckBox cBox = (CheckBox) vh.getView(R.id.cb_message_delete);
                            cBox.toggle();
                            mAdapter.getIsSelected().put(position - 1, cBox.isChecked());
                            mAdapter.notifyDataSetChanged();
                            addSelectedItem(orderMessage, cBox.isChecked());
                        }
                    }
                }
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // Pull-down refresh always restarts from page 1, which makes updateUI clear the
                // adapter before adding rows.
                loadData(1, "2");
            }

            @Override
            public void onListViewLoadMore() {
                loadData(mPage + 1, "2");
            }
        });

        // Enables pull refresh and starts the first load as soon as the views are wired.
        mListView.setCanRefresh(true);
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData(1, "2");
    }

    /**
     * Current mode flag read by the item click listener (0 browse, 1 edit).
     */
    private int flag;

    /**
     * Restores browse mode: clears the selection, hides the delete button, and rebuilds the
     * default header. Its Edit action enters edit mode only when the last total is above 0.
     * findViews looks up deleteMsgBtn before calling this, because this method changes that
     * button's visibility.
     */
    private void setHeader() {
        flag = 0;
        selectedItems.clear();
        deleteMsgBtn.setVisibility(View.GONE);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(getText(R.string.header_title_order_message));
        mHeaderView.setLeftListener(new BackListener());
        mHeaderView.setRightTVListener(R.string.edit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (messageCount > 0) {
                    deleteMsgBtn.setVisibility(View.VISIBLE);
                    setEditModeHeader();
                } else {
                    deleteMsgBtn.setVisibility(View.GONE);
                }
            }
        });
        mAdapter.setFlag(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Switches to edit mode. The header's left button now leaves edit mode through setHeader
     * instead of going back, and the adapter's selection map is reset for messageCount rows.
     */
    private void setEditModeHeader() {
        flag = 1;
        mHeaderView.init(HeaderView.HeaderStyle.MSG_EDIT);
        mHeaderView.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                deleteMsgBtn.setVisibility(View.GONE);
                setHeader();
            }
        });
        mAdapter.setFlag(1);
        mAdapter.initSelectedMap(messageCount);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply triggers the refresh. MessagesOrderCheckAct sets RESULT_OK when
        // it binds its views, so returning from it reloads the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    mListView.triggerRefresh(true);
                    break;
            }
        }
    }

    // 加载订单消息数据
    private void loadData(int page, String typesystem) {
        // Requests one page of Constants.LIST_LOAD_COUNT messages of the given type, with both
        // optional arguments passed as null.
        APIClient.getOrderMessage(page, Constants.LIST_LOAD_COUNT, typesystem, null, null,
                new TextHttpResponseHandler() {

                    // Each request has its own total, separate from the activity field of the same
                    // name. It stays -1 until a successful response sets it, and onFinish reads it
                    // after onSuccess or onFailure. onFinish uses it to pick the data view or the
                    // empty view, and clears the list only when it is 0.
                    int messageCount = -1;

                    @Override
                    protected void onPreExecute() {
                        // Cancels whichever request was registered before, so a newer load or
                        // action replaces an older one.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                        // Both the refresh and load-more indicators are completed, because the
                        // handler does not record which gesture started the request.
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                        mAdapter.notifyDataSetChanged();
                        // When messageCount is still -1, because of a failure, a parse error or a
                        // login redirect, neither branch runs and the status already set in
                        // onSuccess or onFailure stays.
                        if (messageCount > 0) {
                            mDefaultView.setStatus(DefaultView.Status.showData);
                        } else if (messageCount == 0) {
                            mAdapter.clearData();
                            mAdapter.notifyDataSetChanged();
                            mDefaultView.setStatus(DefaultView.Status.nodata);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseResponse<List<OrderMessage>> response = null;
                        try {
                            Type type = new TypeToken<BaseResponse<List<OrderMessage>>>() {
                            }.getType();
                            // A parse failure or a failed checkResponse both land in the catch
                            // block, which shows the error state and leaves messageCount at -1.
                            response = (BaseResponse<List<OrderMessage>>) NBSGsonInstrumentation.fromJson(new Gson(), content, type);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            LogUtils.w(e);
                            showToast(R.string.tip_data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            messageCount = Util.String2Int(response.getTotal());
                            // Copies the total into the activity field so the Edit action and edit
                            // mode see the latest count.
                            MessagesOrderAct.this.messageCount = messageCount;
                            if (Util.String2Int(response.getTotal()) > 0) {
                                mDefaultView.setStatus(DefaultView.Status.showData);
                                updateUI(response, page);
                            } else {
                                mDefaultView.setStatus(DefaultView.Status.nodata);
                            }
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            // On a not-logged-in status the login screen opens and the view status
                            // is left as it was.
                            startActivity(LoginAct.newIntent(MessagesOrderAct.this));
                        } else {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(R.string.tip_data_format_error);
                    }
                });
    }

    private void updateUI(BaseResponse<List<OrderMessage>> response, int page) {
        // Sets the activity's total again from the same response; the list's view status was
        // already chosen by the caller.
        messageCount = Util.String2Int(response.getTotal());

        List<OrderMessage> data = response.getData();

        mPage = page;
        // Page 1 replaces the current rows, and any later page is appended after them.
        if (page == 1 && mAdapter != null) {
            mAdapter.clearData();
        }
        mAdapter.addAllDataAndNorify(data);
        // A page of 10 or more items keeps load-more enabled; for example, 10 rows allow another
        // page, while 7 rows end paging.
        if (data != null && data.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * 删除消息
     *
     * @param id 以逗号分隔的消息 id
     */
    private void deleteOrderMessages(String id) {
        // Sends the comma-separated ids in one delete request and shows a blocking loading view
        // while it runs.
        APIClient.deleteMessage(id, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                showLoadingView();
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                hideLoadingView();
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The loading view is hidden here, in onFailure and in onFinish, so it is hidden
                // even if parsing fails.
                hideLoadingView();
                StringResponse response = null;
                try {
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = (StringResponse) NBSGsonInstrumentation.fromJson(new Gson(), content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // A successful delete marks this screen's result as OK for its caller, reloads
                    // page 1, and returns to browse mode, which also clears the selection.
                    setResult(RESULT_OK);
                    loadData(1, "2");
                    setHeader();
                    showToast(response.getMsg());
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(MessagesOrderAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                LogUtils.d(content);
                showToast(R.string.tip_data_format_error);
            }
        });
    }

    /**
     * Marks one message as read on the server, then opens its detail screen for a result. No local
     * state changes here; the refresh after returning picks up the new state.
     */
    private void motifyState(final OrderMessage orderMessage) {
        APIClient.motifyMessageState(orderMessage.getId(),
                new TextHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        StringResponse response = null;
                        try {
                            Type type = new TypeToken<StringResponse>() {
                            }.getType();
                            response = (StringResponse) NBSGsonInstrumentation.fromJson(new Gson(), content, type);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.tip_data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            // The result is set before opening the detail screen, so this screen
                            // also reports OK to its own caller after a message is read.
                            setResult(RESULT_OK);
                            startActivityForResult(MessagesOrderCheckAct
                                            .getIntent(MessagesOrderAct.this, orderMessage),
                                    REQUEST_CODE_RESULT);
                        } else if (StatusMsg.isNoLogin(response
                                .getStatus())) {
                            startActivity(LoginAct.newIntent(MessagesOrderAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(
                                    response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        showToast(R.string.tip_data_format_error);
                    }
                });

    }

    /**
     * Keeps selectedItems in step with one checkbox, matching messages by id rather than by
     * reference. Checking adds the item only if no entry has the same id, and unchecking removes
     * the first entry with that id. A null item is ignored.
     */
    private void addSelectedItem(OrderMessage item, Boolean flag) {
        if (item != null) {
            if (flag) {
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
    }

    /**
     * Joins the selected ids with commas. For example, ids 12 and 15 give "12,15", and an empty
     * selection gives "".
     */
    private String getSelectMsgId() {
        String oriIds;
        StringBuffer ids = new StringBuffer();
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                OrderMessage orderMessage = selectedItems.get(i);
                ids.append(orderMessage.getId() + ",");
            }
            oriIds = ids.toString();
            if (!TextUtils.isEmpty(oriIds)) {
                // Drops the trailing comma left by the append loop.
                return oriIds.substring(0, oriIds.length() - 1);
            }
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still registered, so its callbacks do not touch views after the
        // screen is gone.
        HttpHanderUtil.cancel(mHttpHandler);
    }

}
