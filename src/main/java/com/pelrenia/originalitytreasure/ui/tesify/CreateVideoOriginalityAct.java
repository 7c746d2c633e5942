/*
 * Screen where the user picks or records a video, names it and tags it with labels, then either
 * saves it as a local draft or sends it for certification. For certification, the thumbnail is
 * written to a PNG, the video is copied into local storage and recorded in the database, and the
 * PNG is uploaded to OSS through upload(). The video itself then goes through FileUploadTask, and
 * the success listeners post RESULT_CODE_CERT_SUCCESS so addCreation() sends the record to the
 * server. Every step reports back through mHandler. At most one OSS upload is held in mTaskHandler
 * and one HTTP request in mHttpHandler. Both are cancelled when a new one starts and in onDestroy.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.multimedia.FFmpegRecorderActivity;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.localvideo.BucketEntry;
import com.pelrenia.originalitytreasure.ui.localvideo.LocalVideoListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.PermissionCheck;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.pelrenia.uimodule.widget.flowlayout.FlowLayout;
import com.pelrenia.uimodule.widget.flowlayout.TagAdapter;
import com.pelrenia.uimodule.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频原创认证界面
 */

public class CreateVideoOriginalityAct extends BaseActivity {

    /**
     * Request codes tell onActivityResult which child screen answered; REQEUST_CODE_LOGIN has no
     * case there, so a login result falls through to the default branch.
     */
    private static final int REQUEST_CODE_SELECT_LABEL = 0;

    private static final int REQEUST_CODE_LOGIN = 1;

    private static final int REQUEST_CODE_VIDEOS = 2;

    private static final int REQUEST_CODE_SELECT_VIDEO = 3;

    private static final int REQUEST_CODE_RESULT = 4;

    /**
     * What codes handled by mHandler; public so the upload listener classes in this package can
     * post the failure and success codes to the activity.
     */
    public static final int RESULT_CODE_CERT_FAILURE = 5;

    public static final int RESULT_CODE_CERT_SUCCESS = 6;

    public static final int RESULT_CODE_UPDATE_MSG = 7;

    public static final int RESULT_CODE_UPLOAD_THUMBNAIL_SUCCESS = 8;

    /**
     * 当前用户的UserId
     */
    private String userId;

    private TagFlowLayout mLabelsLayout;

    private TagAdapter<String> mAdapter;

    /**
     * Label names shown as tags; kept index-aligned with selectedLabels, because deleting a tag
     * removes the same position from both lists.
     */
    private List<String> mVals = new ArrayList<String>();

    /**
     * Full label objects for the names in mVals; getSelectedId maps names back to folder ids
     * through this list, and it is passed to LabelListAct as the current selection.
     */
    private List<Label> selectedLabels = new ArrayList<Label>();

    /**
     * Comma-joined folder ids, taken from the tags at the moment Save is tapped and sent with
     * addCreation.
     */
    private String folderId;

    private HeaderView mHeaderView;

    private ImageView selectLabel;

    private EditText mOriName;

    private ImageView mThumbImage;
    private ImageView mDeleteImage;

    private TextView mHintVideo;

    /**
     * Thumbnail of videoPath; when non-null, checkInput saves it as a PNG and the certify flow
     * uploads it before the video.
     */
    private Bitmap mBitmap;

    /**
     * Path of the chosen video; null means no video, and checkInput then stops with a hint instead
     * of saving.
     */
    private String videoPath;

    private RelativeLayout mRecordViewLayout;

    /**
     * Plain entry with no preselected video; the user must record or pick one on this screen.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CreateVideoOriginalityAct.class);
        return intent;
    }

    /**
     * The path is stored under "videoPath", which findViews reads so setView can show the
     * thumbnail straight away.
     */
    public static Intent newIntent(Context context,String videoPath){
        Intent intent = new Intent(context,CreateVideoOriginalityAct.class);
        intent.putExtra("videoPath",videoPath);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_video;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        // userId is read here and reused later for the draft cache entry and for
        // checkLocalCacheTable after a successful certification.
        mDbManager = DBManager.getInstance(this);
        userId = Constants.getUserInfo().getId();
        mHeaderView = (HeaderView) findViewById(R.id.header);
        initHeader();
        selectLabel = (ImageView) findViewById(R.id.iv_select_label_video);
        mOriName = (EditText) findViewById(R.id.et_name_tensify_video);
        mLabelsLayout = (TagFlowLayout) findViewById(R.id.ly_container_label_video);
        mThumbImage = (ImageView) findViewById(R.id.iv_thumb_video);
        mDeleteImage = (ImageView) findViewById(R.id.iv_video_delete);
        mHintVideo = (TextView) findViewById(R.id.tv_video_hint);
        mRecordViewLayout = (RelativeLayout) findViewById(R.id.rl_record_video);
        // Each tag is a label name with a delete button; the click handler captures the position
        // the tag was bound at.
        mAdapter = new TagAdapter<String>(mVals) {
            final LayoutInflater mInflater = LayoutInflater.from(CreateVideoOriginalityAct.this);

            @Override
            public View getView(FlowLayout parent, final int position, String o) {
                final View view = mInflater.inflate(R.layout.widage_selected_label, mLabelsLayout, false);
                final TextView labelName = (TextView) view.findViewById(R.id.widage_selected_label_name);
                final ImageView deleteLabel = (ImageView) view.findViewById(R.id.widage_selected_label_delete);
                labelName.setText(o);
                deleteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the same index from both lists keeps names and label objects
                        // paired; once the last tag is gone the whole layout is hidden.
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

        // Must be read before setView, which checks it to decide whether to show a thumbnail.
        videoPath  = getIntent().getStringExtra("videoPath");

        setView();
    }


    /**
     * Cancel closes without a result. Save hides the keyboard, snapshots folderId and offers an
     * action sheet where item 0 certifies (checkInput(0)) and item 1 saves a draft
     * (checkInput(1)); any other item does nothing.
     */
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
                KeyboardUtil.hideSoftInput(CreateVideoOriginalityAct.this);
                // Computed at tap time, so addCreation later uses the labels selected when Save
                // was pressed.
                folderId = getSelectedId();
                ActionSheet actionSheet = ActionSheet.getInstance(CreateVideoOriginalityAct.this);
                actionSheet.show();
                actionSheet.setItems(R.string.testify, R.string.draft, R.string.cancel);
                actionSheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int position, int id) {
                        switch (position) {
                            case 0:
                                checkInput(0);
                                break;
                            case 1:
                                checkInput(1);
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
     * Replaces both lists with the labels returned by LabelListAct, in the same order; null just
     * empties them. The caller decides whether the layout is visible.
     */
    private void obtainData(List<Label> result) {
        mVals.clear();
        selectedLabels.clear();
        if (result == null) {
            mAdapter.notifyDataChanged();
        } else {
            for (int i = 0; i < result.size(); i++) {
                mVals.add(result.get(i).getFoldername());
                selectedLabels.add(result.get(i));
            }
            mAdapter.notifyDataChanged();
        }
    }

    /**
     * Shows the thumbnail when a path came with the Intent and wires the label picker, the name
     * limit, the video source sheet, the delete button and the thumbnail click.
     */
    private void setView(){
        if(!TextUtils.isEmpty(videoPath)){
            mBitmap = Util.getVideoThumbnail(videoPath,1);
            mThumbImage.setVisibility(View.VISIBLE);
            mThumbImage.setImageBitmap(mBitmap);
            mDeleteImage.setVisibility(View.VISIBLE);
            mHintVideo.setVisibility(View.GONE);
        }
        selectLabel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Passes the current selection so the label list starts from it; the answer comes
                // back under REQUEST_CODE_SELECT_LABEL.
                startActivityForResult(LabelListAct.newIntent(CreateVideoOriginalityAct.this, 1, selectedLabels), REQUEST_CODE_SELECT_LABEL);
            }
        });

        mOriName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the name at 60 characters: pasting 65 keeps the first 60, moves the cursor
                // to the end and shows a hint. setText fires this watcher again, but 60 is not
                // over the limit, so it does not loop.
                if (s.length() > 60) {
                    CharSequence newCharSequence = s.subSequence(0, 60);
                    mOriName.setText(newCharSequence);
                    mOriName.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });

        mRecordViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video source sheet: item 0 records a new video through checkRecordVideo, item 1
                // opens the local video list, whose answer arrives as REQUEST_CODE_SELECT_VIDEO.
                KeyboardUtil.hideKeyboard(CreateVideoOriginalityAct.this, mOriName);
                final ActionSheet actionSheet = ActionSheet.getInstance(CreateVideoOriginalityAct.this);
                actionSheet.setItems(R.string.tensity_video, R.string.tensity_video_local, R.string.cancel);
                actionSheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int position, int id) {
                        switch (position) {
                            case 0:
                                checkRecordVideo();
                                break;
                            case 1:
                                startActivityForResult(LocalVideoListAct.newIntent(CreateVideoOriginalityAct.this,0),REQUEST_CODE_SELECT_VIDEO);
                                break;
                            default:
                                break;
                        }
                    }
                });
                actionSheet.show();
            }
        });

        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both the bitmap and the path makes checkInput refuse to save and makes
                // a thumbnail click open the source sheet again.
                mBitmap = null;
                videoPath = null;
                mDeleteImage.setVisibility(View.INVISIBLE);
                mThumbImage.setVisibility(View.INVISIBLE);
                mHintVideo.setVisibility(View.VISIBLE);
            }
        });

        mThumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a video, the thumbnail plays it; without one, it offers the same
                // record/local choice as the record area.
                if (videoPath!=null){
                    startActivity(VideoPlayerAct.newIntent(CreateVideoOriginalityAct.this, videoPath));
                }else {

                    final ActionSheet actionSheet = ActionSheet.getInstance(CreateVideoOriginalityAct.this);
                    actionSheet.show();
                    actionSheet.setItems(R.string.tensity_video, R.string.tensity_video_local, R.string.cancel);
                    actionSheet.setListener(new ActionSheet.IListener() {
                        @Override
                        public void onItemClicked(int position, int id) {
                            switch (position) {
                                case 0:

                                    checkRecordVideo();

                                    break;
                                case 1:
                                    startActivityForResult(LocalVideoListAct.newIntent(CreateVideoOriginalityAct.this,0),REQUEST_CODE_SELECT_VIDEO);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are handled; a cancelled child screen leaves the labels and video
        // unchanged.
        if(resultCode == RESULT_OK ){
            switch (requestCode){
                case REQUEST_CODE_SELECT_LABEL:
                    // The label list answers with a serialized list under "selectedLabels"; the
                    // tag layout is shown only when at least one label came back.
                    List<Label> result = (List<Label>) data.getSerializableExtra("selectedLabels");
                    obtainData(result);
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mLabelsLayout.setVisibility(View.VISIBLE);
                    } else {
                        mLabelsLayout.setVisibility(View.GONE);
                    }
                    break;

                case REQUEST_CODE_SELECT_VIDEO:
                    // The local video picker answers with a BucketEntry whose URL becomes the new
                    // video path; the thumbnail is refreshed only when that URL is non-null.
                    BucketEntry entry = (BucketEntry) data.getSerializableExtra("bucketEntry");
                    if (entry != null) {
                        videoPath = entry.getBucketUrl();
                        if (videoPath != null) {
                            mBitmap = Util.getVideoThumbnail(videoPath, 1);
                            mThumbImage.setVisibility(View.VISIBLE);
                            mThumbImage.setImageBitmap(mBitmap);
                            mDeleteImage.setVisibility(View.VISIBLE);
                            mHintVideo.setVisibility(View.GONE);
                        }
                    }
                    break;

                case REQUEST_CODE_VIDEOS:
                    // The recorder answers with the file path under "path".
                    videoPath = data.getStringExtra("path");
                    if (videoPath != null) {
                        mBitmap = Util.getVideoThumbnail(videoPath, 1);
                        mThumbImage.setVisibility(View.VISIBLE);
                        mThumbImage.setImageBitmap(mBitmap);
                        mDeleteImage.setVisibility(View.VISIBLE);
                        mHintVideo.setVisibility(View.GONE);
                    }
                    break;

                case REQUEST_CODE_RESULT:
                    // Reached after NoCertListAct returns OK, following a draft save or a failed
                    // certification, so this screen closes with OK as well.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Checks run in order: external storage, audio permission, camera permission, login. The first
     * failing check shows its hint; when not logged in, the login screen opens instead of the
     * recorder.
     */
    private void checkRecordVideo(){
        if (!Environment.getExternalStorageDirectory().exists()) {
            showToast(R.string.tensity_no_sdcard);
        } else if (!PermissionCheck.canRecordAudio(CreateVideoOriginalityAct.this)) {
            showToast(R.string.tensity_no_record_permission);
        } else if (!PermissionCheck.canUseCamera(CreateVideoOriginalityAct.this)) {
            showToast(R.string.tensity_no_permission_video);
        } else if (Constants.hashLogin()) {
            Intent intent = new Intent(CreateVideoOriginalityAct.this, FFmpegRecorderActivity.class);
            startActivityForResult(intent, REQUEST_CODE_VIDEOS);
        } else {
            startActivityForResult(LoginAct.newIntent(CreateVideoOriginalityAct.this), REQEUST_CODE_LOGIN);
        }
    }

    /**
     * For each tag, finds the first label with the same folder name, appends its folder id and a
     * comma, then strips the last comma. Tags "A" and "B" with ids 3 and 7 give "3,7," and then
     * "3,7". With no tags or no matches the result is null, and duplicate names resolve to the
     * first matching label.
     */
    private String getSelectedId() {
        String result = null;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            StringBuffer id = new StringBuffer();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                for (int j = 0; j < selectedLabels.size(); j++) {
                    if (mAdapter.getItem(i).equals(selectedLabels.get(j).getFoldername())) {
                        id.append(selectedLabels.get(j).getFolderid());
                        id.append(",");
                        break;
                    }
                }
            }
            if(!TextUtils.isEmpty(id.toString())){
                result = id.toString().substring(0, id.toString().length() - 1);
            }
        }
        return result;
    }

    /**
     * Mode 0 certifies and mode 1 saves a draft. A blank name falls back to Util.getUploadName(),
     * and without a video nothing else happens.
     */
    private void checkInput(int originalAutoTestify) {
        String inputInfo;
        String oriName = Util.getEditTextContent(mOriName.getText());
        if (!TextUtils.isEmpty(oriName)) {
            inputInfo = oriName;
        } else {
            inputInfo = Util.getUploadName();
        }

        if (videoPath == null) {
            showToast(R.string.tensity_hint_no_video);

        } else {
            String path = null;
            // The thumbnail is written as a PNG named after the current time in the TEMP
            // directory; if that write fails, path becomes null and the thumbnail upload is
            // skipped.
            if (mBitmap != null) {
                File file = new File(Constants.Directorys.TEMP);
                if (!file.exists()) {
                    Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                }
                path = Constants.Directorys.TEMP + DateUtil.getTime() + ".png";
                if (!Util.saveMyBitmap(path, mBitmap)) { // saving the thumbnail failed
                    path = null;
                }
            }

            // The MD5 of the video file names the local copy and keys the local cache row, and
            // checkLocalCacheTable later uses it together with name and firstTime.
            OriginalityInfo info = new OriginalityInfo();
            info.name = inputInfo;
            info.userId = Constants.getUserInfo().getId();
            info.type = String.valueOf(Constants.TYPE_VIDEO);
            info.firstTime = Util.getUploadName();
            info.md5 = MD5.toFileMD5(videoPath);

            // With a saved thumbnail, tmpUrl carries the video path so the handler can upload the
            // video once the thumbnail is done. Without one, the video goes straight to
            // fileUpload, and this branch writes no local cache row.
            if (originalAutoTestify == 0) {
                if(path != null){
                    info.tmpUrl = videoPath;
                    fileUploadThumbnail(path,info);
                }else {
                    fileUpload(videoPath, info);
                }
            } else {
                // Draft: copy the video into the local directory under its md5, record it in the
                // local cache, then open the uncertified list. An IOException is printed and the
                // user sees a failure message.
                try {
                    Util.copyFile(MD5.toFileMD5(videoPath), videoPath, Constants.Directorys.LOCAL);
                    OriginLocalCache local = new OriginLocalCache(info.getName(), info.type, userId, MD5.toFileMD5(videoPath), Util.getUploadName());
                    mDbManager.insertLocalOrigin(local);
                    showToast(R.string.no_cert_save_success);
                    startActivityForResult(NoCertListAct.newIntent(CreateVideoOriginalityAct.this, true), REQUEST_CODE_RESULT);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.no_cert_save_failure);
                }
            }


        }
    }

    /**
     * The video is copied and cached locally before any network work, so a failed upload still
     * leaves an uncertified entry; if the copy fails, the flow ends in handleCertFailure. With no
     * network, the user is sent to the uncertified list. Otherwise the thumbnail is uploaded,
     * fetching OSS settings first when none are stored.
     */
    private void fileUploadThumbnail(final String path, final OriginalityInfo info) {
        try {
            Util.copyFile(info.md5, info.tmpUrl, Constants.Directorys.LOCAL);
            OriginLocalCache local = new OriginLocalCache(info.name, info.type, info.userId, info.md5, info.firstTime);
            mDbManager.insertLocalOrigin(local);
        } catch (IOException e) {
            e.printStackTrace();
            handleCertFailure(R.string.no_cert_save_failure);
            return;
        }

        if(!HttpStateUtil.isConnect(this)){
            showToast(R.string.tip_net_no_collect);
            startActivityForResult(NoCertListAct.newIntent(CreateVideoOriginalityAct.this, true), REQUEST_CODE_RESULT);
        }else {
            showLoadingView();
            if (Constants.getOssInfo() != null) {
                showLoadingView();
                upload(getResources().getString(R.string.tensity_is_saving_thumbnail), path, new OSSUtil.Listener() {
                    @Override
                    public void onSuccess(int totalSize, String objectkey) {
                        // The object key is stored as the thumbnail and the info travels through
                        // mHandler, whose RESULT_CODE_UPLOAD_THUMBNAIL_SUCCESS case starts the
                        // video upload.
                        Message msg = new Message();
                        msg.what = RESULT_CODE_UPLOAD_THUMBNAIL_SUCCESS;
                        info.thumbnail = objectkey;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }
                });
            } else {
                getOSSInfo(new ActionListener() {
                    @Override
                    public void action() {
                        showLoadingView();
                        upload(getResources().getString(R.string.tensity_is_saving_thumbnail), path, new OSSUtil.Listener() {
                            @Override
                            public void onSuccess(int totalSize, String objectkey) {
                                Message msg = new Message();
                                msg.what = RESULT_CODE_UPLOAD_THUMBNAIL_SUCCESS;
                                info.thumbnail = objectkey;
                                msg.obj = info;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                    @Override
                    public void error() {
                        // If the OSS settings cannot be fetched, the flow goes to the failure
                        // case, which opens the uncertified list.
                        mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                    }
                });
            }
        }
    }

    /**
     * Shows the progress dialog and hands the activity, the info and the video path to
     * FileUploadTask on a background executor.
     */
    private void fileUpload(String path, OriginalityInfo info) {
        showLoadingView(R.string.is_handling_ori);
        TaskUtils.executeAsyncTask(new FileUploadTask(this,info,path));
    }

    /**
     * Fetches OSS upload settings. Starting the request cancels any earlier one held in
     * mHttpHandler. On success the settings are stored with Constants.setOssInfo and
     * listener.action() runs. A login error calls listener.error() and opens the login screen, any
     * other status shows its message, and a parse or check exception shows a format error.
     */
    final void getOSSInfo(final ActionListener listener){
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
            public void onFailure(Throwable throwable, String content) {
                showToast(R.string.tip_data_format_error);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<OSSInfo> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    // Any exception from parsing or from checkResponse is treated like a malformed
                    // reply.
                    ResponseUtil.checkResponse(response);

                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    listener.error();
                    return;
                }

                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getData());
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(CreateVideoOriginalityAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    /**
     * The object key is the current time in milliseconds plus the file extension: at time 1000,
     * "/x/a.png" becomes "1000.png". A path with no dot, or whose only dot is at index 0, gets no
     * extension.
     */
    final void upload(final String title, final String path, final OSSUtil.Listener lis){
        int extPos = path.lastIndexOf(".");
        String key;
        if (extPos > 0) {
            key = String.valueOf(new Date().getTime()) + path.substring(extPos);
        } else {
            key = String.valueOf(new Date().getTime());
        }
        // Any running upload is cancelled first, so only one OSS task is held at a time; onDestroy
        // cancels it too.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        mTaskHandler = OSSUtil.getInstance().uploadFile(key, path, null, new SaveCallback() {
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                Message msg = new Message();
                msg.what = RESULT_CODE_UPDATE_MSG;
                msg.obj = title + byteCount / 1024 + "KB/" + totalSize / 1024 + "KB";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                // An upload failure takes the common failure path, which opens the uncertified
                // list.
                mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);

            }

            @Override
            public void onSuccess(String objectKey) {
                lis.onSuccess(_totalSize,objectKey);
            }
        });

    }

    /**
     * Created on the main thread, so every step runs there. Each message except progress means the
     * upload has ended, so mTaskHandler is cleared first.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != RESULT_CODE_UPDATE_MSG) {
                mTaskHandler = null;
            }

            switch (msg.what) {
                case RESULT_CODE_UPDATE_MSG:
                    String hint = (String) msg.obj;
                    updateLoadingMsg(hint);
                    break;

                case RESULT_CODE_CERT_FAILURE:
                    handleCertFailure(R.string.no_cert_save_failure);
                    break;

                case RESULT_CODE_CERT_SUCCESS:
                    OriginalityInfo info = ( OriginalityInfo ) msg.obj;
                    addCreation(info);
                    break;

                case RESULT_CODE_UPLOAD_THUMBNAIL_SUCCESS:
                    OriginalityInfo infoThumbnail = (OriginalityInfo) msg.obj;
                    // Second stage: the video path saved in tmpUrl is now uploaded with the same
                    // info, which already carries the thumbnail key.
                    fileUpload(infoThumbnail.tmpUrl,infoThumbnail);
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Sends the certification record with "2" and the folder ids. On success the local cache row
     * is checked and a dialog is shown whose confirm finishes with OK. Parse errors, server
     * refusals and network failures all post RESULT_CODE_CERT_FAILURE.
     */
    private void addCreation(final OriginalityInfo info) {

        APIClient.addCreation(info, "2", folderId, new TextHttpResponseHandler(){

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.is_saving);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                BaseResponse<AddCreationData> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                    return;
                }

                if (response.isSuccess()) {
                    mDbManager.checkLocalCacheTable(userId,info.md5,info.name,info.firstTime);
                    // The dialog is skipped if the activity is already closing, since it needs a
                    // live window.
                    if (!isFinishing()) {
                        AlertDialogUtil.showUploadOriSucess(CreateVideoOriginalityAct.this,
                                response.getData().getInfo(),new SuccessListener());
                    }
                } else {
                    mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }
        });

    }

    /**
     * Shared end of every failed step: after the hint, the uncertified list opens, and its OK
     * result (REQUEST_CODE_RESULT) closes this screen.
     */
    final void handleCertFailure(int hintId) {
        showToast(hintId);
        hideLoadingView();
        startActivityForResult(NoCertListAct.newIntent(this, true), REQUEST_CODE_RESULT);
    }

    /**
     * Confirm button of the success dialog; it returns OK to the caller.
     */
    class SuccessListener implements AlertDialogUtil.ConfirmListener {

        @Override
        public void success() {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void showContent() {

    }

    /**
     * Cancels the running upload and HTTP request and drops pending handler messages, so no step
     * runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    /**
     * mTaskHandler is the running OSS upload and mHttpHandler the running HTTP request; each is
     * replaced, after cancelling, whenever a new one starts.
     */
    DBManager mDbManager;
    private TaskHandler mTaskHandler;
    private AsyncHttpResponseHandler mHttpHandler;

}
