/*
 * Lets the user pick one paid service for a patent application passed in the launch intent, then
 * submits the application to the server. Loading starts with a short list of often-used services.
 * If that list is empty, or the user taps the show-all view, the full list is fetched instead.
 * Ticking a child row records the first ticked item's genre, service type and total price, and the
 * submit button needs a genre and a service type. When the application holds a local recording
 * path, the recording is uploaded to OSS first, with the OSS config fetched if none is cached. The
 * upload result comes back through mHandler before submitting. All HTTP calls share the single
 * mHttpHandler slot.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.PatentApplication;
import com.pelrenia.originalitytreasure.model.PatentService;
import com.pelrenia.originalitytreasure.model.ServiceType;
import com.pelrenia.originalitytreasure.model.ServiceTypeItem;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.ui.user.MobileAuthenticationAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.HeaderView.HeaderStyle;
import com.pelrenia.originalitytreasure.widget.pop.ServiceTipsPopView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 专利选择服务
 */
public class PatentChooseServiceAct extends BaseActivity {
    /**
     * Puts the application under the "patentApplication" key, the same key initData reads it back
     * from, so the two strings must stay equal.
     */
    public static Intent newIntent(Context context, PatentApplication data) {
        Intent intent = new Intent(context, PatentChooseServiceAct.class);
        intent.putExtra("patentApplication", data);
        return intent;
    }

    private HeaderView mHeaderView;
    private DefaultView mDefaultView;
    private ExpandableListView mListView;
    private TextView mSubmitView;
    private TextView mSelectedPrice;
    /**
     * Holds the one request in flight. Each request's onPreExecute passes the previous handler to
     * HttpHanderUtil.cancel before taking the slot, and onFinish empties it. onDestroy cancels
     * whatever is left here.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private ExListViewAdapter mAdapter;
    /**
     * Groups built by updateUI, one ServiceType per PatentService. The outer index is the group
     * index and the inner index the child index used in the "group,child" selection keys.
     */
    private List<ServiceType> mParentData;
    /**
     * Read once in initData. It is filled with the chosen genre and service type and the uploaded
     * sound URL before being sent by submit.
     */
    private PatentApplication mPatentApply;
    /**
     * Visible only while the often-used list is shown. Tapping it resets the selection and fetches
     * the full list.
     */
    private TextView showAll;
    /**
     * genre and servetype are set by updateSelected from the first ticked item and cleared when
     * nothing is ticked. The submit button only proceeds when both are non-empty.
     */
    private String genre;
    private String servetype;

    /**
     * Total price of the selected item, passed on to the success screen after submit succeeds.
     */
    private String totalPrice;

    /**
     * Handle of the running OSS upload, kept so onDestroy can cancel it. Any message reaching
     * mHandler clears it.
     */
    private TaskHandler mTaskHandler;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_choose_service;
    }


    @Override
    protected void initData() {
        mParentData = new ArrayList<>();
        // Reads the serialized application that newIntent stored.
        mPatentApply = (PatentApplication) getIntent().getSerializableExtra("patentApplication");
    }

    /**
     * Binds the views and then calls initHeader and setView. setView starts the first network
     * load, so loading begins here, before showContent.
     */
    @Override
    protected void findViews() {
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mListView = (ExpandableListView) findViewById(R.id.elv_select_service);
        mSubmitView = (TextView) findViewById(R.id.tv_select_service_submit);
        mSelectedPrice = (TextView) findViewById(R.id.tv_service_price);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        showAll = (TextView) findViewById(R.id.choose_service_show);
        initHeader();
        setView();
    }

    @Override
    protected void showContent() {
        showAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the adapter and every selection-derived field before loadData, so no
                // price or genre from the short list survives into the full list.
                mAdapter.clearData();
                genre = null;
                servetype = null;
                totalPrice = null;
                mSelectedPrice.setText("");
                loadData();
            }
        });
    }

    /**
     * Puts the default view into its loading state and wires the list and submit listeners. It
     * ends by fetching the often-used list. A tap on the error view retries that same often-used
     * request, not the full list.
     */
    private void setView() {
        mDefaultView.setStatus(DefaultView.Status.loading);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadOftenUseData();
            }
        });
        // Removes the built-in expand arrow from group rows.
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the group click, so tapping a group header neither
                // expands nor collapses it.
                return true;
            }
        });
        mListView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Only child rows that carry a ViewHolderChild tag react. Any other row falls
                // through to return true and changes nothing.
                final ExListViewAdapter.ViewHolderChild mHolder = (ExListViewAdapter.ViewHolderChild) v.getTag();
                if (mHolder != null) {
                    CheckBox checkBox = mHolder.checkBox;
                    // Flips the row's checkbox first, so the state stored just below is the new
                    // one.
                    checkBox.toggle();
                    mAdapter.initSelectedMap();
                    // The selection key is the group index, a comma and the child index, e.g.
                    // group 0, child 2 gives "0,2". updateSelected reads the map with the same key
                    // form, so the two places must change together.
                    mAdapter.getIsSelected().put(groupPosition + "," + childPosition, checkBox.isChecked());

                    mAdapter.notifyDataSetChanged();
                    // Recomputes genre, servetype, totalPrice and the price label from the whole
                    // selection map after each toggle.
                    updateSelected();
                }

                return true;
            }
        });
        mSubmitView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginUser loginUser = Constants.getUserInfo();

                // A user without a mobile number is sent to mobile authentication first, whatever
                // has been selected.
                if (TextUtils.isEmpty(loginUser.getMobile())) {
                    startActivity(MobileAuthenticationAct.newIntent(PatentChooseServiceAct.this));
                } else if (!TextUtils.isEmpty(genre) && !TextUtils.isEmpty(servetype)) {
                    mPatentApply.setServetype(servetype);
                    mPatentApply.setPatentGenre(genre);
                    // An empty temporary sound path means nothing was recorded. The sound URL is
                    // set to an empty string and the application is submitted at once.
                    if (TextUtils.isEmpty(mPatentApply.getTemSoundUrl())) { // 没录音

                        mPatentApply.setSoundrecordurl("");

                        submit(mPatentApply);
                    } else {
                        // An OSS config cached in Constants lets the upload start directly.
                        // Otherwise getOSSInfo fetches and caches it and then runs the same upload
                        // from its action callback.
                        if (Constants.getOssInfo() != null) {
                            fileUpload(mPatentApply.getTemSoundUrl());
                        } else {
                            getOSSInfo(new ActionListener() {
                                @Override
                                public void action() {
                                    fileUpload(mPatentApply.getTemSoundUrl());
                                }

                                @Override
                                public void error() {
                                    // On a config failure the loading view shown by getOSSInfo is
                                    // hidden here, and no upload starts.
                                    hideLoadingView();
                                }
                            });
                        }

                    }
                } else {
                    // Reached when no item is ticked, since genre and servetype are both null
                    // then.
                    showToast(R.string.patent_hint_choose);
                }

            }
        });
        loadOftenUseData();
    }

    private void initHeader() {
        mHeaderView.init(HeaderStyle.LAST_STEP);
        mHeaderView.setTitle(R.string.header_title_patent_choose_service);
        mHeaderView.setLeftListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 更新服务列表
     *
     * @param data
     */
    private void updateUI(List<PatentService> data) {

        // A null list leaves the screen unchanged, with no adapter set.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                PatentService patentService = data.get(i);
                ServiceType serviceType = new ServiceType();
                serviceType.setGenre(patentService.getGenre());
                serviceType.setGenrename(patentService.getGenrename());
                // Each PatentService packs several items as parallel comma-separated strings.
                // Index j takes the j-th piece of each. For example, id "11,12", servetype "1,2"
                // and moneysum "100,200" give two items, (11, 1, 100) and (12, 2, 200). The loop
                // runs over id's pieces, so every other field needs at least that many pieces or
                // indexing throws. String.split also drops trailing empty pieces.
                String[] id = patentService.getId().split(",");
                String[] servetype = patentService.getServetype().split(",");
                String[] moneyserve = patentService.getMoneyserve().split(",");
                String[] moneycut = patentService.getMoneycut().split(",");
                String[] moneysum = patentService.getMoneysum().split(",");
                String[] servename = patentService.getServename().split(",");
                List<ServiceTypeItem> serviceTypeItems = new ArrayList<>();
                for (int j = 0; j < id.length; j++) {
                    ServiceTypeItem serviceTypeItem = new ServiceTypeItem();
                    serviceTypeItem.setId(id[j]);
                    serviceTypeItem.setMoneycut(moneycut[j]);
                    serviceTypeItem.setMoneyserve(moneyserve[j]);
                    serviceTypeItem.setMoneysum(moneysum[j]);
                    serviceTypeItem.setServetype(servetype[j]);
                    serviceTypeItem.setServename(servename[j]);
                    serviceTypeItems.add(serviceTypeItem);
                }
                serviceType.setServiceItems(serviceTypeItems);
                mParentData.add(serviceType);
            }
            // A new adapter is built over mParentData on every call, replacing any earlier one.
            mAdapter = new ExListViewAdapter(PatentChooseServiceAct.this, mParentData, mListView);
            mAdapter.setmClickTipsListener(new ExListViewAdapter.OnClickTipsListener() {
                @Override
                public void tip(String servetype) {
                    // Maps the tapped item's service type to a title and body string pair. Types 1
                    // to 4 each have a pair. Any other value leaves both ids at 0, and the check
                    // below then shows no popup.
                    int titleId = 0;
                    int contentId = 0;
                    switch (Util.String2Int(servetype)) {
                        case 1:
                            titleId = R.string.patent_hint_cost_student;
                            contentId = R.string.patent_hint_cost_student_tips;
                            break;
                        case 2:
                            titleId = R.string.patent_hint_cost_standard;
                            contentId = R.string.patent_hint_cost_standard_tips;
                            break;
                        case 3:
                            titleId = R.string.patent_hint_cost_super;
                            contentId = R.string.patent_hint_cost_super_tips;
                            break;
                        case 4:
                            titleId = R.string.patent_hint_cost_add;
                            contentId = R.string.patent_hint_cost_add_tips;
                            break;
                    }
                    if (titleId != 0 && contentId != 0) {
                        ServiceTipsPopView serviceTipsPopView = new ServiceTipsPopView(PatentChooseServiceAct.this, getWindow(), titleId, contentId);

                        serviceTipsPopView.show();
                    }
                }
            });
            mListView.setAdapter(mAdapter);
            // Runs after setAdapter, because the height is measured from the adapter's rows.
            setListViewHeightBasedOnChildren(mListView);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Scans groups in order and children in order. The first ticked item wins, sets genre,
     * servetype, totalPrice and the price label, and returns. For example, with "0,1" and "1,0"
     * both ticked, item 1 of group 0 is used.
     */
    private void updateSelected() {
        for (int i = 0; i < mParentData.size(); i++) {
            for (int j = 0; j < mParentData.get(i).getServiceItems().size(); j++) {
                // Looks up the same "group,child" key the child click listener writes.
                if (mAdapter.getIsSelected().get(i + "," + j)) {
                    genre = mParentData.get(i).getGenre();
                    servetype = mParentData.get(i).getServiceItems().get(j).getServetype();
                    totalPrice = mParentData.get(i).getServiceItems().get(j).getMoneysum();
                    String sum = mParentData.get(i).getServiceItems().get(j).getMoneysum();
                    String str = String.format(getString(R.string.format_patent_service_price), sum);

                    mSelectedPrice.setText(str);
                    return;
                } else if (i == mParentData.size() - 1 && j == mParentData.get(i).getServiceItems().size() - 1) {
                    genre = null;
                    servetype = null;
                    totalPrice = null;
                    mSelectedPrice.setText("");
                }
            }
        }

    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        // For an ExpandableListView, getAdapter returns the flattened list, so each visible group
        // and child row is counted.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

            View listItem = listAdapter.getView(i, null, listView);

            MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
            // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height,
            // unlimited by the list width.
            listItem.measure(0, 0);// 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Adds one divider between each pair of rows. For example, 3 rows of 120 px with 2 px
        // dividers give 360 + 2 × 2 = 364 px, enough to show every row without the list scrolling
        // itself.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度

        // params.height最后得到整个ListView完整显示需要的高度

        listView.setLayoutParams(params);

    }

    /**
     * Fetches the often-used services. A successful but empty result falls back to loadData, so
     * the user always gets some list when the server answers.
     */
    public void loadOftenUseData() {
        APIClient.patentChooseServiceOftenUse(new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels whichever request holds the shared slot, including one from loadData,
                // submit or getOSSInfo.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }


            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<PatentService>> result;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<PatentService>>>() {
                    }.getType();
                    result = gson.fromJson(content, type);
                    // Parse errors and any exception from checkResponse land in the catch, which
                    // logs it and shows the error state without touching the list.
                    ResponseUtil.checkResponse(result);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    return;
                }
                if (result.isSuccess()) {
                    if (result.getData().size() == 0) {
                        loadData();
                    } else {

                        mDefaultView.setStatus(DefaultView.Status.showData);
                        updateUI(result.getData());
                        // The show-all view appears only after a non-empty often-used list is
                        // shown.
                        showAll.setVisibility(View.VISIBLE);
                    }

                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(result.getStatus(), result.getMsg()));
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    /**
     * Fetches the full service list, used both as the fallback for an empty often-used list and by
     * the show-all view.
     */
    public void loadData() {
        APIClient.patentChooseService(new TextHttpResponseHandler() {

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
                BaseResponse<List<PatentService>> result;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<PatentService>>>() {
                    }.getType();
                    result = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(result);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    return;
                }
                if (result.isSuccess()) {

                    mDefaultView.setStatus(DefaultView.Status.showData);
                    updateUI(result.getData());
                    // The full list is already showing, so the show-all view is hidden.
                    showAll.setVisibility(View.GONE);

                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(result.getStatus(), result.getMsg()));
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
            }
        });
    }


    /**
     * 提交数据
     */
    public void submit(final PatentApplication mData) {
        // With no connection, nothing is sent. The loading view is hidden here because the upload
        // path may have shown one.
        if (!HttpStateUtil.isConnect(this)) {
            hideLoadingView();
            showToast(R.string.tip_net_no_collect);
        } else {
            APIClient.applyForPatent(mData, new TextHttpResponseHandler() {

                @Override
                protected void onPreExecute() {
                    // Shows the loading view before the request. Every outcome below hides it,
                    // except the no-login branch and a success that finishes the screen.
                    showLoadingView();
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                }

                @Override
                public void onFinish() {
                    mHttpHandler = null;
                }


                @Override
                public void onSuccess(int statusCode, String content) {
                    BaseResponse<Object> result;
                    hideLoadingView();
                    try {
                        Gson gson = new Gson();
                        // Parsed as a raw BaseResponse, because only the status, message and id
                        // are read, not the data.
                        result = gson.fromJson(content, BaseResponse.class);
                        ResponseUtil.checkResponse(result);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.tip_data_format_error);
                        return;
                    }
                    if (result.isSuccess()) {
                        // Returns RESULT_OK to the caller and opens the success screen with the
                        // new id, the patent name and the chosen total price, then closes this
                        // screen.
                        setResult(android.app.Activity.RESULT_OK);
                        startActivity(PatentApplicationSuccessAct.newIntent(PatentChooseServiceAct.this, result.getId(), mData.getPatentName(), totalPrice));
                        finish();
                    } else if (StatusMsg.isNoLogin(result.getStatus())) {
                        startActivity(LoginAct.newIntent(PatentChooseServiceAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(result.getStatus(), result.getMsg()));
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoadingView();
                    showToast(R.string.tip_http_request_error);
                }
            });
        }
    }

    /**
     * 获取OSS的配置信息
     */
    private void getOSSInfo(final ActionListener listener) {
        // Fetches the OSS config for the upload. Exactly one of the listener's action or error is
        // called per response, and the caller hides the loading view on error.
        APIClient.getOSSInfo(new TextHttpResponseHandler() {


            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                // Shows an upload-config loading text. It stays up on success, since the upload
                // that follows keeps a loading view showing.
                showLoadingView(R.string.loading_certify_info);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_data_format_error);
                listener.error();
            }


            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<OSSInfo> result;

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    result = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(result);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    listener.error();
                    return;
                }

                if (result.isSuccess()) {
                    // Caches the config in Constants, so later submits skip this request.
                    Constants.setOssInfo(result.getData());
                    listener.action();
                } else if (StatusMsg.isNoLogin(result.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(PatentChooseServiceAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(result.getStatus(), result.getMsg()));
                }
            }
        });

    }

    /**
     * 文件上传到OSS服务
     *
     * @param filePath 本地路径
     */
    private void fileUpload(String filePath) {
        showLoadingView(R.string.is_uploading_info);
        // Takes the extension from the last dot, dot included. For example, "/rec/a.amr" gives
        // ".amr". The path must contain a dot, since lastIndexOf then returns -1 and substring(-1)
        // throws.
        int start = filePath.lastIndexOf(".");
        String type = filePath.substring(start);
        Date date = new Date();
        long time = date.getTime();

        // The object key is the current time in milliseconds plus the extension. For example, time
        // 12345 and ".amr" give "12345.amr".
        final String objectKey = time + type;
        mTaskHandler = OSSUtil.getInstance().uploadFile(objectKey, filePath, null, new SaveCallback() {

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Only a server-side OSS error with HTTP 403 posts message 1. Other OSS errors are
                // logged, and every failure except that 403 posts message 5.
                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    if (HttpURLConnection.HTTP_FORBIDDEN == ossException.getOssRespInfo().getStatusCode()) {
                        mHandler.sendEmptyMessage(1);
                        return;
                    }

                    String errMsg = ossException.toString();
                    Exception error = ossException.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + errMsg);
                    LogUtils.w(error);
                }
                mHandler.sendEmptyMessage(5);
            }

            @Override
            public void onSuccess(String objectkey) {
                LogUtils.d("success::" + objectkey);
                // Message 2 carries the uploaded object key in obj, which handleMessage stores as
                // the sound URL.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectkey;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created in a field initializer on the main thread, so it handles the upload callbacks'
     * messages on the main thread, where the views and submit can be used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Every message marks the upload as ended, so onDestroy has nothing left to cancel.
            mTaskHandler = null;

            switch (msg.what) {
                case 1:
                    // 时间不对
                    hideLoadingView();
                    // Message 1, the OSS 403 case, shows the phone_time_false text and ends the
                    // loading view.
                    showToast(R.string.phone_time_false);

                    break;
                case 2:
                    String soundRecordUrl = (String) msg.obj;
                    mPatentApply.setSoundrecordurl(soundRecordUrl);
                    // Stores the object key as the sound URL and empties the temporary path before
                    // submitting.
                    mPatentApply.setTemSoundUrl("");

                    submit(mPatentApply);
                    break;
                case 5:
                    // 数据格式错误
                    showToast(R.string.tip_data_format_error);
                    hideLoadingView();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
        }
        // Drops messages still queued, so a late upload result cannot call submit or touch views
        // after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mTaskHandler = null;
    }
}
