/*
 * Screen where a logged-in user picks a local file, names it, attaches labels, and then either
 * saves it locally or uploads it for certification. The file comes from the launching intent's
 * clip data or from SelectFileAct. A local save copies the file under its MD5 and inserts a cache
 * row. An upload runs FileUploadTask, sends the file to OSS through upload(), and registers it
 * with addCreation. Results from upload and request callbacks reach the UI as MyHandler messages.
 * mTaskHandler and mHttpHandler each hold at most one running upload or request, so starting a new
 * one cancels the previous one.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.pelrenia.uimodule.widget.flowlayout.FlowLayout;
import com.pelrenia.uimodule.widget.flowlayout.TagAdapter;
import com.pelrenia.uimodule.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件共享
 */
public class PhoneFileShareAct extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on to tell the label picker, login and file
     * picker results apart.
     */
    private static final int REQUEST_CODE_SELECT_LABEL = 0;
    private static final int REQUEST_CODE_LOGIN = 1;
    private static final int REQUEST_CODE_FILE_SELECT = 2;
    private EditText nameET;
    private ImageView labelIV;
    private TagFlowLayout labelsFL;
    /**
     * labelNames and selectedLabels are parallel lists: index i in both refers to the same label.
     * Every add or remove touches both at the same position.
     */
    private List<String> labelNames = new ArrayList<String>();
    private List<Label> selectedLabels = new ArrayList<Label>();
    private LayoutInflater mInflater;
    private TagAdapter<String> labelsAdapter;
    private LinearLayout selectDocumentLL;
    private TextView selectedDocumentTV;
    private ImageView cancelSelectIV;
    /**
     * Null means no file is chosen, and the save button then only shows a hint toast.
     */
    private FileInfo selectedFile;

    /**
     * Message codes for myHandler. They are not private so the listener classes in this package
     * can post them.
     */
    public static final int RESULT_CODE_CERT_FAILURE = 0x04;
    public static final int RESULT_CODE_CERT_SUCCESS = 0x05;
    public static final int RESULT_CODE_UPDATE_MSG = 0x06;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it.
     * Upload and request callbacks are therefore handled on the thread that ran initData.
     */
    MyHandler myHandler;
    /**
     * The current OSS upload. upload() cancels it before starting another, and MyHandler clears it
     * on any non-progress message.
     */
    private TaskHandler mTaskHandler;
    DBManager dbManager;
    /**
     * The in-flight HTTP request. Each request's onPreExecute cancels the previous one before
     * storing itself, and onFinish clears it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_phone_file_share;
    }

    /**
     * Only the first clip item is used, and only on API 16 and above. A content URI is resolved to
     * a file path through the media DATA column. The file is accepted only when a path was found
     * and it lies outside this app's data directory; otherwise selectedFile stays null and the
     * picker row is shown.
     */
    @Override
    protected void initData() {
        Intent i = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clip = i.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0);
                Uri uri = item.getUri();
                String path = uri.getPath();
                String scheme = uri.getScheme().toLowerCase();
                if ("content".equals(scheme)) {
                    path = uri2Path(uri); // content协议的Uri需查询出文件路径
                }
                if (path != null && !isAppPrivatePath(path)) {
                    selectedFile = new FileInfo();
                    selectedFile.setUrl(path);
                    File file = new File(path);
                    selectedFile.setName(file.getName());
                }
            }
        }
        myHandler = new MyHandler();
        dbManager = DBManager.getInstance(App.getAppContext());
    }

    /**
     * Compares canonical paths, which resolves ".." segments and symlinks before the check. Adding
     * the separator stops a sibling from matching by prefix: with dataDir "/data/data/com.p", the
     * path "/data/data/com.pother/f" does not start with "/data/data/com.p/", so it returns false.
     * If either path cannot be resolved, the path is treated as private.
     */
    private boolean isAppPrivatePath(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Returns null when there is no cursor, the DATA column is missing, or the result is empty;
     * otherwise it returns the first row's value. The cursor comes from managedQuery, so the
     * activity manages its lifecycle rather than this method closing it.
     */
    private String uri2Path(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(R.string.header_title_create_originality);
        headerView.setLeftTVListener(R.string.cancel, new BackListener());
        // The header's save text routes to this activity's onClick, where it is matched as
        // widget_header_right_tv.
        headerView.setRightTVListener(R.string.save, this);

        nameET = (EditText) findViewById(R.id.et_storage_file_share_name);
        labelIV = (ImageView) findViewById(R.id.iv_storage_file_share_label);
        labelIV.setOnClickListener(this);
        selectDocumentLL = (LinearLayout) findViewById(R.id.ly_upload_local_doc);
        selectDocumentLL.setOnClickListener(this);
        selectedDocumentTV = (TextView) findViewById(R.id.tv_doc_name);
        cancelSelectIV = (ImageView) findViewById(R.id.iv_create_doc_delete);
        cancelSelectIV.setOnClickListener(this);
    }

    /**
     * When a file came in with the launching intent, it is shown at once and its name prefills the
     * title. A user who is not logged in is sent to login straight away, before any tap.
     */
    @Override
    protected void showContent() {
        if (selectedFile != null && !TextUtils.isEmpty(selectedFile.getUrl())) {
            selectDocumentLL.setVisibility(View.GONE);
            selectedDocumentTV.setVisibility(View.VISIBLE);
            cancelSelectIV.setVisibility(View.VISIBLE);
            selectedDocumentTV.setText(selectedFile.getName());
            nameET.setText(selectedFile.getName());
            if (!Constants.hashLogin()) {
                Intent loginIntent = LoginAct.newIntent(this);
                startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
            }
        }
    }


    /**
     * Every tap first requires login. When logged out, the tap only opens the login screen and is
     * not replayed afterwards.
     */
    @Override
    public void onClick(View v) {
        if (!Constants.hashLogin()){
            Intent loginIntent=LoginAct.newIntent(this);
            startActivityForResult(loginIntent,REQUEST_CODE_LOGIN);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_storage_file_share_label:
                // The label row is built lazily on the first label tap. This ensures labelsAdapter
                // exists before a label result can arrive.
                if (labelsFL == null) {
                    initLabelContainer();
                }
                selectLabel();
                break;
            case R.id.ly_upload_local_doc:
                showSelectFilePop();
                break;
            case R.id.iv_create_doc_delete:
                cancelFileSelect();
                break;
            case R.id.widget_header_right_tv:
                KeyboardUtil.hideSoftInput(this);
                // Saving needs a chosen file. Size and readability are checked later, in saveToNet
                // or saveToLocal.
                if (selectedFile == null) {
                    showToast(R.string.testify_hint_select_file);
                    return;
                }
                showSaveChoicePop();
                break;
        }
    }



    private void selectLabel() {
        // Passes 1 and the current selection to the label list. The result comes back under
        // REQUEST_CODE_SELECT_LABEL.
        Intent i = LabelListAct.newIntent(PhoneFileShareAct.this, 1, selectedLabels); // 传递参数，告诉标签列表页面来意
        startActivityForResult(i, REQUEST_CODE_SELECT_LABEL);
    }

    private void initLabelContainer() {
        labelsFL = (TagFlowLayout) findViewById(R.id.fl_storage_file_share_labels);
        mInflater = LayoutInflater.from(PhoneFileShareAct.this);
        // The delete listener captures the position at which the view was built. notifyDataChanged
        // rebuilds the views, so each remaining tag gets its new index before the next delete.
        labelsAdapter = new TagAdapter<String>(labelNames) {
            @Override
            public View getView(FlowLayout parent, final int position, String t) {
                View view = mInflater.inflate(R.layout.widage_selected_label, labelsFL, false);
                TextView labelTV = (TextView) view.findViewById(R.id.widage_selected_label_name);
                ImageView deleteIV = (ImageView) view.findViewById(R.id.widage_selected_label_delete);
                labelTV.setText(t);
                deleteIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        labelNames.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        // Hides the row once the last label is removed.
                        if (labelsAdapter.getCount() < 1) {
                            labelsFL.setVisibility(View.GONE);
                        }
                    }
                });
                return view;
            }
        };
        labelsFL.setAdapter(labelsAdapter);
    }

    /**
     * Offers one storage choice plus cancel when there is no phone path or it equals the SD path,
     * and two choices plus cancel otherwise. The tapped index selects from savePaths. For example,
     * with three items, index 1 opens the file browser at phoneSavePath.
     */
    private void showSelectFilePop() {
        if (!Environment.getExternalStorageDirectory().exists()) {
            showToast(R.string.tensity_no_sdcard);
            return;
        }

        String sdPath = FileUtil.getSDPath(); // sd卡路径
        String phoneSavePath = FileUtil.getPhoneCardSavePath(); // 手机卡路径

        final String[] savePaths; // 内置和外置sd卡路径数组
        final int[] items; // 显示的选项
        if (phoneSavePath == null || phoneSavePath.equals(sdPath)) {// 内置SD卡
            items = new int[]{R.string.tensity_SD_card, R.string.cancel};
            savePaths = new String[]{sdPath};// 储存数据的位置
        } else {// 内置和外置sd
            items = new int[]{R.string.tensity_SD_card, R.string.tensity_U_card, R.string.cancel};
            savePaths = new String[]{sdPath, phoneSavePath};// 储存数据的位置
        }

        ActionSheet sheet = ActionSheet.getInstance(PhoneFileShareAct.this);
        sheet.setItems(items);
        sheet.setListener(new ActionSheet.IListener() {
            @Override
            public void onItemClicked(int index, int item) {
                // Cancel is always the last entry, so it is detected by comparing the tapped
                // item's resource id with the last element rather than by index.
                if (items != null && items[items.length - 1] == item) {// 取消
                    return;
                }
                Intent i = SelectFileAct.newIntent(PhoneFileShareAct.this, savePaths[index]);
                startActivityForResult(i, REQUEST_CODE_FILE_SELECT);
            }
        });
        sheet.show();
    }

    /**
     * Returns the screen to its no-file state. Selected labels are kept.
     */
    private void cancelFileSelect() {
        selectedFile = null;
        nameET.setText("");
        cancelSelectIV.setVisibility(View.GONE);
        selectedDocumentTV.setVisibility(View.GONE);
        selectDocumentLL.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 uploads for certification and index 1 saves locally. Index 2 (cancel) matches no
     * case and does nothing.
     */
    private void showSaveChoicePop() {
        ActionSheet actionSheet = ActionSheet.getInstance(PhoneFileShareAct.this);
        actionSheet.setItems(new int[]{R.string.testify, R.string.draft, R.string.cancel});
        actionSheet.setListener(new ActionSheet.IListener() {
            @Override
            public void onItemClicked(int index, int item) {
                switch (index) {
                    case 0://提交认证
                        saveToNet();
                        break;
                    case 1://保存到本地
                        saveToLocal();

                        break;
                }
            }
        });
        actionSheet.show();
    }

    /**
     * An empty title falls back to Util.getUploadName(), which also fills firstTime. The type code
     * comes from the file extension. A logged-in user is required for the user id.
     */
    private OriginalityInfo initOriInfo(String path) {
        String title = Util.getEditTextContent(nameET.getText());
        if (TextUtils.isEmpty(title)) {
            title = Util.getUploadName();
        }
        OriginalityInfo info = new OriginalityInfo();
        info.name = title;
        info.firstTime = Util.getUploadName();
        info.userId = Constants.getUserInfo().getId();
        info.type = getMimeType(path);
        return info;
    }

    /**
     * The file must open and pass the 20 MB limit before the upload starts. A file that cannot be
     * opened shows fail_to_check_files instead.
     */
    private void saveToNet() {
        try {
            if (!checkFileSize(new File(selectedFile.getUrl()))) {
                showToast(R.string.tensity_file_extra);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.fail_to_check_files);
            return;
        }
        OriginalityInfo info = initOriInfo(selectedFile.getUrl());
        fileUpload(selectedFile.getUrl(), info);
    }

    /**
     * Saves without any network call. After the size check, the file is copied and a cache row is
     * written with the title, type, user id, MD5 and time. Confirming the dialog finishes with
     * RESULT_OK.
     */
    private void saveToLocal() {
        try {
            if (!checkFileSize(new File(selectedFile.getUrl()))) {
                showToast(R.string.tensity_file_extra);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.fail_to_check_files);
            return;
        }
        String path = selectedFile.getUrl();
        OriginalityInfo info = initOriInfo(path);
        try {
            // The copy is stored under the file's MD5, the same key written into the cache row. A
            // failed copy shows a failure toast and no row is inserted.
            Util.copyFile(MD5.toFileMD5(path), path, Constants.Directorys.LOCAL);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.no_cert_save_failure);
            return;
        }
        // MD5.toFileMD5 is called again here on the same path, so the row key is computed from a
        // second read of the file.
        OriginLocalCache localCache = new OriginLocalCache(info.getName(), info.type, Constants.getUserInfo().getId(), MD5.toFileMD5(path), Util.getUploadName());
        dbManager.insertLocalOrigin(localCache);
        String msg = getString(R.string.no_cert_save_success);
        AlertDialogUtil.showMsgConfirmDialog(PhoneFileShareAct.this, msg, new AlertDialogUtil.ConfirmListener() {

            @Override
            public void success() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Takes the text after the last dot, lowercased, so "a/B.JPG" gives "jpg" and TYPE_PIC. With
     * no dot, lastIndexOf returns -1 and the whole path is used. It matches nothing and falls
     * through to TYPE_DOCUMENT, as does any unlisted extension.
     */
    private String getMimeType(String path) {
        String extraName = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        if (extraName.equals("png") || extraName.equals("jpg") || extraName.equals("bmp") || extraName.equals("gif") || extraName.equals("jpeg")) {
            return String.valueOf(Constants.TYPE_PIC);
        }
        if (extraName.equals("mp3") || extraName.equals("amr") || extraName.equals("rm") || extraName.equals("swf") || extraName.equals("wma") || extraName.equals("wav")) {
            return String.valueOf(Constants.TYPE_AUDIO);
        }
        if (extraName.equals("mp4") || extraName.equals("avi") || extraName.equals("rmvb") || extraName.equals("flv") || extraName.equals("f4v") || extraName.equals("3gp")) {
            return String.valueOf(Constants.TYPE_VIDEO);
        }
        return String.valueOf(Constants.TYPE_DOCUMENT);// default
    }

    /**
     * Uses available() on a freshly opened stream as the file length. The limit is 20480 KB (20
     * MB), compared after integer division. For example, 20480*1024+1023 bytes gives 20480 and
     * passes, while 20481*1024 bytes gives 20481 and fails. A file that cannot be opened throws
     * IOException to the caller.
     */
    private boolean checkFileSize(File selectedFile) throws IOException { // 大于20M
        FileInputStream fis = new FileInputStream(selectedFile);
        try {
            int fileLen = fis.available();
            return fileLen / 1024 > 20480 ? false : true;
        } finally {
            fis.close();
        }
    }

    /**
     * The loading view stays up until a MyHandler message or an addCreation callback hides it.
     */
    private void fileUpload(final String path, final OriginalityInfo info) {
        showLoadingView(R.string.is_handling_ori);
        TaskUtils.executeAsyncTask(new FileUploadTask(PhoneFileShareAct.this, info, path));

    }

    /**
     * Names the OSS object with the current milliseconds plus the path's suffix from the last dot.
     * For example, "/sdcard/a.pdf" becomes "1234567890123.pdf", and a path whose only dot is at
     * index 0 gets no suffix. title is prefixed to every progress message.
     */
    final void upload(final String title, String path, final OSSUtil.Listener lis) {
        int index = path.lastIndexOf(".");
        String name;
        if (index > 0) {
            name = String.valueOf(new Date().getTime()) + path.substring(index);
        } else {
            name = String.valueOf(new Date().getTime());
        }

        // Cancels any running upload first, so at most one upload feeds lastTotalSize and messages
        // into myHandler.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {

            // The last totalSize seen by onProgress, handed to the listener on success. It stays 0
            // if success arrives before any progress callback.
            int lastTotalSize;

            @Override
            public void onProgress(String key, int byteCount, int totalSize) {
                lastTotalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                Message msg = new Message();
                msg.what = RESULT_CODE_UPDATE_MSG;
                // Integer division truncates each count. For example, byteCount 524288 and
                // totalSize 2097152 give title + "512KB/2048KB".
                msg.obj = title + byteCount / 1024 + "KB/" + totalSize / 1024 + "KB";
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                // Both branches post RESULT_CODE_CERT_FAILURE. Only non-403 errors of type
                // OSS_EXCEPTION are also logged.
                if (e != null && e.getOssRespInfo() != null && e.getOssRespInfo().getStatusCode() == 403) {
                    // 签名过期
                    myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                } else {
                    myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);

                    if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                        // 服务端出错 查看错误码,错误信息或者RequestId来判断问题
                        String info = e.toString();
                        Exception exception = e.getException();
                        LogUtils.w("objectKey:" + objectKey);
                        LogUtils.w("info:" + info);
                        LogUtils.w(exception);
                    }
                }
            }

            @Override
            public void onSuccess(String objectKey) {
                // The listener records the key and size and posts RESULT_CODE_CERT_SUCCESS, which
                // leads to addCreation.
                lis.onSuccess(lastTotalSize, objectKey);
            }
        });
    }

    /**
     * Fetches OSS settings and reports through listener. Success stores the data and calls action.
     * A transport failure, a parse or check exception, a not-logged-in status or any other status
     * each call error once. With OssInfoActionListener, error posts RESULT_CODE_CERT_FAILURE,
     * which hides the loading view shown here.
     */
    final void getOSSInfo(final ActionListener listener) {

        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.loading_certify_info);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                showToast(R.string.tip_data_format_error);
                listener.error();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                BaseResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    response = gson.fromJson(arg1, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    listener.error();
                    return;
                }
                if (response.isSuccess()) {
                    // setOssInfo comes before init, so init runs after the new info is stored and
                    // before action starts the upload.
                    Constants.setOssInfo(response.getData());
                    OSSUtil.getInstance().init();
                    listener.action();
                } else {
                    // A not-logged-in status opens login with startActivity, not for a result, so
                    // no login-success toast follows.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        startActivity(LoginAct.newIntent(PhoneFileShareAct.this));
                    } else {
                        listener.error();
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }
        });
    }


    /**
     * Sends the info with the fixed value "2" and the comma-joined label ids. Both callbacks hide
     * the loading view first. Success updates the local cache table through checkLocalCacheTable
     * and shows a dialog whose confirm finishes with RESULT_OK. A not-logged-in status offers
     * login. Every other failure posts RESULT_CODE_CERT_FAILURE.
     */
    private void addCreation(final OriginalityInfo info) {
        String labelIds = getSelectedLabelIds();
        APIClient.addCreation(info, "2", labelIds, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.is_saving);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                hideLoadingView();
                myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                hideLoadingView();
                BaseResponse<AddCreationData> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType();
                    response = gson.fromJson(arg1, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                    return;
                }
                if (response.isSuccess()) {
                    dbManager.checkLocalCacheTable(Constants.getUserInfo().getId(), info.md5, info.name, info.firstTime);
                    // When the activity is already finishing, no dialog is shown, so setResult and
                    // finish are not reached from here.
                    if (!PhoneFileShareAct.this.isFinishing())
                        AlertDialogUtil.showUploadOriSucess(PhoneFileShareAct.this, response.getData().getInfo(), new AlertDialogUtil.ConfirmListener() {
                            @Override
                            public void success() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // 未登录或登录过期：提示后去登录
                    com.pelrenia.uimodule.util.AlertDialogUtil.showAlert(PhoneFileShareAct.this, getString(R.string.no_login_or_overdue),
                            getString(R.string.header_title_login), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The login result returns under REQUEST_CODE_LOGIN. Only a
                                    // toast follows, and the user must press save again.
                                    startActivityForResult(LoginAct.newIntent(PhoneFileShareAct.this), REQUEST_CODE_LOGIN);
                                }
                            });
                } else {
                    myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                }
            }
        });
    }

    /**
     * 获取标签Id，以，分割
     */
    private String getSelectedLabelIds() {
        StringBuffer b = new StringBuffer();
        int size = selectedLabels.size();
        // Labels with folder ids 3 and 7 give "3,7". An empty selection gives "".
        for (int i = 0; i < size; i++) {
            b.append(selectedLabels.get(i).getFolderid());
            if (i != size - 1)
                b.append(",");
        }
        return b.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the screen unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_LABEL: // 从标签页面返回
                    // Replaces the whole selection with the list returned by the label screen.
                    List<Label> selectedLabelsFromActivity = (List<Label>) data.getSerializableExtra("selectedLabels");
                    updateLabelsFL(selectedLabelsFromActivity);
                    break;
                case REQUEST_CODE_LOGIN:
                    if (data != null && "login_success".equals(data.getStringExtra("login_result"))){
                        showToast(R.string.common_login_success);
                    }
                    break;
                case REQUEST_CODE_FILE_SELECT:
                    // selectedFile is replaced even if the extra is missing. selectFileSuccess
                    // updates the views only for a non-null file.
                    selectedFile = (FileInfo) data.getSerializableExtra("fileInfo");
                    selectFileSuccess(selectedFile);
                    break;
            }
        }
    }

    /**
     * 重新获取已选中的标签内容
     */
    private void updateLabelsFL(List<Label> newSelectedLabelList) {
        labelNames.clear();
        selectedLabels.clear();

        if (newSelectedLabelList == null) {
            labelsAdapter.notifyDataChanged();
            return;
        }

        for (int i = 0; i < newSelectedLabelList.size(); i++) {
            labelNames.add(newSelectedLabelList.get(i).getFoldername());
            selectedLabels.add(newSelectedLabelList.get(i));
        }
        labelsAdapter.notifyDataChanged();

        if (labelsAdapter != null && labelsAdapter.getCount() > 0) {
            labelsFL.setVisibility(View.VISIBLE);
        } else {
            labelsFL.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the same views as showContent for an intent-supplied file and prefills the title with
     * the file name.
     */
    private void selectFileSuccess(FileInfo file) {
        if (file != null) {
            selectDocumentLL.setVisibility(View.GONE);
            selectedDocumentTV.setVisibility(View.VISIBLE);
            cancelSelectIV.setVisibility(View.VISIBLE);
            selectedDocumentTV.setText(file.getName());
            nameET.setText(file.getName());
        }
    }


    /**
     * Runs on the creating thread's looper. Failure hides loading and shows a toast, success
     * continues with addCreation, and progress updates the loading text.
     */
    class MyHandler extends Handler {

        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message other than a progress update drops the reference to the current upload
            // task.
            if (msg.what != RESULT_CODE_UPDATE_MSG) {
                mTaskHandler = null;
            }
            switch (msg.what) {
                case RESULT_CODE_CERT_FAILURE:
                    hideLoadingView();
                    showToast(R.string.no_cert_save_failure);
                    break;
                case RESULT_CODE_CERT_SUCCESS:
                    // The info carries the ossObjectkey and size that the success listener set
                    // before posting.
                    OriginalityInfo info = (OriginalityInfo) msg.obj;
                    addCreation(info);
                    break;
                case RESULT_CODE_UPDATE_MSG:
                    String data = (String) msg.obj;
                    updateLoadingMsg(data);
                    break;
            }
        }


    }
}
