/*
 * Shows one stored creation, fetched by the id passed in the launching intent, and lets the user
 * act on it. loadData fetches the record, and setContentData renders it into mDetails. It builds a
 * header view that matches the creation type and fills the name, time and folder rows. Row clicks,
 * the bottom action bar and the header menu open other screens or send update, delete and download
 * requests, and all of them read mDetails. loadData, updateOriSecretState and delOri share
 * mHttpHandler, so starting one cancels whichever of them is still pending. finish() reports the
 * deletion flag, the current name, the secrecy label and the trademark flag back to the caller.
 */
package com.pelrenia.originalitytreasure.ui.originality;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.RequestParams;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.ixdavan.lib.util.LogUtils;
import com.ixdavan.lib.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.ixdavan.lib.widget.ActionSheet;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.HttpHanderUtil;
import com.pelrenia.originalitytreasure.api.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.copyright.CopyrightRegisterAct;
import com.pelrenia.originalitytreasure.model.Folder;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OriginalityDetails;
import com.pelrenia.originalitytreasure.model.RealInfoSearch;
import com.pelrenia.originalitytreasure.ui.folder.FoldersAct;
import com.pelrenia.originalitytreasure.ui.other.PicShowActivity;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyListAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegistration1Act;
import com.pelrenia.originalitytreasure.ui.user.AuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.CallBack;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.originalitytreasure.util.DownloadTask;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.util.audio.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.OriginalityDetailsHeaderViews;
import com.pelrenia.originalitytreasure.widget.TitleValuePairView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原创详情
 */
public final class OriginalityDetailsAct extends BaseActivity {
    /**
     * Request codes that onActivityResult switches on. REQEUST_CODE_PAY_RESULT follows PayAct and
     * REQEUST_CODE_PAY opens PayAct. The registration screens all share
     * REQEUST_CODE_LOGIN_SHOW_TRADEMARK, so an OK result from any of them is handled the same way.
     */
    private static final int REQEUST_CODE_PAY_RESULT = 0;
    private static final int REQUEST_CODE_NAME = 1;
    private static final int REQUEST_CODE_FOLDER = 2;
    private static final int REQEUST_CODE_LOGIN = 3;
    private static final int REQEUST_CODE_LOGIN_SHOW_TRADEMARK = 4;
    private static final int REQEUST_CODE_PAY = 5;
    /**
     * These view fields are filled by the view-injection annotation from the given layout ids, so
     * they can only be used once the content view from getContentViewResId is in place.
     */
    @ViewInject(R.id.original_detail_name) TitleValuePairView nameTVPair;
    @ViewInject(R.id.original_detail_time) TitleValuePairView timeTVPair;
    @ViewInject(R.id.original_detail_data_content) RelativeLayout mDataContent;
    @ViewInject(R.id.original_detail_defult) DefaultView mDefView;
    @ViewInject(R.id.original_detail_folder) TitleValuePairView folderTVPair;
    /**
     * Holds the pending load, secrecy-update or delete request. Each of those requests cancels the
     * previous holder in onPreExecute and clears it in onFinish, and onDestroy cancels whatever is
     * left.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Same role as mHttpHandler, but only for the real-name status check, so that check never
     * cancels a detail load and is not cancelled by one.
     */
    private AsyncHttpResponseHandler mHttpCheckHandler;
    /**
     * Null until the first successful load hands non-null data to setContentData. finish() only
     * sets a result when it is non-null.
     */
    private OriginalityDetails mDetails;
    private DownloadTask mInstallAppTask;
    private HomeMediaPlayManager mMediaPlay;
    private TimeUtil mTimeUtil;
    /**
     * The three audio widgets are assigned only when the creation is audio. audioIconStrat and
     * audioIconEnt test mAudioIcon for null so that they do nothing for other types.
     */
    private ImageView mAudioIcon;
    private ImageView mAudioIconAnim;
    private TextView mAudioTime;
    private boolean mIsDel; // 当前文件是否已经删除
    private boolean mIsShowTrademark; // 跳转到商标注册页面

    /**
     * Builds the launch intent. The "id" extra is read again by loadData, updateOriSecretState and
     * delOri, so every request targets the creation the screen was opened for.
     */
    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, OriginalityDetailsAct.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_originality_details;
    }

    /**
     * Sets up the header menu, the rows and the player listeners before the first request. The
     * DefaultView retry hook and the media callbacks are then already wired when results arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.originality_details, R.drawable.ic_more, new HeaderRightMenuClick());
        initViews();
        initMediaPlayer();
        loadData();
    }

    /**
     * Configures the placeholder view and the two clickable rows. Both rows check connectivity
     * before leaving the screen, because the target screens talk to the server.
     */
    private void initViews() {
        // default view
        View mContent = findViewById(R.id.original_detail_content);
        // While the default view shows its loading or error state it hides the real content.
        // Tapping it runs loadData again as a retry.
        mDefView.setHidenOtherView(mContent);
        mDefView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData();
            }
        });

        // Opens the rename screen with the current name and id. An OK result under
        // REQUEST_CODE_NAME reloads the record instead of patching it locally.
        nameTVPair.setTitleClick("创意名称", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                    return;
                }
                startActivityForResult(EditTextOriginalityNameAct.newIntent(OriginalityDetailsAct.this, mDetails.getName(), mDetails.getId()),
                        REQUEST_CODE_NAME);
            }
        });

        timeTVPair.setTitle("存证时间");

        // Opens the folder picker for this creation. The Folder it returns under "result" is
        // applied locally in onActivityResult, without a reload.
        folderTVPair.setTitleClick("标签",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!HttpStateUtil.isConnect(getApplicationContext())) {
                            showToast("网络未连接！");
                            return;
                        }
                        startActivityForResult(FoldersAct.newSelectFoldersIntent(OriginalityDetailsAct.this, mDetails.getId()),
                                REQUEST_CODE_FOLDER);
                    }
                });
    }

    /**
     * Maps player lifecycle events onto the audio header. onPrepared starts the elapsed-time
     * counter. Error, completion and stop halt the counter and restore the static icon, while
     * pause only restores the icon.
     */
    private void initMediaPlayer() {
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onCompletion(boolean isStop) {
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onPrepare() {
                audioIconStrat();
            }

            @Override
            public void onPrepared() {
                mTimeUtil.start();
                audioIconStrat();
            }

            @Override
            public void onPause() {
                audioIconEnt();
            }

            @Override
            public void onStop() {
                mTimeUtil.stop();
                audioIconEnt();
            }
        });
        mTimeUtil = TimeUtil.newInstance();
        // Each tick writes the elapsed playback time into mAudioTime, using the same
        // DateUtil.getSoundTime format that audioIconEnt uses for the full duration.
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                String timeStr = DateUtil.getSoundTime(time);
                mAudioTime.setText(timeStr);
            }
        });
    }

    /**
     * On null data it only shows a toast and keeps the previous mDetails. Otherwise it stores the
     * record, picks a header view by type and fills the three rows.
     */
    private void setContentData(final OriginalityDetails details) {
        if (details == null) {
            showToast("数据为空");
            return;
        }
        mDetails = details;

        View view;
        switch (details.getType()) {
            case Constants.TYPE_PIC://图片
                view = OriginalityDetailsHeaderViews.getPicView(this, details.getLocation());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(PicShowActivity.newIntent(OriginalityDetailsAct.this, details.getMd5(), details.getLocation(), false));
                    }
                });
                break;
            // Audio header: the label starts at the total duration, taken from the seconds string
            // through Util.String2Long, and the widgets are kept so the player callbacks can
            // animate them.
            case Constants.TYPE_AUDIO://音频
                view = OriginalityDetailsHeaderViews.getAudioView(this, details.getLocation());
                mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
                mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
                mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
                mAudioTime.setText(DateUtil.getTime(Util.String2Long(details.getSeconds())));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click toggles playback. While playing it stops. Otherwise it prefers a
                        // local copy looked up by md5 when that file exists, and falls back to the
                        // remote location. If neither a local file nor a location is available,
                        // nothing starts.
                        if (mMediaPlay.isPlaying()) mMediaPlay.stopPlay();
                        else {
                            String local = Util.getLocalUrl(details.getMd5());
                            if (!TextUtils.isEmpty(local)) {
                                File localFile = new File(local);
                                if (localFile.exists()) {
                                    mMediaPlay.startPlay(local);
                                } else {
                                    if (!TextUtils.isEmpty(details.getLocation())) {
                                        String url = details.getLocation();
                                        // Drops the query string before streaming, so "a.mp3?x=1"
                                        // becomes "a.mp3". A location without "?" is used
                                        // unchanged.
                                        if (url.contains("?")) url = url.substring(0, url.indexOf("?"));
                                        mMediaPlay.startPlay(url);
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(details.getLocation())) {
                                    String url = details.getLocation();
                                    if (url.contains("?")) url = url.substring(0, url.indexOf("?"));
                                    mMediaPlay.startPlay(url);
                                }
                            }
                        }
                    }
                });
                break;
            // The video header shows only the thumbnail. Playback happens in VideoPlayerAct, which
            // gets both the md5 and the location.
            case Constants.TYPE_VIDEO://视频
                view = OriginalityDetailsHeaderViews.getVideoView(this, details.getThumbnail());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(VideoPlayerAct.getIntent(OriginalityDetailsAct.this, details.getMd5(), details.getLocation()));
                    }
                });
                break;
            // The text type shows the remark as its content and has no click action.
            case Constants.TYPE_TXT://文本
                view = OriginalityDetailsHeaderViews.getTXTView(this, details.getRemark());
                break;
            // Any type not matched above is shown as a generic file view built from the location.
            default:
                view = OriginalityDetailsHeaderViews.getFileView(this, details.getLocation());
                break;
        }
        // Clears any earlier header first, so a reload after renaming replaces the view instead of
        // stacking a second one.
        mDataContent.removeAllViews();
        mDataContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        nameTVPair.setValue(details.getName());
        timeTVPair.setValue(details.getCtime());
        folderTVPair.setValue(details.getFoldername());
    }

    /**
     * Swaps the static icon for the animated one and resets the label to zero. The animation is
     * started only if it is not already running, so repeated prepare events do not restart it.
     */
    private void audioIconStrat() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.VISIBLE);
            mAudioIcon.setVisibility(View.INVISIBLE);
            AnimationDrawable anim = (AnimationDrawable) mAudioIconAnim.getBackground();
            if (!anim.isRunning()) anim.start();
            mAudioTime.setText("00:00:00");
        }
    }

    /**
     * Reverses audioIconStrat and shows the creation's full length again from
     * mDetails.getSeconds(). It is only reached after an audio header has been built, so mDetails
     * is set by then.
     */
    private void audioIconEnt() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mDetails.getSeconds())));
        }
    }

    /**
     * Stops audio whenever the screen leaves the foreground, so playback does not continue behind
     * other activities.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMediaPlay.stopPlay();
    }

    /**
     * 底部点击动作
     */
    @OnClick({R.id.ly_status, R.id.ly_trademark_register, R.id.ly_apply_patent, R.id.ly_copyright_register})
    public void action(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return;
        }
        switch (v.getId()) {
            case R.id.ly_status:
                // Preselects item 0 when secretstate is "1" and item 1 otherwise. Picking the
                // already-selected item only closes the dialog. Otherwise item 0 sends "1" and
                // item 1 sends "2" to updateOriSecretState.
                if (flag) {    //标记符防止一次弹出多次
                    final int state;
                    if ("1".equals(mDetails.getSecretstate())) state = 0;
                    else state = 1;
                    AlertDialogUtil.showSingleChoiceItems(this, "修改状态",
                            R.array.secretstate_dialog_items, state,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String newState = null;
                                    if (state == which) {
                                        dialog.dismiss();
                                        return;
                                    }
                                    switch (which) {
                                        case 0:
                                            newState = "1";
                                            flag = false;
                                            break;
                                        case 1:
                                            newState = "2";
                                            break;
                                        default:
                                            return;
                                    }
                                    updateOriSecretState(newState);
                                    dialog.dismiss();
                                }
                            });
                }
                break;
            case R.id.ly_copyright_register:
                startActivityForResult(CopyrightRegisterAct.newIntent(this, mDetails.getId(),
                        mDetails.getName()), REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
                break;
            case R.id.ly_apply_patent:
                startActivityForResult(PatentAct.newIntent(this, mDetails.getId(),
                        mDetails.getName(), mDetails.getRemark(), mDetails.getType(),
                        mDetails.getLocation(), mDetails.getThumbnail(), mDetails.getMd5(),
                        mDetails.getSeconds()), REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
                break;
            case R.id.ly_trademark_register:
                // Video creations are refused here with a toast before the trademark flow is
                // launched.
                if (mDetails.getType() == Constants.TYPE_VIDEO) {
                    showToast("视频文件无法注册商标");
                    return;
                }
                startActivityForResult(TrademarkRegistration1Act.newIntent(this, mDetails.getId(),
                                mDetails.getName(), mDetails.getRemark(), mDetails.getType(),
                                mDetails.getLocation(), mDetails.getThumbnail(), mDetails.getMd5(),
                                mDetails.getSeconds()),
                        REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
                break;
            // Opens the testify screen only once checkRealInfo has confirmed authentication. The
            // callback then rechecks Constants.isAuthenticated() against the freshly saved user.
            case R.id.ly_to_certificate:
                checkRealInfo(new CallBack() {
                    @Override
                    public void action() {
                        if (!Constants.isAuthenticated()) {
                            showToast("实名审核中，请等待！");
                        } else {
                            startActivityForResult(ToTestifyAct.newIntent(OriginalityDetailsAct.this,
                                    mDetails.getName(), mDetails.getId()), REQEUST_CODE_LOGIN_SHOW_TRADEMARK);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 检查实名认证
     */
    private void checkRealInfo(final CallBack callBack) {
        APIClient.realInfoSearch(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier status check, so only the latest one can show results or run
                // the callback.
                HttpHanderUtil.cancel(mHttpCheckHandler);
                mHttpCheckHandler = this;
                showLoadingView("正在检查认证状态");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<RealInfoSearch> response = null;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<RealInfoSearch>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    if (response.getData() != null) {
                        LoginUser user = Constants.getUserInfo();
                        user.updateUser(response.getData());
                        Constants.saveUserInfo(user);
                        if (Constants.isAuthenticated()) {//已经实名认证
                            if (callBack != null) callBack.action();
                        } else if (Constants.isAudit()) {//审核中
                            showToast("实名认证信息审核中，请等待");
                        } else {//未认证,审核失败
                            final String s;
                            if (Constants.isAuthenticatedError()) s = "实名审核未通过，请重新提交审核";
                            else s = "实名认证";
                            AlertDialogUtil.showAlert(OriginalityDetailsAct.this, s, "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(AuthenticationAct.newIntent(OriginalityDetailsAct.this));
                                }
                            });
                        }
                    } else showToast("数据返回为空");
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // A not-logged-in status sends the user to the login screen for a result
                    // instead of showing an error.
                    startActivityForResult(LoginAct.newIntent(OriginalityDetailsAct.this), REQEUST_CODE_LOGIN);
                } else showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                mHttpCheckHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * When details were loaded, the caller receives the deletion flag, the current name, the
     * trademark flag and a secrecy label, where "1" maps to the public label and any other value
     * to the secret one. If nothing was loaded, no result is set here.
     */
    @Override
    public void finish() {
        if (mDetails != null) {
            Intent intent = new Intent();
            intent.putExtra("del", mIsDel);
            intent.putExtra("name", mDetails.getName());
            intent.putExtra("secretstate", "1".equals(mDetails.getSecretstate()) ? "公开" : "保密");
            intent.putExtra("isShowTrademark", mIsShowTrademark);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Only RESULT_OK results are acted on. Note that finish() replaces the plain
     * setResult(RESULT_OK) calls below with its own intent whenever mDetails is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After a successful payment, the testify list opens and this screen closes.
                case REQEUST_CODE_PAY_RESULT:
                    startActivity(ToTestifyListAct.newIntent(this));
                    finish();
                    break;
                case REQUEST_CODE_NAME://修改原创名称
                    setResult(RESULT_OK);
                    loadData();
                    break;
                case REQUEST_CODE_FOLDER://重新选择所属文件夹
                    // Applies the picked folder to both the row and mDetails. The record is not
                    // fetched again, so the local copy must match what the picker saved.
                    Folder folder = (Folder) data.getSerializableExtra("result");
                    folderTVPair.setValue(folder.getFoldername());
                    mDetails.setFolderid(folder.getFolderid());
                    mDetails.setFoldername(folder.getFoldername());
                    setResult(RESULT_OK);
                    break;
                case REQEUST_CODE_LOGIN_SHOW_TRADEMARK://展示维权信息
                    mIsShowTrademark = true;
                    finish();
                    break;
                case REQEUST_CODE_PAY:
                    // Forwards the trade flag and order number from the returning screen to
                    // PayAct, whose OK result comes back as REQEUST_CODE_PAY_RESULT.
                    String trade_flag = data.getStringExtra("trade_flag");
                    String orderno = data.getStringExtra("orderno");
                    startActivityForResult(PayAct.newIntent(this, trade_flag, orderno), REQEUST_CODE_PAY_RESULT);
                    break;
            }
        }
    }

    /**
     * 获取邮箱激活状态
     */
    private static boolean activateResult = false;
    private boolean flag = true;//标记符

    /**
     * Runs in two parts. First it resolves the email activation state, from the cached user when
     * that field is non-empty and otherwise from the server, but only when online. Then it fetches
     * the creation. When the cached value is empty and there is no network, it returns before the
     * fetch starts.
     */
    private void loadData() {
        String activateString = Constants.getUserInfo().getEmailActivat();
        if (!TextUtils.isEmpty(activateString)) {
            activateResult = "1".equals(activateString);
        } else {
            if (!HttpStateUtil.isConnect(getApplicationContext())) {
                showToast("网络未连接！");
                return;
            }
            String userId = Constants.getUserInfo().getId();
            RequestParams params = new RequestParams();
            params.put("userId", userId);
            APIClient.getActivateState(params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    LogUtils.d(content);
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            // Reads "ActivatResult" from the reply: "0" means not activated, "1"
                            // means activated, and any other value shows a server-failure toast. A
                            // JSON error is only printed.
                            String activatResultValue = new JSONObject(content).getString("ActivatResult");
                            if ("0".equals(activatResultValue)) activateResult = false;
                            else if ("1".equals(activatResultValue)) activateResult = true;
                            else showToast(R.string.load_server_failure);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else showToast(R.string.load_server_failure);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The default view switches to its error state only when no details are shown
                    // yet, so a failed activation query does not hide content that is already
                    // loaded.
                    if (mDetails == null) mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.load_server_failure);
                }
            });
        }

        // Fetches the creation itself. When offline it only shows a toast and leaves the default
        // view in whatever state it already had.
        String id = getIntent().getStringExtra("id");
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            APIClient.getCreation(id, new AsyncHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    // Cancels any pending load, update or delete, then shows the loading state
                    // until a result arrives.
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                    mDefView.setStatus(DefaultView.Status.loading);
                }

                @Override
                public void onFinish() {
                    mHttpHandler = null;
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    BaseResponse<OriginalityDetails> response = null;
                    try {
                        response = new Gson().fromJson(content, new TypeToken<BaseResponse<OriginalityDetails>>() {
                        }.getType());
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        mDefView.setStatus(DefaultView.Status.error);
                        showToast(R.string.data_format_error);
                        return;
                    }
                    // On success the record is rendered and the data state shown. A not-logged-in
                    // status opens login without expecting a result, and other statuses show the
                    // server's message with the error state.
                    if (response.isSuccess()) {
                        setContentData(response.getData());
                        mDefView.setStatus(DefaultView.Status.showData);
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        mDefView.setStatus(DefaultView.Status.error);
                        startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
                    } else {
                        mDefView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtils.d(content);
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.load_server_failure);
                }
            });
        }
    }

    /**
     * 修改原创保密状态
     */
    private void updateOriSecretState(final String secretstate) {
        String id = getIntent().getStringExtra("id");

        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return;
        }

        APIClient.updateCreation(id, null, secretstate, null, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Uses the same handler slot as loadData and delOri, so starting an update cancels
                // a pending load or delete.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                StringResponse response = null;
                try {
                    response = new Gson().fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    mDetails.setSecretstate(secretstate);
                    if ("1".equals(secretstate)) {
                    }
                    showToast("修改成功");
                } else if (StatusMsg.isNoLogin(response.getStatus()))
                    startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
                else showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * 删除原创
     */
    private void showDelOriDialog() {
        AlertDialogUtil.showAlert(this, "是否删除?", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                    return;
                }
                delOri();
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes the creation on the server. On success it marks mIsDel and closes the screen, so
     * finish() hands del=true to the caller. On a failure status or a failed request, the default
     * view switches to its error state.
     */
    private void delOri() {
        String id = getIntent().getStringExtra("id");

        APIClient.deleteCreation(id, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                StringResponse response = null;
                try {
                    response = new Gson().fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    showToast(R.string.del_success);
                    mIsDel = true;
                    setResult(RESULT_OK);
                    finish();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
                } else {
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefView.setStatus(DefaultView.Status.error);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * 下载原创中的文件
     */
    private void downloadOriFiles() {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return;
        }
        if (mDetails != null) {
            try {
                String url = mDetails.getLocation();
                if (TextUtils.isEmpty(url)) {
                    showToast("此创意的下载链接无效");
                } else {
                    String fileName = Constants.Directorys.DOWNLOAD + mDetails.getName();
                    String type = Util.getOSSType(url);
                    if (type != null) fileName += ("." + type);
                    // Refuses a name that resolves outside the download directory, such as one
                    // containing "../". It also refuses to download again when a file with the
                    // same name already exists.
                    if (!isInsideDir(Constants.Directorys.DOWNLOAD, fileName)) {
                        showToast("下载失败！");
                    } else if (new File(fileName).exists()) {
                        showToast("此创意已经下载过了！");
                    } else {
                        // The task is kept in a field so that a failure callback or onDestroy can
                        // cancel it and clear the reference.
                        mInstallAppTask = new DownloadTask(this, "文件下载", mDetails.getLocation(), fileName);
                        mInstallAppTask.setOnLoadListener(new DownloadTask.OnLoadListener() {
                            @Override
                            public void onFail() {
                                if (mInstallAppTask != null) {
                                    mInstallAppTask.cancel(true);
                                    mInstallAppTask = null;
                                }
                                showToast("下载失败！");
                            }

                            @Override
                            public void onSecuses(String path) {
                                AlertDialogUtil.showAlert(OriginalityDetailsAct.this, "下载", "文件已下载至:" + path);
                            }
                        });
                        mInstallAppTask.execute();
                    }
                }
            } catch (Exception e) {
                showToast("下载失败！");
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. A separator is added
     * to the base so that "/sd/dl" does not accept "/sd/dl2/x". Example: dir "/sd/dl" and path
     * "/sd/dl/../x" resolve to "/sd/x", which gives false. The directory itself also gives false,
     * because "/sd/dl" lacks the trailing separator.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * Releases the work this screen started: pending requests, the playback timer and any running
     * download. Playback itself is already stopped in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler);
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        if (mInstallAppTask != null) {
            mInstallAppTask.cancel(true);
            mInstallAppTask = null;
        }
    }

    /**
     * Header menu with three entries. Index 0 downloads and index 1 asks to delete. Index 2,
     * cancel, reaches the default branch and does nothing.
     */
    private class HeaderRightMenuClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ActionSheet sheet = ActionSheet.getInstance(OriginalityDetailsAct.this);
            sheet.setItems(new String[]{
                    getString(R.string.down), getString(R.string.del),
                    getString(R.string.cancel)});
            sheet.setListener(new ActionSheet.IListener() {
                @Override
                public void onItemClicked(int whichButton, String text) {
                    switch (whichButton) {
                        case 0:
                            downloadOriFiles();
                            break;
                        case 1:
                            showDelOriDialog();
                            break;
                        default:
                            break;
                    }
                }
            });
            sheet.show();
        }
    }
}
