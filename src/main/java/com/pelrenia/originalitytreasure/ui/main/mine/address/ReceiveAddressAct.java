/*
 * Shows the user's receive addresses in a pull-to-refresh list. The list is loaded page by page
 * from APIClient.getReceivers, and the screen lets the user add, edit or delete entries. The
 * intent's "mode" extra picks what a row tap does: edit mode opens the editor, and select mode
 * uses the "type" extra to choose between two paths. One path binds the address to an order id
 * through one of three submit calls; the other returns the address fields to the caller.
 * BaseActivity's initData, findViews and showContent hooks read the mode, build views and attach
 * listeners, and showContent starts the first load. Every request stores its handler in
 * mHttpHandler, handing the previous one to HttpHanderUtil.cancel first; onFinish and onDestroy
 * clear it.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.address;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.AddDataView;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 收件地址
 */

public class ReceiveAddressAct extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 模式--选择
     */
    public static final int MODE_SELECT = 1;
    /**
     * 模式--编辑
     */
    public static final int MODE_EDIT = 2;
    /**
     * 请求码-添加
     */
    public static final int REQUEST_CODE_ADD = 1001;
    /**
     * 请求码-编辑
     */
    public static final int REQUEST_CODE_EDIT = 1002;

    /**
     * Either MODE_SELECT or MODE_EDIT, read once in initData; it decides the back button's result,
     * what a row tap does and whether rows get an edit icon.
     */
    private int mode;
    private DefaultView mDefaultView;
    private PullRefreshListView mListView;
    private ReceiveAddressAdapter mAdapter;
    /**
     * Handler of the request in flight, shared by list loads, deletes and address binding, so
     * starting any of them replaces whichever was tracked before.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Page index last applied by updateUI; load-more asks for the page after it.
     */
    private int pageId;

    public static Intent newIntent(Context ctx, int mode) {
        // Passes empty id and type, so in select mode a row tap matches none of the type branches
        // in onItemClick and nothing happens.
        return newIntent(ctx, mode, "", "");
    }

    public static Intent newIntent(Context ctx, int mode, String id, String type) {
        Intent intent = new Intent(ctx, ReceiveAddressAct.class);
        intent.putExtra("mode", mode);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_receiver_address;
    }

    @Override
    protected void initData() {
        //获取数据模式
        mode = getIntent().getIntExtra("mode", MODE_EDIT);
    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        header.setTitle(R.string.header_title_receive_address);
        header.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only select mode reports RESULT_CANCELED explicitly, letting the caller tell a
                // backed-out selection apart.
                if (MODE_SELECT == mode) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        //添加按妞
        AddDataView add_data = (AddDataView) findViewById(R.id.add_data);
        add_data.init(R.string.mine_add_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REQUEST_CODE_ADD makes onActivityResult refresh the list when the new address is
                // saved.
                startActivityForResult(AddReceiveAddressAct.newIntent(ReceiveAddressAct.this), REQUEST_CODE_ADD);
            }
        });
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mListView = (PullRefreshListView) findViewById(R.id.lv_receive_address);
        mAdapter = new ReceiveAddressAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setCanRefresh(true);
        //设置默认视图显示控制隐藏列表视图
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Tapping the default view, for example after an error, retries from page 1.
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });
    }

    @Override
    protected void showContent() {
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // After page 2 has been applied this requests page 3.
                loadData(pageId + 1);
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press delete works in both modes.
                final ReceiveAddress receiveAddress = (ReceiveAddress) parent.getItemAtPosition(position);
                String msg = getString(R.string.mine_add_address_confirm_delete);
                String textRightBtn = getString(R.string.delete);
                AlertDialogUtil.showMsgRightDialog(ReceiveAddressAct.this, msg, textRightBtn, new AlertDialogUtil.ConfirmListener() {
                    @Override
                    public void success() {
                        deleteReceiveAddress(receiveAddress);
                    }
                });
                // Returning true consumes the long press, so onItemClick is not also called for
                // it.
                return true;
            }
        });
        //加载数据
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData(1);
    }

    /**
     * 获取接收人列表
     *
     * @param pageIndex 当前页码
     */
    private void loadData(final int pageIndex) {
        // pageIndex is final so the callback can hand the requested page to updateUI;
        // Constants.LIST_LOAD_COUNT sets the page size.
        APIClient.getReceivers(pageIndex, Constants.LIST_LOAD_COUNT, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The previous handler goes to cancel before this one is registered, so a refresh
                // started during a load-more leaves only the new request tracked.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseResponse<List<ReceiveAddress>> response;
                try {
                    // A TypeToken carries the full generic type, which Gson needs to build
                    // ReceiveAddress objects instead of untyped maps.
                    Type type = new TypeToken<BaseResponse<List<ReceiveAddress>>>() {
                    }.getType();
                    response = new Gson().fromJson(responseString, type);
                    // A parse error or a failed check shows the error state and skips the rest.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    return;
                }
                //处理结果
                if (response.isSuccess()) {
                    // total arrives as a string and is converted with Util.String2Int; a total of
                    // 0 shows no-data, yet updateUI still runs, so a page-1 result clears old
                    // rows.
                    if (Util.String2Int(response.getTotal()) > 0) {
                        mDefaultView.setStatus(DefaultView.Status.showData);
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                    }
                    updateUI(response.getData(), pageIndex);
                } else {
                    // On a non-success status only a toast appears; the default view keeps its
                    // current state.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so clearing the handler and stopping
                // both the refresh and load-more indicators happens once per request.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                LogUtils.d(responseString);
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    /**
     * 更新地址列表
     *
     * @param data 要更新的数据
     * @param page 当前页码
     */
    private void updateUI(List<ReceiveAddress> data, int page) {
        // The page is recorded even when it brought no rows.
        pageId = page;
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            mAdapter.clearData();
        }
        // A page with fewer than 10 rows, say 7, or a null list, is treated as the last and
        // disables load-more; 10 or more keeps it enabled.
        if (data == null || data.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 适配器
     */
    private class ReceiveAddressAdapter extends BaseAdapter<ReceiveAddress> {

        public ReceiveAddressAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemResource(int itemType) {
            return R.layout.item_recive_address;
        }

        @Override
        public View getItemView(int position, View convertView, BaseAdapter<ReceiveAddress>.ViewHolder holder) {
            final ReceiveAddress item = getItem(position);
            TextView name = (TextView) holder.getView(R.id.item_recive_address_name);
            name.setText(item.getName());
            TextView address = (TextView) holder.getView(R.id.item_recive_address_address);
            address.setText(item.getAddress());
            TextView postcode = (TextView) holder.getView(R.id.item_recive_address_postcode);
            postcode.setText(item.getPostcode());
            TextView mobile = (TextView) holder.getView(R.id.item_recive_address_mobile);
            mobile.setText(item.getTel());
            ImageView iv = (ImageView) holder.getView(R.id.iv_item_receive_address_edit);
            // The edit icon and its click handler are set only in select mode, where a row tap
            // selects rather than edits.
            if (MODE_SELECT == mode) {
                iv.setImageResource(R.mipmap.applicant_edit);
                //编辑收件人
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is final so the click listener can pass this row's address to the
                        // editor.
                        startActivityForResult(EditReceiveAddressAct.newIntent(ReceiveAddressAct.this, item), REQUEST_CODE_EDIT);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * 删除收件人
     *
     * @param receiver 收件人实体
     */
    private void deleteReceiveAddress(ReceiveAddress receiver) {
        // Deletion shares mHttpHandler with list loads, so it replaces any load still tracked.
        APIClient.deleteRecAddress(receiver, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // The loading view stays up until onFinish, which hides it whether the delete
                // succeeded or failed.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                LogUtils.d(responseString);
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                StringResponse response;
                try {
                    response = new Gson().fromJson(responseString, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // A parsed response without success ends silently, with no toast.
                if (response.isSuccess()) {
                    showToast(R.string.del_success);
                    // Triggers a list refresh so the deleted entry disappears.
                    mListView.triggerRefresh(true);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ReceiveAddress item = (ReceiveAddress) parent.getItemAtPosition(position);
        // Edit mode opens the editor under REQUEST_CODE_EDIT, so a saved change refreshes the
        // list.
        if (MODE_EDIT == mode) {
            //编辑地址
            startActivityForResult(EditReceiveAddressAct.newIntent(this, item), REQUEST_CODE_EDIT);
        } else if (MODE_SELECT == mode) {//只有在选择模式才做以下判断
            // The constant is on the left, so a null type fails every branch instead of throwing.
            if ("trademark".equals(getIntent().getStringExtra("type"))) {
                //申请商标邮寄地址选择
                submitTrademarkAddress(item, getIntent().getStringExtra("id"));
            } else if ("copyright".equals(getIntent().getStringExtra("type"))) {
                //申请版权邮寄地与选择
                submitCopyrightAddress(item, getIntent().getStringExtra("id"));
            } else if ("patent".equals(getIntent().getStringExtra("type"))) {
                //申请专利邮寄地址选择
                submitPatentAddress(item, getIntent().getStringExtra("id"));
            }else if("to_testify".equals(getIntent().getStringExtra("type"))){
                //返回邮寄地址详情
                Intent intent = new Intent();
                // These four keys are what a "to_testify" caller reads from the RESULT_OK intent;
                // no server call is made on this path.
                intent.putExtra("receiveTel",item.getTel());
                intent.putExtra("receivePostCode",item.getPostcode());
                intent.putExtra("receive_name",item.getName());
                intent.putExtra("address_name",item.getAddress());
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    /**
     * 为申请商标订单添加邮寄地址
     *
     * @param receiveAddress 邮寄地址
     * @param id             商标申请订单Id
     */
    private void submitTrademarkAddress(ReceiveAddress receiveAddress, String id) {
        // All three submit methods use BindAddressHandler, which finishes the screen with
        // RESULT_OK once the server accepts the binding.
        APIClient.submitTrademarkAddress(receiveAddress, id, new BindAddressHandler());
    }

    /**
     * 为申请版权订单添加邮寄地址
     *
     * @param receiveAddress 邮寄地址
     * @param id             版权申请订单Id
     */
    private void submitCopyrightAddress(ReceiveAddress receiveAddress, String id) {
        APIClient.submitCopyrightAddress(receiveAddress, id, new BindAddressHandler());
    }

    /**
     * 为申请专利订单添加邮寄地址
     *
     * @param receiveAddress 邮寄地址
     * @param id             专利申请订单Id
     */
    private void submitPatentAddress(ReceiveAddress receiveAddress, String id) {
        APIClient.submitPatentAddress(receiveAddress, id, new BindAddressHandler());
    }

    /**
     * 绑定地址
     */
    private class BindAddressHandler extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            // Registers itself as the tracked request and shows the loading view until a result
            // arrives.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
            // The loading view is hidden here and in onFailure rather than in onFinish.
            hideLoadingView();
            BaseResponse response;
            try {
                // A raw BaseResponse is enough because only the status and message are read.
                Type type = new TypeToken<BaseResponse>() {
                }.getType();
                response = new Gson().fromJson(responseString, type);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }
            //处理结果
            if (response.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                startActivity(LoginAct.newIntent(ReceiveAddressAct.this));
            } else {
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String responseString) {
            hideLoadingView();
            showToast(R.string.tip_http_request_error);
            LogUtils.d(responseString);
        }

        @Override
        public void onFinish() {
            // Only clears the shared handler.
            mHttpHandler = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a null intent skips the refresh, and the "result" extra
        // defaults to true, so only an explicit false skips it.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_ADD:
                case REQUEST_CODE_EDIT:
                    if (data != null && data.getBooleanExtra("result", true)) {
                        mListView.triggerRefresh(true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any request still tracked is handed to HttpHanderUtil.cancel when the screen is
        // destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
