/*
 * Second step of publishing originalities: it previews the items chosen on the previous screen,
 * collects a description and a publication type, and posts them to the server. The caller passes
 * the chosen items as a serializable list extra. findViews reads them and wires the views and
 * listeners, and showContent builds the preview from the first item's type. The header's publish
 * action opens a sheet whose chosen entry runs checkInput, which validates the inputs, fills the
 * reused PublishOriginality and hands it to publishOri. The request handler is kept in a field so
 * a newer request or onDestroy cancels the pending one, and a successful publish returns RESULT_OK
 * to the caller.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.model.OriginalityType;
import com.pelrenia.originalitytreasure.model.PublishOriginality;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.OriginalityUIUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class PublishOriginalityNextAct extends BaseActivity {

    /**
     * Request code for the type picker; onActivityResult matches it to read the chosen publication
     * type.
     */
    private static final int REQUEST_CODE_ORI_TYPE = 0;

    private HeaderView mHeaderView;
    private RelativeLayout oriTypeLayout;
    private TextView oriTypeView;
    private EditText mDescription;
    private TextView mCanInputNumber;
    private LinearLayout mLayout;
    /**
     * Plays the audio preview; it is stopped in onPause and drives the play icon through its
     * listener.
     */
    private HomeMediaPlayManager mMediaPlay;
    /**
     * Play icon of the audio preview. It is assigned only when showContent builds an audio view,
     * which is also the only place playback starts, so the player callbacks that touch it run
     * after it is set.
     */
    private ImageView audioImage;

    /**
     * Items passed in by newIntent. This is null when the screen was opened with the no-list
     * factory, in which case no preview is shown and no ids are sent.
     */
    private List<OriginalityListItem> selectedItems;
    /**
     * Handler of the request in flight, or null; it lets a new request or onDestroy cancel the
     * running one.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * oriType holds the code returned by the type picker and must be non-empty before publishing.
     * type starts as the first item's type and is reassigned by getSelectedId.
     */
    private String type, oriType; //type:已选择原件类型

    /**
     * Reused across publish attempts; checkInput overwrites all four of its fields before every
     * request.
     */
    private PublishOriginality mPublishOri;

    /**
     * Opens the screen with no items, so selectedItems stays null.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PublishOriginalityNextAct.class);
        return intent;
    }

    /**
     * The cast throws ClassCastException if the list's concrete class is not Serializable.
     */
    public static Intent newIntent(Context context, List<OriginalityListItem> items) {
        Intent intent = new Intent(context, PublishOriginalityNextAct.class);
        intent.putExtra("selectedItems", (Serializable) items);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_publish_originality_next;
    }

    @Override
    protected void findViews() {
        mPublishOri = new PublishOriginality();

        // Unchecked cast of the extra that newIntent wrote under the same key.
        selectedItems = (List<OriginalityListItem>) getIntent().getSerializableExtra("selectedItems");

        initHeader();
        oriTypeLayout = (RelativeLayout) findViewById(R.id.rl_select_ori_type);
        oriTypeView = (TextView) findViewById(R.id.tv_ori_type_publish);
        mDescription = (EditText) findViewById(R.id.et_description_publish);
        mCanInputNumber = (TextView) findViewById(R.id.tv_number_can_input);
        mLayout = (LinearLayout) findViewById(R.id.ly_container_published_ori);
        mMediaPlay = new HomeMediaPlayManager();

        setView();
    }

    private void setView() {
        mDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter appears only once 130 or more characters are typed, and it shows
                // what is left of the 140 limit: 135 characters shows 5, and 150 shows -10. It
                // counts untrimmed text, while checkInput checks the trimmed length.
                if (editable.length() > 129) {
                    mCanInputNumber.setVisibility(View.VISIBLE);
                    mCanInputNumber.setText(140 - editable.length() + "");
                } else {
                    mCanInputNumber.setVisibility(View.GONE);
                }
            }
        });

        oriTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked type comes back through onActivityResult with REQUEST_CODE_ORI_TYPE.
                startActivityForResult(SeclectPublishOriTypeAct.newIntent(PublishOriginalityNextAct.this), REQUEST_CODE_ORI_TYPE);
            }
        });

        // A present list must hold at least one item, since get(0) throws on an empty one.
        if (selectedItems != null) {
            type = selectedItems.get(0).getType();
        }

        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            // Playback failed, so the icon goes back to idle before the toast.
            @Override
            public void onError() {
                audioImage.setImageResource(R.mipmap.icon_document_audio);
                showToast(R.string.tensity_failure_play_audio);
            }

            @Override
            public void onPrepare() {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompletion(boolean playNext) {
                // Restores the idle icon when playback ends.
                audioImage.setImageResource(R.mipmap.icon_document_audio);
            }
        });
    }

    private void initHeader() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.header_view_publish_originality);
        mHeaderView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeaderView.setRightTVListener(R.string.publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(PublishOriginalityNextAct.this, mDescription);

                // The sheet lists three entries. Only selection index 1 runs validation and
                // publishing; any other index does nothing here.
                ActionSheet actionSheet = ActionSheet.getInstance(PublishOriginalityNextAct.this);
                int[] items = new int[]{R.string.hint_click_publish, R.string.continue_publish, R.string.cancel};
                actionSheet.setItems(items, 1, R.color.pop_items_menu_text_red, 0, 11);
                actionSheet.setListener(new ActionSheet.IListener() {

                    @Override
                    public void onItemClicked(int which, int id) {
                        switch (which) {
                            case 1:
                                checkInput();
                                break;
                            default:
                                break;
                        }

                    }
                });
                actionSheet.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave oriType unchanged. data is read without a null check, so a
        // RESULT_OK reply must carry an intent with the extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ORI_TYPE:
                    OriginalityType originalityType = (OriginalityType) data.getSerializableExtra("oriType");
                    if (originalityType != null) {
                        oriType = originalityType.getCode();
                        oriTypeView.setText(originalityType.getName());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: an empty description, then a description
     * over 140 characters after trimming, then a missing publication type.
     */
    private void checkInput() {
        String inputValue = mDescription.getText().toString().trim();

        if (TextUtils.isEmpty(inputValue)) {
            showToast(R.string.hint_ori_description);
        } else if (inputValue.length() > 140) {
            showToast(R.string.hint_ori_description_extra);
        } else if (TextUtils.isEmpty(oriType)) {
            showToast(R.string.hint_ori_type);
        } else {
            // getSelectedId must run before setCreationType(type), because it reassigns type from
            // the items; with mixed types, the last item's type is sent.
            mPublishOri.setIds(getSelectedId());
            mPublishOri.setDescription(inputValue);
            mPublishOri.setPublicType(oriType);
            mPublishOri.setCreationType(type);

            publishOri(mPublishOri);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void showContent() {
        if (selectedItems != null) {
            final OriginalityListItem item = selectedItems.get(0);
            View view = null;
            // The preview is chosen from type parsed to an int. An unrecognised value leaves view
            // null, so the container ends up empty.
            switch (Util.String2Int(type)) {
                case Constants.TYPE_TXT:
                    view = OriginalityUIUtil.getTextOri(this, item.getRemark());
                    break;
                case Constants.TYPE_VIDEO:
                    view = OriginalityUIUtil.getVideoOri(this, item.getThumbnail(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(VideoPlayerAct.getIntent(PublishOriginalityNextAct.this, item.getMd5(), item.getLocationAll()));
                        }
                    });
                    break;
                case Constants.TYPE_AUDIO:
                    view = OriginalityUIUtil.getAudioOri(this, item.getName());
                    audioImage = (ImageView) view.findViewById(R.id.iv_originality_display_audio_play);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap toggles playback: it stops if playing; otherwise it plays a
                            // local copy when one exists, or else the remote location.
                            if (mMediaPlay.isPlaying()) {// 暂停播放
                                mMediaPlay.stopPlay();
                                audioImage.setImageResource(R.mipmap.icon_document_audio);
                            } else {// 播放音频
                                // The local path is looked up by the item's md5. A path that is
                                // empty or names no existing file falls back to the remote URL,
                                // and with no remote URL nothing plays and the icon stays idle.
                                String path = Util.getLocalUrl(item.getMd5());
                                if (!TextUtils.isEmpty(path)) {// 本地有音频文件
                                    File file = new File(path);
                                    if (file.exists()) {// 判断本地文件是否存在
                                        mMediaPlay.startPlay(path);
                                        audioImage.setImageResource(R.mipmap.icon_document_audio_playing);
                                    } else {// 本地文件不存在，播放网络 文件
                                        if (!TextUtils.isEmpty(item.getLocationAll())) {
                                            String url = item.getLocationAll();
                                            // URLs with a query string go through Util.cutUrl
                                            // before playback.
                                            if (url.contains("?")) {
                                                url = Util.cutUrl(url);
                                            }
                                            mMediaPlay.startPlay(url);
                                            audioImage.setImageResource(R.mipmap.icon_document_audio_playing);
                                        }
                                    }
                                } else {// 获取不到本地文件地址
                                    // Same remote fallback as above, used when no local path is
                                    // known.
                                    if (!TextUtils.isEmpty(item.getLocationAll())) {
                                        String url = item.getLocationAll();
                                        if (url.contains("?")) {
                                            url = Util.cutUrl(url);
                                        }
                                        mMediaPlay.startPlay(url);
                                        audioImage.setImageResource(R.mipmap.icon_document_audio_playing);
                                    }
                                }
                            }
                        }
                    });
                    break;
                case Constants.TYPE_PIC:
                    // More than one picture shows the whole list in one view. A single picture is
                    // tappable and opens the full-screen viewer.
                    if (selectedItems.size() > 1) {
                        view = OriginalityUIUtil.getPicturesOri(this, selectedItems);
                    } else {
                        view = OriginalityUIUtil.getPictureOri(this, item.getLocationAll(), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(PictureShowAct.newIntent(PublishOriginalityNextAct.this, item.getMd5(), item.getLocationAll(), false));
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            // Clearing first keeps repeated calls from stacking previews.
            mLayout.removeAllViews();
            if (view != null) {
                mLayout.addView(view);
            }
        }
    }

    /**
     * Joins every item's id with commas and drops the trailing one; for example, ids 3 and 7 build
     * "3,7," and return "3,7". It returns null when the list is null or empty. As a side effect,
     * it sets type to each item's type in turn.
     */
    private String getSelectedId() {
        StringBuffer sb = new StringBuffer();
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                OriginalityListItem item = selectedItems.get(i);
                sb.append(item.getId());
                sb.append(",");

                type = item.getType();
            }
        }

        // The substring removes the last character, which is the trailing comma.
        return TextUtils.isEmpty(sb.toString()) ? null : sb.toString().substring(0, sb.toString().length() - 1);
    }

    private void publishOri(PublishOriginality originality) {
        APIClient.publishOriginality(originality, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any earlier request still running before recording this one as current.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                // Cleared so onDestroy does not cancel a handler that has already finished.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int code, String responseString) {
                StringResponse response;
                // Any parse failure, or any exception thrown by ResponseUtil.checkResponse, is
                // reported as a data format error and ends handling.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = gson.fromJson(responseString, type);

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    hideLoadingView();
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                // Success returns RESULT_OK to the caller and closes the screen. A not-logged-in
                // status opens login and keeps this screen. Any other status shows the message
                // resolved by StatusMsg.
                if (response.isSuccess()) {
                    setResult(RESULT_OK);
                    hideLoadingView();
                    finish();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    hideLoadingView();
                    startActivity(LoginAct.newIntent(PublishOriginalityNextAct.this));
                } else {
                    hideLoadingView();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Transport failures show the same format-error toast as unparsable replies.
                LogUtils.d(errorResponse);
                hideLoadingView();
                showToast(R.string.tip_data_format_error);
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the audio preview whenever the screen leaves the foreground.
        mMediaPlay.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending once the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
