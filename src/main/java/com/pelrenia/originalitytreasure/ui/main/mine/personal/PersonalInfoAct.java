/*
 * Shows the logged-in user's cached profile and lets the user edit the avatar, nickname, QQ and
 * WeChat number, while mobile and email changes go to separate authentication screens. showContent
 * reads the cached user from Constants and fills every row. Edits of avatar, nickname, QQ and
 * WeChat all end in updateUserInfo, which sends those four fields together and, on success, writes
 * them into the cached user, saves it and re-renders. The avatar path runs camera or gallery, then
 * onActivityResult, then CropImageAct, then the cropped path goes to updateHeadPhoto. The shared
 * mHttpHandler keeps at most one tracked update request: a new one cancels the previous, and
 * onDestroy cancels whatever is left.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.personal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.multimedia.CropImageAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.EmailAuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.MobileAuthenticationAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.CircleImageView;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.io.File;

/**
 * 个人信息
 */
public class PersonalInfoAct extends BaseActivity {
    /**
     * 拍照
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 7;

    /**
     * 图库选择图片
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 8;

    /**
     * 裁剪图片
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 9;

    /**
     * Request codes for the mobile and email screens; they differ from 7, 8 and 9 so the switch in
     * onActivityResult can tell all five results apart.
     */
    private static final int REQUEST_CODE_MOBILE = 3;
    private static final int REQUEST_CODE_EMAIL = 4;

    private CircleImageView avatarIV;

    private TitleValuePairView nicknamePairTV;
    private TitleValuePairView mobilePairTV;
    private TitleValuePairView emailPairTV;
    private TitleValuePairView qqPairTV;
    private TitleValuePairView wechatPairTV;

    /**
     * Snapshot of the cached user taken in showContent; the update helpers copy the fields they
     * don't change from it, so showContent must have run before any edit is sent.
     */
    private LoginUser loginUser;

    /**
     * Handler of the update request currently running, or null when none is; set in onPreExecute
     * and cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * File the camera is asked to write into; kept so the camera result, which carries no path,
     * can be handed to the cropper.
     */
    private String mTmpFile;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PersonalInfoAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_personal_info;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        header.setTitle(R.string.header_title_personal_info);
        header.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the header's left button reports RESULT_OK to the caller whether
                // or not anything was changed.
                setResult(RESULT_OK);
                finish();
            }
        });

        // init personal items
        avatarIV = (CircleImageView)findViewById(R.id.iv_personal_avatar);
        avatarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheet actionSheet = ActionSheet.getInstance(PersonalInfoAct.this);
                actionSheet.setItems(new int[]{
                        R.string.tensity_take_photo, R.string.tensity_select_from_album, R.string.cancel});
                actionSheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int which, int itemId) {
                        // Connectivity is checked when the menu item is chosen, before the camera
                        // or gallery opens, not when the update request is later sent.
                        if (HttpStateUtil.isConnect(PersonalInfoAct.this)) {
                            // which is the position in the items array: 0 takes a photo, 1 opens
                            // the album, 2 (cancel) falls to default and does nothing.
                            switch (which) {
                                case 0:
                                    takePhoto();
                                    break;
                                case 1:
                                    pickPhoto();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            showToast(R.string.tip_net_no_collect);
                        }
                    }
                });
                actionSheet.show();
            }
        });

        // 修改昵称
        nicknamePairTV = (TitleValuePairView) findViewById(R.id.personal_nickname);
        nicknamePairTV.setTitleClick(R.string.personal_item_nickname, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtil.showCustomInputDialogWidthText(PersonalInfoAct.this, R.string.personal_edit_nickname, Constants.getUserInfo().getNickName(), new AlertDialogUtil.AlertListener() {
                    @Override
                    public void onSuccess(String result) {
                        // Names over 15 characters are rejected locally, so a 16-character name
                        // never reaches the server; an empty name passes this check.
                        if (result.length() > 15) {
                            showToast(R.string.tip_format_nickname);
                        } else {
                            updateNickName(result);
                        }
                    }
                });
            }
        });

        // 修改手机号码
        mobilePairTV = (TitleValuePairView) findViewById(R.id.personal_mobile);
        mobilePairTV.setTitleClick(R.string.personal_item_mobile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(MobileAuthenticationAct.newIntent(PersonalInfoAct.this), REQUEST_CODE_MOBILE);
            }
        });

        // 修改邮箱
        emailPairTV = (TitleValuePairView) findViewById(R.id.personal_email);
        emailPairTV.setTitleClick(R.string.personal_item_email, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(EmailAuthenticationAct.newIntent(PersonalInfoAct.this), REQUEST_CODE_EMAIL);
            }
        });

        // 修改QQ
        qqPairTV = (TitleValuePairView) findViewById(R.id.personal_qq);
        qqPairTV.setTitleClick(R.string.personal_item_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtil.showCustomInputDialogWidthText(PersonalInfoAct.this, R.string.personal_edit_qq, Constants.getUserInfo().getQq(), new AlertDialogUtil.AlertListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The QQ value is sent without any local check, so an empty string is also
                        // accepted.
                        updateQQ(result);
                    }
                });
            }
        });

        // 修改微信
        wechatPairTV =(TitleValuePairView) findViewById(R.id.personal_wechat);
        wechatPairTV.setTitleClick(R.string.personal_item_wechat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtil.showCustomInputDialogWidthText(PersonalInfoAct.this, R.string.personal_edit_wechat, Constants.getUserInfo().getWechatNum(), new AlertDialogUtil.AlertListener() {
                    @Override
                    public void onSuccess(String result) {
                        // isWechatNum shows its own toast when it rejects the value, so nothing
                        // more is needed on failure here.
                        if (isWechatNum(result)) {
                            updateWechatNum(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void showContent() {
        // Re-read on every call so that, after a successful save, the rows and the loginUser field
        // both reflect the new values.
        loginUser = Constants.getUserInfo();

        // The avatar comes from headphotoOri, which after an avatar update holds the path the crop
        // screen returned.
        ImageLoader.getInstance().displayImage(loginUser.getHeadphotoOri(), avatarIV, DisplayImageOptionsUtil.imageOptions);

        nicknamePairTV.setValue(loginUser.getNickName());
        mobilePairTV.setValue(loginUser.getMobile());
        emailPairTV.setValue(loginUser.getEmail());
        qqPairTV.setValue(loginUser.getQq());
        wechatPairTV.setValue(loginUser.getWechatNum());
    }

    /**
     * Returns true only for a non-empty value that RegexUtil.isWeiXinNum accepts; an empty value
     * and a badly formed value each get their own toast.
     */
    private boolean isWechatNum(String wechatNum) {
        boolean valid = false;

        if (TextUtils.isEmpty(wechatNum)) {
            showToast(R.string.tip_empty);
        } else if (!RegexUtil.isWeiXinNum(wechatNum)) {
            showToast(R.string.tip_format_wechat);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        String status = Environment.getExternalStorageState();
        // When external storage is not mounted the method returns without opening the camera and
        // without telling the user.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fixed file name, so each new photo overwrites the previous temporary one.
                mTmpFile = Constants.Directorys.TEMP + "userImage.jpg";
                Uri u = Uri.fromFile(new File(mTmpFile));
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开图库
     */
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * Each of these four helpers replaces one field and copies the other three from loginUser,
     * because updateUserInfo always sends all four together.
     */
    private void updateHeadPhoto(String headPhoto) {
        updateUserInfo(headPhoto, loginUser.getNickName(), loginUser.getWechatNum(), loginUser.getQq());
    }

    private void updateNickName(String nickName) {
        updateUserInfo(loginUser.getHeadphotoOri(), nickName, loginUser.getWechatNum(), loginUser.getQq());
    }

    private void updateWechatNum(String wechatNum) {
        updateUserInfo(loginUser.getHeadphotoOri(), loginUser.getNickName(), wechatNum, loginUser.getQq());
    }

    private void updateQQ(String qq) {
        updateUserInfo(loginUser.getHeadphotoOri(), loginUser.getNickName(), loginUser.getWechatNum(), qq);
    }

    /**
     * 更新个人信息
     */
    private void updateUserInfo(final String headPhoto, final String nickName, final String wechat, final String qq) {
        // The parameters are final so the success callback stores exactly the values that were
        // sent, not whatever is in the cache by then.
        APIClient.updateUserIofo(headPhoto, nickName, wechat, qq, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
                // Cancels any earlier update still running before this one becomes the tracked
                // handler, so only the latest request is held.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared so neither the next request nor onDestroy cancels a handler that has
                // already finished.
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                // Http error
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                StringResponse response;

                // A JSON parse error and an exception from checkResponse both end in the
                // format-error toast and return, leaving the cache untouched.
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // This local shadows the field and fetches the cached user anew, so mobile and
                    // email saved by other paths are kept.
                    LoginUser loginUser = Constants.getUserInfo();
                    loginUser.setHeadphotoOri(headPhoto);
                    loginUser.setNickName(nickName);
                    loginUser.setWechatNum(wechat);
                    loginUser.setQq(qq);

                    Constants.saveUserInfo(loginUser);
                    // Re-reads the cache into the loginUser field and refreshes every row,
                    // including the avatar.
                    showContent();
                } else {
                    // On a server-side failure the status code and message are turned into the
                    // toast text; nothing is saved.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any screen are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHOTO:
                    // The camera result carries no data; the photo is read from mTmpFile, and its
                    // crop uses the fixed name "crop", whereas gallery picks use "crop_" plus the
                    // current time.
                    startActivityForResult(CropImageAct.newIntent(this, mTmpFile, "crop", 1, 1), REQUEST_CODE_CROP_IMAGE);
                    break;
                case REQUEST_CODE_PICK_PHOTO:
                    if (data == null) {
                        return;
                    }

                    Uri uri = data.getData();
                    // A URI with an authority (a content URI) is resolved through the MediaStore
                    // DATA column to a file path; one without an authority has its path used
                    // as-is.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (null == cursor) {
                            showToast(R.string.fail_to_get_picture);
                            return;
                        }
                        String path = null;
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // A missing column or an empty cursor leaves path null, which leads to the
                        // failure toast below.
                        if (columnIndex != -1 && cursor.moveToFirst()) {
                            path = cursor.getString(columnIndex);
                        }
                        // Closed before the null check so the cursor is released on both the
                        // success and the failure path.
                        cursor.close();
                        if (path == null) {
                            showToast(R.string.fail_to_get_picture);
                            return;
                        }

                        startActivityForResult(CropImageAct.newIntent(this, path, "crop_" + DateUtil.getTime(), 1, 1), REQUEST_CODE_CROP_IMAGE);
                    } else {
                        startActivityForResult(CropImageAct.newIntent(this, uri.getPath(), "crop_" + DateUtil.getTime(), 1, 1), REQUEST_CODE_CROP_IMAGE);
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // The cropper returns the cropped file path in the "result" extra; unlike the
                    // gallery case, data is not null-checked here.
                    String path = data.getStringExtra("result");
                    updateHeadPhoto(path);
                    break;
                case REQUEST_CODE_MOBILE:
                    String mobile = data.getStringExtra("result");
                    // The new mobile number is written to the cached user directly; this screen
                    // sends no update request for it.
                    LoginUser loginUser = Constants.getUserInfo();
                    loginUser.setMobile(mobile);
                    Constants.saveUserInfo(loginUser);
                    // Only this row is refreshed and the loginUser field is not re-read; the
                    // update helpers never read mobile or email from it.
                    setPairTVValue(R.id.personal_mobile, mobile);
                    break;
                case REQUEST_CODE_EMAIL:
                    // Same handling as the mobile case: the "result" extra goes into the cached
                    // user and the email row.
                    String email = data.getStringExtra("result");
                    loginUser = Constants.getUserInfo();
                    loginUser.setEmail(email);
                    Constants.saveUserInfo(loginUser);
                    setPairTVValue(R.id.personal_email, email);
                    break;
                default:
                    break;
            }
        }
    }

    private void setPairTVValue(int viewId, String value) {
        // Looks the row up by id each time; the ids used here are the same rows held in
        // mobilePairTV and emailPairTV.
        TitleValuePairView pairTV = (TitleValuePairView) findViewById(viewId);
        pairTV.setValue(value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an update still in flight through HttpHanderUtil; mHttpHandler is null when none
        // is running.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
