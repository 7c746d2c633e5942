/*
 * Lets a logged-in user write a titled text work, tag it with labels, and either save it locally
 * as a draft or upload it for certification. Typed text and labels stay in the views and in two
 * parallel lists; Save opens an action sheet that routes to checkInput. Certification writes the
 * text to a temporary file, fetches storage credentials if none are cached, uploads the file in
 * the background, and hands the result back through mHandler to addCreation, which registers the
 * work with the server. At most one HTTP request is tracked in mHttpHandler, and onDestroy cancels
 * that request, pending handler messages and the upload.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.pelrenia.uimodule.widget.flowlayout.FlowLayout;
import com.pelrenia.uimodule.widget.flowlayout.TagAdapter;
import com.pelrenia.uimodule.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建文字原创作品
 *
 */
public class CreateTextOriginalityAct extends BaseActivity {

    private HeaderView mHeaderView;
    /**
     * Draft loaded from the local database for the current user in findViews; when non-null it
     * pre-fills the title and content fields.
     */
    private TextOriginalityCache textCache;
    private EditText mOriName;
    private EditText mOriContent;
    /**
     * The one HTTP request currently in flight: each request's onPreExecute cancels the previous
     * one and registers itself here, and onFinish clears it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Comma-joined folder ids of the selected labels, taken when Save is tapped and sent with
     * addCreation; null when no label is selected.
     */
    private String folderId;
    private String userId;

    /**
     * These three codes are Message.what values for mHandler, not activity result codes;
     * background upload callbacks post them so the UI work runs on the handler's thread.
     */
    public final static int RESULT_CODE_FAULT_TIME = 1;
    public final static int RESULT_CODE_CERT_SUCCESS = 2;
    public final static int RESULT_CODE_CERT_FAILURE = 3;

    Handler mHandler;
    /**
     * Handle to the running storage upload, kept so onDestroy can cancel it.
     */
    TaskHandler mTaskHandler;
    private ImageView selectLabel;
    private TagFlowLayout mLabelsLayout;
    /**
     * Label names shown as tags; kept index-for-index with selectedLabels, so every add or remove
     * must touch both lists at the same position.
     */
    private List<String> mVals = new ArrayList<String>();
    /**
     * Request code for the label picker started from the select-label icon and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_LABEL = 0;
    private TagAdapter<String> mAdapter;

    private List<Label> selectedLabels = new ArrayList<Label>();
    private DBManager mDbManager;

    public static Intent newIntent(Context context) {
        return new Intent(context, CreateTextOriginalityAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_text;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        // Order matters here: the database and user id must be ready before the cached draft is
        // read, and the adapter must exist before setView runs and before labels come back.
        mDbManager = DBManager.getInstance(CreateTextOriginalityAct.this);

        userId = Constants.getUserInfo().getId();
        textCache = mDbManager.findTextCache(userId);

        mHeaderView = (HeaderView) findViewById(R.id.header);
        initHeader();

        selectLabel = (ImageView) findViewById(R.id.iv_select_label_text);

        mOriName = (EditText) findViewById(R.id.et_name_text);
        mOriContent = (EditText) findViewById(R.id.et_content_text);

        mLabelsLayout = (TagFlowLayout) findViewById(R.id.ly_container_label_text);
        // Each tag view shows one label name with a delete icon; deleting drops the entry at that
        // position from both parallel lists and hides the tag area once nothing is left.
        mAdapter = new TagAdapter<String>(mVals) {
            private final LayoutInflater mInflater = LayoutInflater.from(CreateTextOriginalityAct.this);

            @Override
            public View getView(FlowLayout parent, final int position,
                                String t) {

                View view = mInflater.inflate(R.layout.widage_selected_label, mLabelsLayout, false);
                // 设置参数
                TextView labelName = (TextView) view
                        .findViewById(R.id.widage_selected_label_name);
                ImageView deleteLabel = (ImageView) view
                        .findViewById(R.id.widage_selected_label_delete);

                labelName.setText(t);
                deleteLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mVals.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        if (mAdapter.getCount() < 1) {
                            mLabelsLayout.setVisibility(View.GONE);
                        }
                    }
                });

                return view;
            }
        };
        mLabelsLayout.setAdapter(mAdapter);

        setView();

        // A no-argument Handler binds to the Looper of the thread running findViews, so upload
        // results posted from the background task are handled there, where views and toasts can be
        // touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_CODE_FAULT_TIME:
                        hideLoadingView();
                        showToast(R.string.phone_time_false);
                        break;
                    case RESULT_CODE_CERT_SUCCESS:
                        // Only a successful upload moves on to server registration; the two
                        // failure cases end the loading view here, while on success addCreation's
                        // onFinish hides it.
                        addCreation((OriginalityInfo) msg.obj);
                        break;
                    case RESULT_CODE_CERT_FAILURE:
                        hideLoadingView();
                        showToast(R.string.tip_data_format_error);
                        break;
                }
            }
        };
    }

    /**
     * 处理返回的标签数据
     */
    private void obtainData(List<Label> labels) {
        // Replaces the selection rather than merging it: both lists are cleared and then rebuilt
        // in the picker's order, so a null result leaves no labels selected.
        mVals.clear();
        selectedLabels.clear();

        if (labels == null) {
            mAdapter.notifyDataChanged();
        } else {
            for (int i = 0; i < labels.size(); i++) {
                mVals.add(labels.get(i).getFoldername());
                selectedLabels.add(labels.get(i));
            }
            mAdapter.notifyDataChanged();
        }
    }

    private void setView() {
        if (textCache != null) {
            mOriName.setText(textCache.getTextTitle());
            mOriContent.setText(textCache.getTextContent());
        }

        selectLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is passed to the picker, which returns the full new
                // selection under the "selectedLabels" extra.
                startActivityForResult(LabelListAct.newIntent(
                        CreateTextOriginalityAct.this,
                        1,
                        selectedLabels),
                        CreateTextOriginalityAct.REQUEST_CODE_SELECT_LABEL
                );
            }
        });

        mOriName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Caps the title at 60 characters: pasting 75 characters keeps the first 60, puts the
            // cursor at the end and shows a hint. The setText call fires this watcher again, but
            // the length is then exactly 60, so it stops.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 60) {
                    CharSequence str = editable.subSequence(0, 60);
                    mOriName.setText(str);
                    mOriName.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });

        mOriContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Same cap for the body at 1000 characters; the re-entry from setText ends because the
            // new length no longer exceeds the limit.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 1000) {
                    CharSequence str = editable.subSequence(0, 1000);
                    mOriContent.setText(str);
                    mOriContent.setSelection(1000);
                    showToast(R.string.testify_hint_content);
                }
            }
        });

    }

    private void initHeader() {
        mHeaderView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mHeaderView.setRightTVListener(R.string.save, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(CreateTextOriginalityAct.this);

                // Folder ids are taken before the sheet is shown, so they reflect the labels
                // selected at the moment Save is tapped.
                folderId = getSelectedId();

                ActionSheet actionSheet = ActionSheet.getInstance(CreateTextOriginalityAct.this);
                actionSheet.show();
                actionSheet.setItems(new int[]{R.string.testify, R.string.draft, R.string.cancel});
                actionSheet.setListener(new ActionSheet.IListener() {

                    @Override
                    public void onItemClicked(int position, int id) {
                        String oriName = Util.getEditTextContent(mOriName.getText());
                        String oriContent = Util.getEditTextContent(mOriContent.getText());

                        // The sheet items are certify, draft and cancel, so position 0 certifies,
                        // 1 saves a draft, and cancel falls to the default case and does nothing.
                        switch (position) {
                            case 0:
                                checkInput(oriName, oriContent, 0);
                                break;

                            case 1:
                                checkInput(oriName, oriContent, 1);
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        });

        mHeaderView.setTitle(R.string.header_title_create_originality);
    }

    /**
     * 校验数据有效性
     */
    private void checkInput(String oriName, String oriContent, int type) {
        if (!Constants.hashLogin()) {
            startActivity(LoginAct.newIntent(CreateTextOriginalityAct.this));

        } else {
            String name = oriName;
            String content = oriContent;

            if (TextUtils.isEmpty(name)) {
                name = Util.getUploadName();
            }
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.testify_hint_no_content);

            } else {
                if (type == 0) {

                    // The temporary directory is created on demand before the file is written,
                    // because the file output stream cannot create a missing parent directory.
                    File tmp = new File(Constants.Directorys.TEMP);
                    if (!tmp.exists()) {
                        Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                    }

                    // The current time in milliseconds names the file, so two saves in different
                    // milliseconds produce separate files, for example TEMP + "1700000000000.txt".
                    File saveFile = new File(Constants.Directorys.TEMP + (new Date().getTime()) + ".txt");

                    try {
                        FileOutputStream outStream = new FileOutputStream(saveFile);
                        try {
                            // Writes the content as bytes in the platform default charset; the
                            // inner finally closes the stream even when the write throws.
                            outStream.write(oriContent.getBytes());
                        } finally {
                            outStream.close();
                        }
                    } catch (FileNotFoundException e) {
                        showToast(R.string.testify_file_not_found);
                        LogUtils.w(e);
                        return;
                    } catch (IOException e) {
                        LogUtils.w(e);
                        return;
                    }

                    // The text is cached locally before upload so it can be restored if the upload
                    // fails; unlike the draft branch, existing cache rows are not deleted first.
                    mDbManager.insertTextCache((new TextOriginalityCache(userId, name, oriContent, "0")));
                    checkOssInfo(name, content, saveFile.getPath());

                } else {
                    // A draft replaces every cached text for this user with a single row.
                    mDbManager.deleteAllTextCache(userId);
                    mDbManager.insertTextCache(new TextOriginalityCache(userId, name, oriContent, "0"));
                    showToast(R.string.no_cert_save_success);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves the current selection untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SELECT_LABEL:
                List<Label> labels = (List<Label>) data.getSerializableExtra("selectedLabels");
                obtainData(labels);

                // Tags are shown only when at least one label remains after the new selection is
                // applied.
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    mLabelsLayout.setVisibility(View.VISIBLE);
                } else {
                    mLabelsLayout.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }

    private void checkOssInfo(final String name, final String content, final String path) {
        // Storage credentials are fetched once and cached in Constants; later certifications skip
        // the fetch and only check connectivity before uploading.
        if (Constants.getOssInfo() == null) {
            getOSSInfo(new ActionListener() {

                @Override
                public void action() {
                    // Connectivity is checked only after credentials arrive, so a network loss
                    // between the two steps shows a toast instead of starting the upload.
                    if (!HttpStateUtil.isConnect(getApplicationContext())) {
                        hideLoadingView();
                        showToast(R.string.tip_net_no_collect);
                    } else {
                        showLoadingView();

                        fileUpload(name, content, path);
                    }
                }

                @Override
                public void error() {
                    hideLoadingView();
                }
            });

        } else {
            if (!HttpStateUtil.isConnect(getApplicationContext())) {
                showToast(R.string.tip_net_no_collect);
            } else {
                fileUpload(name, content, path);
            }
        }
    }

    /**
     * 获取阿里云参数
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                showLoadingView(R.string.loading_certify_info);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_data_format_error);
                listener.error();
            }

            // Any exception while parsing the JSON or in ResponseUtil.checkResponse counts as a
            // format error. On a success status the credentials are cached and listener.action
            // runs; a not-logged-in status opens login; other statuses show the server message.
            // Every failure path calls listener.error so the caller can hide its loading view.
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    listener.error();
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getData());
                    listener.action();
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        startActivity(LoginAct.newIntent(CreateTextOriginalityAct.this));

                    } else {
                        listener.error();
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }
        });
    }

    /**
     * 文件上传
     */
    private void fileUpload(final String name, final String content, final String path) {
        // Hashing and starting the upload run off the main thread; doInBackground returns as soon
        // as the upload is started, and the outcome arrives later through the SaveCallback.
        showLoadingView(R.string.is_uploading_info);

        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            String md5;

            @Override
            protected Void doInBackground(Void... params) {
                // An empty MD5 means the file could not be hashed, so the failure message is
                // posted and no upload is attempted.
                md5 = Util.fileMd5(path);

                if (TextUtils.isEmpty(md5)) {
                    mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                    return null;
                }

                OSSUtil mOssUtil = OSSUtil.getInstance();

                OSSInfo ossInfo = Constants.getOssInfo();

                // The object key comes from the file's MD5, so identical text always maps to the
                // same key, for example "file/text/<md5>.txt".
                String ossObject = "file/text/" + md5 + ".txt";

                String contentMD5 = OSSUtil.getContentMD5(md5);

                mTaskHandler = mOssUtil.ossUpLoadFile(ossInfo.getOssUrl(),
                        ossObject, path, contentMD5,
                        new SaveCallback() {
                            // Filled from the last onProgress total; it stays 0 if no progress
                            // callback ran before success.
                            int fileSize;

                            @Override
                            public void onSuccess(String objectKey) {
                                LogUtils.d("success::" + objectKey);
                                Message msg = new Message();
                                msg.what = RESULT_CODE_CERT_SUCCESS;
                                OriginalityInfo originalityInfo = new OriginalityInfo();
                                originalityInfo.content = content;
                                originalityInfo.ossObjectkey = objectKey;
                                // Size is reported in megabytes: a total of 2097152 bytes gives
                                // 2097152 / 1024 / 1024 = "2.0", and a fileSize of 0 gives "0.0".
                                originalityInfo.size = String.valueOf(fileSize / 1024.0 / 1024.0);
                                originalityInfo.md5 = md5;
                                // 未填写标题时取内容前15个字作为名称
                                if (!TextUtils.isEmpty(name)) {
                                    originalityInfo.name = name;
                                } else {
                                    if (content.length() > 15) {
                                        originalityInfo.name = content.substring(0, 15);
                                    } else {
                                        originalityInfo.name = content;
                                    }
                                }
                                originalityInfo.updatetime = Util.getFileSaveTime(path);

                                msg.obj = originalityInfo;
                                // The result is handed to mHandler rather than used here, because
                                // this callback may run off the UI thread and addCreation shows
                                // loading views and dialogs.
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(String objectKey,
                                                   int byteCount, int totalSize) {
                                this.fileSize = totalSize;
                                LogUtils.d("progress:: byteCount:" + byteCount
                                        + " totalSize:" + totalSize);
                            }

                            @Override
                            public void onFailure(String objectKey,
                                                  OSSException ossException) {
                                // Both checks guard against a failure with no exception or no
                                // response info, which then falls through to the generic failure
                                // message.
                                if (ossException != null
                                        && ossException.getOssRespInfo() != null
                                        && ossException.getOssRespInfo().getStatusCode() == 403) {
                                    mHandler.sendEmptyMessage(RESULT_CODE_FAULT_TIME); // 手机与服务器时间相差太长
                                } else {
                                    mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                                }
                            }
                        });

                return null;
            }
        });
    }

    /**
     * 提交文字原创作品
     */
    private void addCreation(final OriginalityInfo originalityInfo) {
        // The user id is read again here and set on the info together with a fixed type before
        // posting, alongside the folder ids chosen at Save time.
        String userid = Constants.getUserInfo().getId();
        originalityInfo.setType("6");
        originalityInfo.setUserId(userid);

        APIClient.addCreation(originalityInfo, "2", folderId, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                showLoadingView(R.string.is_saving);
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                BaseResponse<AddCreationData> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // After a successful registration the local text cache is updated for this
                    // title and user.
                    mDbManager.checkTextTable(originalityInfo.getName(), userId);

                    // The dialog is skipped when the activity is finishing, since it needs a live
                    // window; confirming it returns RESULT_OK to the caller and closes this
                    // screen.
                    if (!isFinishing()) {
                        AlertDialogUtil.showUploadOriSucess(CreateTextOriginalityAct.this, response.getData().getInfo(),
                                new AlertDialogUtil.ConfirmListener() {

                                    @Override
                                    public void success() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                });
                    }

                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(CreateTextOriginalityAct.this));

                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                response.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_data_format_error);
            }

            @Override
            public void onFinish() {
                // Hiding the loading view here ends the indicator started by the upload as well,
                // on every outcome of this request.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * Builds the comma-joined folder ids in tag order by matching each tag name with the first
     * selected label of that name. Tags "A" and "B" with folder ids 7 and 9 give "7,9" once the
     * trailing comma is cut; no tags give null.
     */
    private String getSelectedId() {
        String selectId = null;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            StringBuffer id = new StringBuffer();

            for (int i = 0; i < mAdapter.getCount(); i++) {
                for (int j = 0; j < selectedLabels.size(); j++) {
                    if (mAdapter.getItem(i).equals(selectedLabels.get(j).getFoldername())) {
                        id.append(selectedLabels.get(j).getFolderid() + ",");
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(id.toString())) {
                selectId = id.toString().substring(0, id.toString().length() - 1);
            }
        }

        return selectId;
    }

    @Override
    protected void showContent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the request, clearing queued handler messages and stopping the upload keeps
        // late callbacks from calling addCreation or touching views after the activity is gone.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mHandler.removeCallbacksAndMessages(null);

        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
    }

}
