/*
 * Shows one originality item fetched from the server by id, renders it according to its type, and
 * offers actions to rename, tag, publish, open, delete and start service requests. findViews reads
 * the id from the launching Intent and wires every view and listener; showContent then calls
 * loadData, whose parsed response goes to setContentData, which stores mDetail and fills the
 * display view. Changes go through updateOriginality or delOri. All three request methods share
 * mHttpHandler: each cancels the tracked request before it starts and clears the field when it
 * finishes. Child screens report back through onActivityResult, which reloads, closes this screen,
 * or passes a flag up to the caller.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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
import com.pelrenia.originalitytreasure.model.OriginalityDetail;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightRegisterAct;
import com.pelrenia.originalitytreasure.ui.service.PatentApplicationAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegisterAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DownloadUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.OriginalityDisplayView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.SpUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>类描述：</b>原创详情界面<br/>
 */
public class OriginalityDetailsAct extends BaseActivity implements View.OnClickListener {

    /**
     * <b>描述：</b>启动此页面的时候传递的参数常量<br/>
     */
    private static final String EXTRA_ORIGINALITY_ID = "oriId";
    /**
     * Request code for the label list screen, opened from the tag menu item and from a tag click;
     * an OK result means the tags changed on the server, so onActivityResult reloads and marks
     * this screen's own result OK.
     */
    private static final int REQUEST_CODE_REFRESH = 0;
    /**
     * Request code for the patent application screen; an OK result from it closes this screen as
     * well.
     */
    private static final int REQUEST_CODE_RESULT = 1;
    /**
     * Passed as the request code when starting the publish screen; an OK result finishes this
     * screen with the "isFromPublishOri" extra set.
     */
    private static final int RESULT_CODE_PUBLISH_ORI = 2;

    /**
     * Rows for the four service flows; their clicks go to onClick, which reads the name and id
     * from mDetail.
     */
    private LinearLayout mCertificateLayout;
    private LinearLayout mCopyRightLayout;
    private LinearLayout mPatentLayout;
    private LinearLayout mTrademarkLayout;

    /**
     * Switches between the loading, error and data states during loadData; a tap on it retries the
     * load.
     */
    private DefaultView mDefaultView;
    private ScrollView mScrollView;
    private HeaderView mHeaderView;
    private OriginalityDisplayView displayView;


    /**
     * Detail from the last successful load, null until then; menus, dialogs and service rows read
     * the name, id, type and folder id from it.
     */
    private OriginalityDetail mDetail;

    /**
     * Id taken from the launching Intent; every request sends this value rather than mDetail's id,
     * so it stays the same across reloads.
     */
    private String originalityId;
    /**
     * Handler of the request in flight, shared by loadData, updateOriginality and delOri; each new
     * request cancels the tracked one in onPreExecute and sets the field to null in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Audio player for audio items; displayView's audio icon is switched by hand to match whether
     * it plays.
     */
    private HomeMediaPlayManager mMediaPlay;

    /**
     * Callers should build the launch Intent here so that findViews finds the id under
     * EXTRA_ORIGINALITY_ID.
     */
    public static Intent newIntent(Context context, String oriId) {
        Intent intent = new Intent(context, OriginalityDetailsAct.class);
        intent.putExtra(EXTRA_ORIGINALITY_ID, oriId);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_originality_details;
    }

    /**
     * Left empty; the id and all listeners are set up in findViews instead.
     */
    @Override
    public void initData() {
    }

    @Override
    public void findViews() {
        mCertificateLayout = (LinearLayout) findViewById(R.id.ly_to_certificate);
        mCopyRightLayout = (LinearLayout) findViewById(R.id.ly_copyright);
        mPatentLayout = (LinearLayout) findViewById(R.id.ly_patent_apply);
        mTrademarkLayout = (LinearLayout) findViewById(R.id.ly_trademark_register);

        mScrollView = (ScrollView) findViewById(R.id.sv_ori_detail);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.header_title_originality_detail);
        mHeaderView.setLeftListener(this);
        // Both header taps end up in onClick: the left one under widget_header_left_ll, which
        // closes the screen, and the right icon under widget_header_right_iv, which opens the item
        // menu.
        mHeaderView.setRightIV(R.mipmap.iv_ori_detail_header_right, this);

        displayView = (OriginalityDisplayView) findViewById(R.id.frag_discoveries_item_display);

        mDefaultView.setHidenOtherView(mScrollView);
        // Read before the first loadData; if the Intent lacks the extra this is null and that null
        // is what the requests send.
        originalityId = getIntent().getStringExtra(EXTRA_ORIGINALITY_ID);

        // Retry path: a tap on the default view, for example after an error, runs the whole load
        // again.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData();
            }
        });
        // Created once per screen; stopMediaPlay stops it from onClick and onDestroy.
        mMediaPlay = new HomeMediaPlayManager();

        mCertificateLayout.setOnClickListener(this);
        mCopyRightLayout.setOnClickListener(this);
        mPatentLayout.setOnClickListener(this);
        mTrademarkLayout.setOnClickListener(this);

        // A tap on the title opens the same rename dialog as the header menu, but only once a
        // detail has loaded.
        displayView.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDetail != null) {
                    AlertDialogUtil.showCustomInputDialogWithLimit(OriginalityDetailsAct.this, R.string.rename, R.string.warn_rename, mDetail.getName(), 60, new AlertDialogUtil.AlertListener() {
                        @Override
                        public void onSuccess(String content) {
                            // Empty input is refused with a hint and no request; otherwise only
                            // the name is sent, since secretstate is null.
                            if (TextUtils.isEmpty(content)) {
                                showToast(R.string.hint_rename);
                                return;
                            }
                            updateOriginality(content, null);
                        }
                    });
                }
            }
        });

        // Only onError and onCompletion act: both set the audio icon back to its idle image, so
        // the icon never stays on "playing" after the sound ends or fails.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                displayView.setAudioImage(R.mipmap.icon_original_display_audio);
            }

            @Override
            public void onCompletion(boolean isManual) {
                displayView.setAudioImage(R.mipmap.icon_original_display_audio);
            }
        });
    }

    @Override
    public void showContent() {
        loadData();
    }

    /**
     * Any result other than RESULT_OK is ignored, so a child screen the user backs out of changes
     * nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_REFRESH:
                // Marks the result before reloading, so the caller learns of the change even if
                // the user leaves before the reload ends.
                setResult(RESULT_OK);
                loadData();
                break;
            case REQUEST_CODE_RESULT:
                finish();
                break;
            case RESULT_CODE_PUBLISH_ORI:
                Intent data1 = new Intent();
                // The extra lets the caller tell a publish apart from the other changes that also
                // return RESULT_OK.
                data1.putExtra("isFromPublishOri", true);
                setResult(RESULT_OK, data1);
                finish();
                break;
        }
    }

    /**
     * Stops playback only when it is running and then resets the icon; when displayView is null,
     * both the stop and the icon reset are skipped.
     */
    private void stopMediaPlay() {
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            if (displayView != null) {
                mMediaPlay.stopPlay();
                displayView.setAudioImage(R.mipmap.icon_original_display_audio);
            }
        }
    }

    /**
     * Every click first stops audio, so opening a menu or another screen never leaves the sound
     * playing in the background.
     */
    @Override
    public void onClick(View v) {
        stopMediaPlay();
        switch (v.getId()) {
            case R.id.ly_to_certificate:
                //申请证书
                startActivity(ToTestifyAct.newIntent(this, mDetail.getName(), mDetail.getId()));
                break;
            case R.id.ly_copyright:
                //版权登记
                startActivity(CopyrightRegisterAct.newIntent(this, mDetail.getId(), mDetail.getName()));
                break;
            case R.id.ly_patent_apply:
                //专利申请
                startActivityForResult(PatentApplicationAct.newIntent(this, mDetail.getId(), mDetail.getName()), REQUEST_CODE_RESULT);
                break;
            case R.id.ly_trademark_register:
                //商标注册
                if (Constants.TYPE_VIDEO == mDetail.getType()) {
                    showToast(R.string.trademark_select_video);
                    break;
                }
                startActivity(TrademarkRegisterAct.newIntent(this, mDetail.getId(), mDetail.getName()));
                break;
            // This view is not wired in findViews; setContentData and updateOriginality pass this
            // activity to setOpenedTV only when the item is secret, and pass null for an open
            // item.
            case R.id.ly_open_or_private:
                final ActionSheet firstMenu = ActionSheet.getInstance(this);
                // Opening takes two steps: position 1 of this sheet opens a second sheet, and only
                // position 1 there sends the change; every other position does nothing.
                firstMenu.setItems(new int[]{R.string.private_continue, R.string.want_to_open, R.string.cancel},
                        1, R.color.pop_items_menu_text_red, -1
                        , 0);
                firstMenu.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int position, int item) {
                        switch (position) {
                            case 1:
                                final ActionSheet secondMenu = ActionSheet.getInstance(OriginalityDetailsAct.this);
                                secondMenu.setItems(new int[]{R.string.open_tip, R.string.confirm_open, R.string.cancel},
                                        1, R.color.pop_items_menu_text_red, 0, 11);
                                secondMenu.setListener(new ActionSheet.IListener() {
                                    @Override
                                    public void onItemClicked(int position, int item) {
                                        switch (position) {
                                            case 1:
                                                // Sends only the visibility, with a null name, so
                                                // updateOriginality updates the state label locally
                                                // instead of reloading.
                                                updateOriginality(null, "1");
                                                break;
                                        }
                                    }
                                });
                                secondMenu.show();
                                break;
                        }
                    }
                });
                firstMenu.show();
                break;
            case R.id.widget_header_left_ll:
                finish();
                break;
            case R.id.widget_header_right_iv:
                // The menu depends on the type. Document items get no publish entry, so their
                // positions shift by one: a document maps 0 rename, 1 tag, 2 delete, while other
                // types map 0 publish, 1 rename, 2 tag, 3 delete.
                if (mDetail != null) {
                    if (mDetail.getType() == Constants.TYPE_DOCUMENT) {
                        final ActionSheet actionSheetRight = ActionSheet.getInstance(this);
                        actionSheetRight.setItems(new int[]{R.string.rename, R.string.set_tag, R.string.delete, R.string.cancel},
                                2, R.color.pop_items_menu_text_red, -1
                                , 0);
                        actionSheetRight.setListener(new ActionSheet.IListener() {
                            @Override
                            public void onItemClicked(int position, int item) {
                                switch (position) {
                                    case 0:
                                        AlertDialogUtil.showCustomInputDialogWithLimit(OriginalityDetailsAct.this, R.string.rename, R.string.warn_rename, mDetail.getName(), 60, new AlertDialogUtil.AlertListener() {
                                            @Override
                                            public void onSuccess(String content) {
                                                if (TextUtils.isEmpty(content)) {
                                                    showToast(R.string.hint_rename);
                                                    return;
                                                }
                                                updateOriginality(content, null);
                                            }
                                        });
                                        break;
                                    case 1:
                                        // Uses REQUEST_CODE_REFRESH so that an OK result from the
                                        // label screen reloads the detail and the tags shown.
                                        startActivityForResult(LabelListAct.newIntent(OriginalityDetailsAct.this, mDetail.getId(), mDetail.getFolderid(), 1, true), REQUEST_CODE_REFRESH);
                                        break;
                                    case 2:
                                        final ActionSheet actionSheet = ActionSheet.getInstance(OriginalityDetailsAct.this);
                                        // Delete needs confirmation: only position 1 of this sheet
                                        // goes on to delete.
                                        actionSheet.setItems(new int[]{R.string.delete_tip, R.string.confirm, R.string.cancel},
                                                1, R.color.pop_items_menu_text_red, 0, 11);
                                        actionSheet.setListener(new ActionSheet.IListener() {
                                            @Override
                                            public void onItemClicked(int position, int item) {
                                                switch (position) {
                                                    case 1:
                                                        // When the per-user stored flag "hasHint" is true,
                                                        // deletion starts at once; otherwise the custom
                                                        // dialog must succeed first.
                                                        if (SpUtil.getFromLocal(OriginalityDetailsAct.this, Constants.getUserInfo().getId(), "hasHint", false)) {
                                                            delOri();
                                                            return;
                                                        }
                                                        AlertDialogUtil.showCustomDialog(OriginalityDetailsAct.this, new AlertDialogUtil.AlertListenerDelete() {
                                                            @Override
                                                            public void onSuccess() {
                                                                delOri();
                                                            }
                                                        });
                                                        break;
                                                }
                                            }
                                        });
                                        actionSheet.show();
                                        break;
                                }
                            }
                        });
                        actionSheetRight.show();
                        // Returns so the non-document menu below is not built as well.
                        return;
                    }
                    final ActionSheet actionSheetRight = ActionSheet.getInstance(this);
                    actionSheetRight.setItems(new int[]{R.string.header_view_publish_originality, R.string.rename, R.string.set_tag, R.string.delete, R.string.cancel},
                            3, R.color.pop_items_menu_text_red, -1
                            , 0);
                    actionSheetRight.setListener(new ActionSheet.IListener() {
                        @Override
                        public void onItemClicked(int position, int item) {
                            switch (position) {
                                case 0:
                                    // Wraps the current detail in a one-item list for the publish
                                    // screen. The int type becomes its decimal string through the
                                    // + "" concatenation, and the location is taken from
                                    // getLocation.
                                    List<OriginalityListItem> itemList = new ArrayList<OriginalityListItem>();
                                    OriginalityListItem oriLisItem = new OriginalityListItem();
                                    oriLisItem.setName(mDetail.getName());
                                    oriLisItem.setType(mDetail.getType() + "");
                                    oriLisItem.setId(mDetail.getId());
                                    oriLisItem.setMd5(mDetail.getMd5());
                                    oriLisItem.setLocationAll(mDetail.getLocation());
                                    oriLisItem.setRemark(mDetail.getRemark());
                                    itemList.add(oriLisItem);
                                    // The publish screen returns under RESULT_CODE_PUBLISH_ORI, so
                                    // a successful publish finishes this screen with the publish
                                    // flag.
                                    startActivityForResult(PublishOriginalityNextAct.newIntent(OriginalityDetailsAct.this, itemList), RESULT_CODE_PUBLISH_ORI);
                                    break;
                                case 1:
                                    AlertDialogUtil.showCustomInputDialogWithLimit(OriginalityDetailsAct.this, R.string.rename, R.string.warn_rename, mDetail.getName(), 60, new AlertDialogUtil.AlertListener() {
                                        @Override
                                        public void onSuccess(String content) {
                                            if (TextUtils.isEmpty(content)) {
                                                showToast(R.string.hint_rename);
                                                return;
                                            }
                                            updateOriginality(content, null);
                                        }
                                    });
                                    break;
                                case 2:
                                    // Same label flow as the document menu, at the shifted
                                    // position 2.
                                    startActivityForResult(LabelListAct.newIntent(OriginalityDetailsAct.this, mDetail.getId(), mDetail.getFolderid(), 1, true), REQUEST_CODE_REFRESH);
                                    break;
                                case 3:
                                    final ActionSheet actionSheet = ActionSheet.getInstance(OriginalityDetailsAct.this);
                                    actionSheet.setItems(new int[]{R.string.delete_tip, R.string.confirm, R.string.cancel},
                                            1, R.color.pop_items_menu_text_red, 0, 11);
                                    actionSheet.setListener(new ActionSheet.IListener() {
                                        @Override
                                        public void onItemClicked(int position, int item) {
                                            switch (position) {
                                                case 1:
                                                    // Same stored-flag check as in the document menu:
                                                    // when the flag is set, the extra dialog is skipped.
                                                    if (SpUtil.getFromLocal(OriginalityDetailsAct.this, Constants.getUserInfo().getId(), "hasHint", false)) {
                                                        delOri();
                                                        return;
                                                    }
                                                    AlertDialogUtil.showCustomDialog(OriginalityDetailsAct.this, new AlertDialogUtil.AlertListenerDelete() {
                                                        @Override
                                                        public void onSuccess() {
                                                            delOri();
                                                        }
                                                    });
                                                    break;
                                            }
                                        }
                                    });
                                    actionSheet.show();
                                    break;
                            }
                        }
                    });
                    actionSheetRight.show();
                }
                break;
        }
    }

    /**
     * Fetches the detail for originalityId. Parse or check errors, a not-logged-in status, any
     * other failed status and a transport failure all leave the default view in its error state,
     * which can be tapped to retry.
     */
    private void loadData() {
        APIClient.getOriDetail(originalityId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any request still tracked, including an update or a delete, then claims
                // the slot for this load.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                BaseResponse<OriginalityDetail> resp;
                try {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic argument, so Gson builds data as an
                    // OriginalityDetail; with plain BaseResponse.class, data would come back as a
                    // generic map.
                    Type type = new TypeToken<BaseResponse<OriginalityDetail>>() {
                    }.getType();
                    resp = gson.fromJson(response, type);
                    ResponseUtil.checkResponse(resp);
                } catch (Exception e) {
                    // A malformed body, or a response that ResponseUtil.checkResponse rejects,
                    // ends up here as a format error, not as a server status message.
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (resp.isSuccess()) {
                    // The content is filled before the state switches to showData, so the data is
                    // already in place when it appears.
                    setContentData(resp.getData());
                    mDefaultView.setStatus(DefaultView.Status.showData);
                } else {
                    if (StatusMsg.isNoLogin(resp.getStatus())) {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        // A not-logged-in status shows the error state underneath and opens the
                        // login screen.
                        startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(resp.getStatus(), resp.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(responseString);
            }
        });
    }

    /**
     * Stores the detail first, so that menus and listeners read the fresh one. The type switch
     * sets up the type-specific part; a type outside the five cases gets none, yet the title,
     * date, state and tags below are still set.
     */
    private void setContentData(final OriginalityDetail detail) {
        mDetail = detail;
        switch (detail.getType()) {
            case Constants.TYPE_DOCUMENT:
                final String fileUrl = detail.getLocationAll();
                String suffix = "";
                // Suffix is the text after the last dot: "files/report.pdf" has its last dot at
                // index 12, so the suffix is "pdf". When there is no dot (index -1) or the dot is
                // first (index 0), the suffix stays empty.
                int lastPointIndex = fileUrl.lastIndexOf(".");
                if (lastPointIndex > 0) {
                    suffix = fileUrl.substring(lastPointIndex + 1);
                }
                displayView.setOriginalType(Constants.TYPE_DOCUMENT, true, suffix);
                displayView.setDocLayoutListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Documents are opened from getLocationAll together with the md5, while
                        // pictures, audio and video use getLocation.
                        DownloadUtils.downloadOrOpenFile(OriginalityDetailsAct.this, fileUrl, detail.getMd5());
                    }
                });
                break;
            case Constants.TYPE_PIC:
                displayView.setOriginalType(Constants.TYPE_PIC, true);
                displayView.setImageOri(detail.getLocation(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(PictureShowAct.newIntent(OriginalityDetailsAct.this, detail.getMd5(), detail.getLocation(), false));
                    }
                });
                break;
            case Constants.TYPE_AUDIO:
                displayView.setOriginalType(Constants.TYPE_AUDIO, true);
                displayView.setAudioOri(detail.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle: a tap while playing stops the audio. Otherwise a local file
                        // found through the md5 is preferred when its path is non-empty and the
                        // file exists; if not, the remote location is played. When neither is
                        // available nothing plays and the icon stays idle.
                        if (mMediaPlay.isPlaying()) {
                            mMediaPlay.stopPlay();
                            displayView.setAudioImage(R.mipmap.icon_original_display_audio);
                        } else {
                            String localUrl = Util.getLocalUrl(detail.getMd5());
                            if (!TextUtils.isEmpty(localUrl)) {
                                File localFile = new File(localUrl);
                                if (localFile.exists()) {
                                    mMediaPlay.startPlay(localUrl);
                                    displayView.setAudioImage(R.mipmap.icon_original_display_audio_playing);
                                } else {
                                    if (!TextUtils.isEmpty(detail.getLocation())) {
                                        String url = detail.getLocation();
                                        // Only URLs that contain "?" go through Util.cutUrl before
                                        // playing; other URLs are played as they are.
                                        if (url.contains("?")) {
                                            url = Util.cutUrl(url);
                                        }
                                        mMediaPlay.startPlay(url);
                                        displayView.setAudioImage(R.mipmap.icon_original_display_audio_playing);
                                    }
                                }
                            } else {
                                // No local path for this md5, so the remote location is played,
                                // with the same "?" handling as in the branch above.
                                if (!TextUtils.isEmpty(detail.getLocation())) {
                                    String url = detail.getLocation();
                                    if (url.contains("?")) {
                                        url = Util.cutUrl(url);
                                    }
                                    mMediaPlay.startPlay(url);
                                    displayView.setAudioImage(R.mipmap.icon_original_display_audio_playing);
                                }
                            }
                        }
                    }
                });
                break;
            case Constants.TYPE_VIDEO:
                displayView.setOriginalType(Constants.TYPE_VIDEO, true);
                displayView.setVideoOri(detail.getThumbnail(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(VideoPlayerAct.getIntent(OriginalityDetailsAct.this, detail.getMd5(), detail.getLocation()));
                    }
                });
                break;
            case Constants.TYPE_TXT:
                displayView.setOriginalType(Constants.TYPE_TXT, true);
                displayView.setTextOri(detail.getRemark());
                break;
        }
        // Title, date, state and tags are set for every type, after the type-specific setup.
        displayView.setTitleTV(detail.getName());
        displayView.setDateTV(detail.getCtime());
        // "1" means open; any other value, null included, shows the secret label with this
        // activity as listener, which leads to the ly_open_or_private case. Putting the literal
        // first avoids a null dereference.
        if ("1".equals(detail.getSecretstate())) {
            displayView.setOpenedTV(getString(R.string.originality_state_open), null);
        } else {
            displayView.setOpenedTV(getString(R.string.originality_state_secrecy), this);
        }
        // Folder names arrive comma-separated and are shown with three spaces between them:
        // "work,draft" becomes "work   draft". A null, empty or single name is passed on
        // unchanged.
        if (TextUtils.isEmpty(detail.getFoldername()) || !detail.getFoldername().contains(",")) {
            displayView.setTags(detail.getFoldername());
        } else {
            displayView.setTags(detail.getFoldername().replace(",", "   "));
        }

        // A tag click opens the same label flow as the menu and is ignored while mDetail is null.
        displayView.setTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetail != null) {
                    startActivityForResult(LabelListAct.newIntent(OriginalityDetailsAct.this, mDetail.getId(), mDetail.getFolderid(), 1, true), REQUEST_CODE_REFRESH);
                }
            }
        });
    }

    /**
     * Expects exactly one of the two arguments to be non-null. When the device is offline it shows
     * a toast and sends nothing. On success, a new name triggers a full reload, while a visibility
     * change only updates the state label; both set RESULT_OK so the caller can refresh.
     */
    private void updateOriginality(String name, String secretstate) {
        if (!HttpStateUtil.isConnect(this)) {
            showToast(R.string.tip_net_no_collect);
            return;
        }
        APIClient.updateCreation(originalityId, name, secretstate, null, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                // The loading view is hidden in both onSuccess and onFinish, so it also goes away
                // after a failure.
                hideLoadingView();
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                hideLoadingView();
                BaseResponse resp;
                try {
                    Gson gson = new Gson();
                    resp = gson.fromJson(response, BaseResponse.class);
                    ResponseUtil.checkResponse(resp);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (resp.isSuccess()) {
                    if (!TextUtils.isEmpty(name)) {
                        loadData();
                    }
                    if (!TextUtils.isEmpty(secretstate)) {
                        // This screen only ever sends "1", so the else branch applies only to
                        // other values passed in here.
                        if ("1".equals(secretstate)) {
                            displayView.setOpenedTV(getString(R.string.originality_state_open), null);
                        } else {
                            displayView.setOpenedTV(getString(R.string.originality_state_secrecy), OriginalityDetailsAct.this);
                        }
                    }
                    setResult(RESULT_OK);
                } else if (StatusMsg.isNoLogin(resp.getStatus())) {
                    startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(resp.getStatus(), resp.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                showToast(R.string.tip_data_format_error);
            }
        });
    }

    /**
     * Deletes the item by originalityId; on success it shows a toast, sets RESULT_OK and closes
     * the screen. On a failed status or an error the screen stays open with a toast.
     */
    private void delOri() {
        if (!HttpStateUtil.isConnect(OriginalityDetailsAct.this)) {
            showToast(R.string.tip_net_no_collect);
            return;
        }

        APIClient.deleteCreation(originalityId, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                showLoadingView();
                // The loading view is shown before the previous request is cancelled; onFinish
                // hides it again and clears the tracked handler.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                StringResponse res;
                try {
                    Gson gson = new Gson();
                    // The delete response is parsed as a StringResponse; only isSuccess, status
                    // and msg are read from it.
                    res = gson.fromJson(response, StringResponse.class);
                    ResponseUtil.checkResponse(res);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (res.isSuccess()) {
                    showToast(R.string.del_success);
                    setResult(RESULT_OK);
                    finish();
                } else if (StatusMsg.isNoLogin(res.getStatus())) {
                    // A not-logged-in status opens the login screen and leaves this screen open,
                    // so the delete can be tried again after login.
                    startActivity(LoginAct.newIntent(OriginalityDetailsAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(res.getStatus(), res.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                LogUtils.d(responseString);
                showToast(R.string.tip_data_format_error);
            }
        });
    }

    /**
     * Only calls super; audio is stopped in onClick and onDestroy, not when the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whatever request is still tracked and then stops audio through stopMediaPlay.
        HttpHanderUtil.cancel(mHttpHandler);
        stopMediaPlay();
    }
}
