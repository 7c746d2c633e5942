/*
 * Shows one patent order, fetched by the "id" extra, and lets the user fill in missing paperwork
 * and pay for it. onCreate wires the audio player, the retry view and the playback timer, then
 * calls initViews and loadData. loadData parses the reply into the shared response field and hands
 * its data to setContentData, which fills the rows, the fee popup and a media header chosen by
 * content type. The pay button and the popup's go-to-pay both pass through checkPay, which may
 * call buyPatent to create an order and open PayAct. onActivityResult closes the page or reloads
 * it, depending on what a child screen returns.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.OriginalityDetailsHeaderViews;
import com.pelrenia.originalitytreasure.widget.pop.PayPopup;
import com.pelrenia.originalitytreasure.widget.pop.PayPopup.OnViewClickListener;
import com.pelrenia.uimodule.widget.TitleValuePairView;
import com.pelrenia.uimodule.widget.TitleValuePairView.TitleValuePairStatus;

public class PatentDetailsAct extends BaseActivity {

    @ViewInject(R.id.patent_detail_name)
    TitleValuePairView nameTVPair;
    @ViewInject(R.id.sum)
    TextView sums;
    /**
     * The audio header views stay null unless the loaded item is audio, which is why
     * audioIconStrat and audioIconEnt test mAudioIcon first.
     */
    private ImageView mAudioIcon;
    private ImageView mAudioIconAnim;
    private TextView mAudioTime;
    /**
     * Created in onCreate and stopped in onPause, so playback does not go on after the page leaves
     * the foreground.
     */
    private HomeMediaPlayManager mMediaPlay;
    @ViewInject(R.id.upordown)
    ImageView showImageView;
    /**
     * The last parsed detail reply. setContentData and showPop read its data, so they can only run
     * after loadData has assigned it.
     */
    private BaseResponse<PatentDetails> response;
    /**
     * A fee-breakdown popup built in initViews. setContentData fills its rows, and its go-to-pay
     * callback leads to checkPay.
     */
    private PayPopup mPayPopup;
    /**
     * Rebuilt on every showPop call. Its dismiss listener restores the window alpha.
     */
    private PopupWindow mPopuWindow;
    private View contentView1;
    @ViewInject(R.id.patent_detail_status)
    TitleValuePairView statusTVPair;
    @ViewInject(R.id.patent_detail_proxy)
    TitleValuePairView proxyTVPair;
    @ViewInject(R.id.patent_detail_applicant)
    TitleValuePairView applicantTVPair;
    @ViewInject(R.id.patent_detail_receiver_address)
    TitleValuePairView receiverAddressTVPair;
    @ViewInject(R.id.patent_detail_defult)
    DefaultView mDefView;
    @ViewInject(R.id.patent_detail_content)
    RelativeLayout mDataContent;

    @ViewInject(R.id.btn_patent_pay)
    Button patentPayButton;

    /**
     * Holds the one request in flight. loadData and buyPatent each cancel the previous holder in
     * onPreExecute and clear it in onFinish, so a pay request and a reload cancel each other.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private LinearLayout layout;
    private View mHeaderView;

    /**
     * Null until the first successful load. Every click path that dereferences it depends on that
     * load having finished.
     */
    private PatentDetails mInfo;
    /**
     * The proxy upload screen uses 3, the proxy viewer 1, PayAct 5, the applicant editor 6 and the
     * address editor 7. Codes 1 to 4 share the finish-on-"ok" branch in onActivityResult.
     */
    private static final int REQUEST_CODE_PROXY_UPLOAD = 3;
    private static final int REQUESTCODE_FINISH_4 = 4;

    private final int REQUEST_CODE_PROXY_SHOW = 1;
    private final int REQUESTCODE_FINISH_2 = 2;
    private static final int REQUEST_CODE_PAY = 5;
    private static final int REQUEST_CODE_APPLICANT = 6;
    private static final int REQUEST_CODE_ADDRESS = 7;

    /**
     * The audio length string. audioIconEnt uses it to put the full length back in the time label
     * after playback ends.
     */
    private String mSeconds;

    /**
     * Ticks the elapsed playback time into mAudioTime. The player listener only touches it from
     * callbacks, which need a click, so assigning it later in onCreate is enough.
     */
    private TimeUtil mTimeUtil;

    /**
     * loadData reads this "id" extra again on every reload, so the same order is refetched after
     * an edit.
     */
    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, PatentDetailsAct.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_patent_details;
    }

    private String mCreationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.patent_list_details);

        // onPrepare shows the animation before the audio is ready, and onPrepared also starts the
        // timer. Stop, error and completion stop the timer and reset the icon. onPause only resets
        // the icon.
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

            @Override
            public void onStop() {
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onPrepared() {
                mTimeUtil.start();
                audioIconStrat();
            }

            @Override
            public void onPrepare() {
                audioIconStrat();
            }

            @Override
            public void onPause() {
                audioIconEnt();
            }

            @Override
            public void onError() {
                // The toast reports that audio playback failed.
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onCompletion(boolean completion) {
                mTimeUtil.stop();
                audioIconEnt();
            }
        });

        View mContent = findViewById(R.id.patent_details_content);
        // While it shows the loading or error state, the default view keeps the page content
        // hidden.
        mDefView.setHidenOtherView(mContent);

        // A tap on the default view, for example after an error, reloads only when the network is
        // connected. Otherwise it shows a "network not connected" toast.
        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    loadData();
                }
            }
        });

        mTimeUtil = TimeUtil.newInstance();
        mTimeUtil.setListener(new TimeUtil.Listener() {

            @Override
            public void onTimeCallback(long time) {
                // The elapsed time is formatted with getSoundTime, the same format audioIconEnt
                // uses for the full length.
                mAudioTime.setText(DateUtil.getSoundTime(time));
            }
        });
        // initViews has to run before loadData, because setContentData writes into mPayPopup and
        // the titled rows.
        initViews();
        loadData();

    }

    private void initViews() {
        nameTVPair.setTitle("专利名称");
        statusTVPair.setTitle("订单状态");
        // The fee rows of this popup are left empty here and filled by setContentData once data
        // arrives.
        mPayPopup = new PayPopup(PatentDetailsAct.this, getWindow(), 0, 1);
        showImageView.setImageResource(R.drawable.up);

        // The popup's go-to-pay applies the same checks as the page's pay button.
        mPayPopup.setmListener(new OnViewClickListener() {

            @Override
            public void goToPay() {
                checkPay();
            }
        });
        // Editing the applicant is blocked only when the pay-state label reads 已支付 (paid) and no
        // applicant is on file. In that case a toast asks the user to contact support. Otherwise
        // ApplicantPerAct opens with kind "patent", and code 6 makes the page reload on return.
        applicantTVPair.setTitleClick("申请人", new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("已支付".equals(Util.getPayState(mInfo.getPaystates())) && (TextUtils.isEmpty(mInfo.getApplicant()))) {
                    showToast("订单已支付,请联系客服补充资料!");
                } else {
                    startActivityForResult(ApplicantPerAct.newIntent(
                            PatentDetailsAct.this, "patent", mInfo.getId()),
                            REQUEST_CODE_APPLICANT);
                }
            }
        });
        // Same rule for the address. Note that AddAddress takes the id before the "patent" kind,
        // the reverse of ApplicantPerAct's argument order.
        receiverAddressTVPair.setTitleClick("收件地址", new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("已支付".equals(Util.getPayState(mInfo.getPaystates())) && (TextUtils.isEmpty(mInfo.getAddress()))) {
                    showToast("订单已支付,请联系客服补充资料!");
                } else {
                    startActivityForResult(AddAddress.newIntent(
                            PatentDetailsAct.this, mInfo.getId(), "patent"),
                            REQUEST_CODE_ADDRESS);
                }
            }
        });
        proxyTVPair.setTitleClick("委托书", new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mInfo != null) {
                    // A non-empty letter URL opens the viewer. An empty one is blocked if the
                    // order is paid, and otherwise opens the upload screen. Only an exact empty
                    // string counts as missing here, so a null URL takes the viewer branch.
                    if (!"".equals(mInfo.getLiceurl()))
                    {
                        startActivityForResult(
                                ProxyShowPatentAct.newIntent(
                                        PatentDetailsAct.this, mInfo),
                                REQUEST_CODE_PROXY_SHOW);
                    } else if ("已支付".equals(Util.getPayState(mInfo.getPaystates()))) {
                        showToast("订单已支付,请联系客服补充资料!");
                    } else {
                        startActivityForResult(
                                ProxyAct.newIntent(PatentDetailsAct.this, mInfo),
                                REQUEST_CODE_PROXY_UPLOAD);
                    }
                } else {
                    showToast("无委托书信息");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of a child screen leaves this
        // page as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PROXY_SHOW:
                case REQUESTCODE_FINISH_2:
                case REQUEST_CODE_PROXY_UPLOAD:
                case REQUESTCODE_FINISH_4:
                    // These codes dereference data, so a child returning RESULT_OK must send an
                    // Intent. The page closes only when its "result" extra equals "ok".
                    if ("ok".equals(data.getStringExtra("result"))) {
                        finish();
                    }
                    break;
                case REQUEST_CODE_PAY: {
                    // A completed payment passes RESULT_OK on to this page's caller before
                    // closing.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
                case REQUEST_CODE_APPLICANT:
                case REQUEST_CODE_ADDRESS:
                    // After the applicant or address changes, the order is refetched so the rows
                    // show the new values.
                    loadData();
                    break;
            }
        }
    }

    private void buyPatent(String id) {
        // The second argument is always an empty string here. Only the order id varies.
        APIClient.buyPatent(id, "", new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any pending load or pay request, so one handler owns the loading overlay
                // until onFinish hides it.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            ;

            @Override
            public void onSuccess(int statusCode, String content) {
                BuyPatentResponse response;
                // Both a parse failure and a failed checkResponse end in the data-format toast,
                // with no navigation.
                try {
                    response = new Gson().fromJson(content, BuyPatentResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // PayAct gets the trade flag and order number from this reply. Its RESULT_OK
                    // under code 5 closes this page.
                    startActivityForResult(PayAct.newIntent(PatentDetailsAct.this, response.getTrade_flag(), response.getOrderNo()), REQUEST_CODE_PAY);
                } else {
                    // A not-logged-in status opens the login screen. Any other status shows the
                    // server's message.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(PatentDetailsAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures show a generic server-failure toast and leave the page
                // unchanged.
                showToast(R.string.load_server_failure);
            }
        });
    }

    private void setContentData(final PatentDetails info) {
        // mInfo is replaced on every load, so later clicks act on the latest data.
        mInfo = info;
        mCreationId = info.getId();
        // The total reads 待确认 (to be confirmed) when the stategenre of the response field is "2"
        // or the amount is not positive. For example, "0" gives 待确认, while "1200" with stategenre
        // "1" gives ¥1200. These are two of the conditions under which checkPay refuses.
        Double moneyCon = Double.parseDouble(info.getConfmoney());
        if ("2".equals(response.getData().getStategenre())
                || moneyCon <= 0) {
            sums.setText("待确认");
            mPayPopup.getmTotalCost().setText("待确认");
        } else {
            sums.setText("¥" + info.getConfmoney());
            mPayPopup.getmTotalCost().setText("¥" + info.getConfmoney());
        }
        // A fee row is COMPLETE with a ¥ value only when it is non-empty and above zero. "0.00" or
        // an empty string gives 待确认 and INCOMPLETE. The official and tax rows follow the same
        // rule.
        if (!TextUtils.isEmpty(info.getMoneyserve()) && Util.String2Double(info.getMoneyserve()) > 0) {
            mPayPopup.getmServiceCost().setValue("¥" + info.getMoneyserve());
            mPayPopup.getmServiceCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPayPopup.getmServiceCost().setValue("待确认");
            mPayPopup.getmServiceCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        }
        if (!TextUtils.isEmpty(info.getMoneyofficial()) && Util.String2Double(info.getMoneyofficial()) > 0) {
            mPayPopup.getmOfficialCost().setValue("¥" + info.getMoneyofficial());
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPayPopup.getmOfficialCost().setValue("待确认");
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        }
        if (!TextUtils.isEmpty(info.getMoneytax()) && Util.String2Double(info.getMoneytax()) > 0) {
            mPayPopup.getmTaxCost().setValue("¥" + info.getMoneytax());
            mPayPopup.getmTaxCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPayPopup.getmTaxCost().setValue("待确认");
            mPayPopup.getmTaxCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        }
        View view = null;
        // creatOne "2" picks the multimedia header before type is checked at all. After that come
        // picture, audio, video and text, and any other type falls through to the file view.
        if ("2".equals(info.getCreatOne())) {
            view = OriginalityDetailsHeaderViews.getMultimediaView(this);
        } else if ("图片".equals(info.getType())) {
            view = OriginalityDetailsHeaderViews.getPicView(this,
                    info.getLocation());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(PictureShowAct.newIntent(
                            PatentDetailsAct.this, info.getMd5(),
                            info.getLocation(), false));
                }
            });
        } else if ("音频".equals(info.getType())) {
            // For audio, the length and the icon and time views are cached so the player callbacks
            // can update them later.
            mSeconds = info.getSeconds();
            view = OriginalityDetailsHeaderViews.getAudioView(this,
                    info.getLocation());
            mAudioIcon = (ImageView) view
                    .findViewById(R.id.iv_audio_icon);
            mAudioIconAnim = (ImageView) view
                    .findViewById(R.id.iv_audio_icon_anim);
            mAudioTime = (TextView) view
                    .findViewById(R.id.tv_audio_time);

            // This is the same tv_audio_time view as mAudioTime. The initial length uses
            // DateUtil.getTime, while playback updates use getSoundTime.
            TextView time = (TextView) view
                    .findViewById(R.id.tv_audio_time);
            time.setText(DateUtil.getTime(Util.String2Long(info
                    .getSeconds())));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click toggles playback: stop if playing, otherwise resolve a source and
                    // start.
                    if (mMediaPlay.isPlaying()) {
                        mMediaPlay.stopPlay();
                    } else {
                        String local;
                        // Removes any query string, so "a.mp3?t=1" becomes "a.mp3".
                        if (info.getLocation().contains("?")) {
                            local = info.getLocation().substring(0,
                                    info.getLocation().indexOf("?"));
                        } else {
                            local = info.getLocation();
                        }

                        // A local copy found by md5 takes precedence over the remote location when
                        // Util.getLocalUrl returns non-null.
                        if (info.getMd5() != null) {
                            String localPath = Util.getLocalUrl(info
                                    .getMd5());
                            if (localPath != null) {
                                local = localPath;
                            }
                        }
                        mMediaPlay.startPlay(local);
                    }
                }
            });
        } else if ("视频".equals(info.getType())) {
            view = OriginalityDetailsHeaderViews.getVideoView(this,
                    info.getThumbnail());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(VideoPlayerAct.getIntent(
                            PatentDetailsAct.this, info.getMd5(),
                            info.getLocation()));
                }
            });
        } else if ("文本".equals(info.getType())) {
            view = OriginalityDetailsHeaderViews.getTXTView(this,
                    info.getRemark());
        } else {
            view = OriginalityDetailsHeaderViews.getFileView(this,
                    info.getLocation());
        }
        // The previous header is removed first, so a reload replaces the media view instead of
        // stacking a second one.
        if (mHeaderView != null) {
            mDataContent.removeView(mHeaderView);
            mHeaderView = null;
        }
        if (view != null) {
            mHeaderView = view;
            mDataContent.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        nameTVPair.setValue(info.getName());

        // 支付状态确认
        if ("未支付".equals(Util.getPayState(info.getPaystates()))) {
            statusTVPair.setValue("未支付");
            statusTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        } else {
            statusTVPair.setValue(Util.getPayState(info.getPaystates()));
            statusTVPair.setStatus(TitleValuePairStatus.COMPLETE);
        }
        // State "60" or "70" with no letter URL, or a paid order with none, marks the proxy row
        // INCOMPLETE without changing its text. Otherwise the row reads 点击上传 (tap to upload) for
        // an empty URL and 查看 (view) for any other.
        if (("60".equals(info.getState()) || "70".equals(info.getState())) &&
                TextUtils.isEmpty(mInfo.getLiceurl())) {
            proxyTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        } else if (("已支付".equals(Util.getPayState(info.getPaystates())) && TextUtils
                .isEmpty(mInfo.getLiceurl()))) {
            proxyTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        } else {
            proxyTVPair.setValue("".equals(mInfo.getLiceurl()) ? "点击上传" : "查看");
        }
        // 是否填写资料
        if (!"2".equals(info.getPaystates())) {
            if (TextUtils.isEmpty(info.getApplicant())) {
                applicantTVPair.setValue("待完善");
                applicantTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                applicantTVPair.setValue(info.getApplicant());
                applicantTVPair.setStatus(TitleValuePairStatus.COMPLETE);
            }
            if (TextUtils.isEmpty(info.getAddress())) {
                receiverAddressTVPair.setValue("待完善");
                receiverAddressTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                receiverAddressTVPair.setValue(info.getAddress());
                receiverAddressTVPair.setStatus(TitleValuePairStatus.COMPLETE);
            }
        } else {
            if (TextUtils.isEmpty(info.getApplicant())) {
                applicantTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                applicantTVPair.setValue(info.getApplicant());
                applicantTVPair.setStatus(TitleValuePairStatus.END);
            }
            if (TextUtils.isEmpty(info.getAddress())) {
                receiverAddressTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                receiverAddressTVPair.setValue(info.getAddress());
                receiverAddressTVPair.setStatus(TitleValuePairStatus.END);
            }
        }
    }

    private void loadData() {
        String id = getIntent().getStringExtra("id");
        // The id is re-read from the launching Intent, so each reload asks for the same order.
        APIClient.patentInfo(id, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any pending request. Unlike buyPatent, progress shows through the
                // default view instead of the loading overlay.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefView.setStatus(DefaultView.Status.loading);
            }

            public void onFinish() {
                mHttpHandler = null;
            }

            ;

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // The TypeToken keeps the generic argument, so Gson builds data as a
                    // PatentDetails. The reply is stored in the field that setContentData and
                    // showPop read.
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<PatentDetails>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Content is filled before the default view switches to showData, so the user
                    // never sees empty rows.
                    setContentData(response.getData());
                    mDefView.setStatus(DefaultView.Status.showData);
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus()) == true) {
                        // Both failure branches leave the default view in error, so a tap is
                        // needed to retry after logging in.
                        mDefView.setStatus(DefaultView.Status.error);
                        startActivity(LoginAct.newIntent(PatentDetailsAct.this));
                    } else {
                        mDefView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                // Network failure logs the body and switches to the error state, from which a tap
                // retries.
                mDefView.setStatus(DefaultView.Status.error);
                showToast(R.string.load_server_failure);
            }
        });

    }

    @OnClick(value = {R.id.top, R.id.btn_patent_pay})
    public void action(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            switch (v.getId()) {
                case R.id.top:
                    mPayPopup.show(v);
                    break;
                case R.id.btn_patent_pay:
                    if (mInfo != null) {
                        checkPay();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Expects mInfo to be set. paystates "2" shows an already-paid toast whatever the amount.
     * Stategenre "2", or confmoney "0", shows a waiting-for-expert-confirmation toast. Only a
     * positive amount on an unpaid order reaches buyPatent.
     */
    private void checkPay( ) {
        String payState = mInfo.getPaystates();
        if ("2".equals(payState)) {
            showToast("该专利已支付！");
        } else if ("2".equals(mInfo.getStategenre())) {
            showToast("待专家确认！");
        } else if (Double.parseDouble(mInfo.getConfmoney()) <= 0) {
            showToast("待专家确认！");
        } else {
            buyPatent(mInfo.getId());
        }
    }

    /**
     * Swaps the still icon for the animated one and resets the label to 00:00:00. The icon's
     * background must be an AnimationDrawable, and start is skipped if it is already running.
     */
    private void audioIconStrat() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.VISIBLE);
            mAudioIcon.setVisibility(View.INVISIBLE);

            AnimationDrawable anim = (AnimationDrawable) mAudioIconAnim
                    .getBackground();
            if (!anim.isRunning()) {
                anim.start();
            }
            mAudioTime.setText("00:00:00");
        }
    }

    /**
     * Hides the animation, shows the still icon again, and restores the full length from mSeconds.
     */
    private void audioIconEnt() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mSeconds)));
        }
    }

    /**
     * Builds its own popup from popup_pay_detail_business with separate fee rows. All values come
     * from response.getData(), so it needs a completed load. The local sums hides the field of the
     * same name.
     */
    private void showPop(final View v) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        contentView1 = mLayoutInflater.inflate(
                R.layout.popup_pay_detail_business, null);
        View pay_btn = contentView1.findViewById(R.id.btn_patent_pay);
        View sum = contentView1.findViewById(R.id.top);
        TitleValuePairView moneyServeTVPair = (TitleValuePairView) contentView1
                .findViewById(R.id.patent_detail_money_serve);
        TitleValuePairView moneyOfficialTVPair = (TitleValuePairView) contentView1
                .findViewById(R.id.patent_detail_money_gov);
        TitleValuePairView moneyTaxTVPair = (TitleValuePairView) contentView1
                .findViewById(R.id.patent_detail_money_tax);
        ImageView upOrDown = (ImageView) contentView1
                .findViewById(R.id.upordown);
        TextView sums = (TextView) contentView1.findViewById(R.id.sum);
        Double moneyCon = Double.parseDouble(response.getData().getConfmoney());
        if ("2".equals(response.getData().getStategenre())
                || moneyCon <= 0) {
            sums.setText("待确认");
        } else {
            sums.setText(response.getData().getConfmoney());
        }
        upOrDown.setImageResource(R.drawable.down);
        moneyServeTVPair.setTitle("服务费");
        moneyOfficialTVPair.setTitle("官费");
        moneyTaxTVPair.setTitle("税费");

        // The service fee is parsed as an integer, and only a negative value or an empty string is
        // swapped for 待确认. The ￥ prefix is added afterwards, so an empty fee shows as "￥待确认".
        String moneyServe = response.getData().getMoneyserve();
        if (TextUtils.isEmpty(moneyServe)
                || Integer.parseInt(moneyServe) < 0) {
            moneyServe = "待确认";
        }
        moneyServeTVPair.setValue("￥" + moneyServe);
        String moneyOfficialStr = response.getData().getMoneyofficial();
        // An empty official fee counts as "0.00", which fails the > 0 test and shows 待确认. The tax
        // row below uses the same defaulting.
        if (TextUtils.isEmpty(moneyOfficialStr)) {
            moneyOfficialStr = "0.00";
        }
        if (Double.parseDouble(moneyOfficialStr) > 0) {
            moneyOfficialTVPair.setValue("￥" + moneyOfficialStr);
            moneyOfficialTVPair.setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            moneyOfficialTVPair.setValue("待确认");
            moneyOfficialTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        String moneyTaxStr = response.getData().getMoneytax();
        if (TextUtils.isEmpty(moneyTaxStr)) {
            moneyTaxStr = "0.00";
        }
        if (Double.parseDouble(moneyTaxStr) > 0) {
            moneyTaxTVPair.setValue("￥" + moneyTaxStr);
            moneyTaxTVPair.setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            moneyTaxTVPair.setValue("待确认");
            moneyTaxTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        // Tapping the popup's top strip closes it, and the dismiss listener then restores the
        // window brightness.
        sum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
            }
        });
        // Repeats checkPay's checks inline. The only difference is the shorter 已支付！ toast for a
        // paid order.
        pay_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String payState = mInfo.getPaystates();
                if ("2".equals(payState)) {
                    showToast("已支付！");
                } else if ("2".equals(mInfo.getStategenre())) {
                    showToast("待专家确认！");
                } else if (Double.parseDouble(mInfo.getConfmoney()) <= 0) {
                    showToast("待专家确认！");
                } else {
                    buyPatent(mInfo.getId());
                }
            }
        });

        mPopuWindow = new PopupWindow(contentView1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        ColorDrawable cd = new ColorDrawable(0x0000);
        mPopuWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The page dims to 40% alpha while the popup is open. onDismiss puts it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        mPopuWindow.setOutsideTouchable(true);
        mPopuWindow.setFocusable(true);
        mPopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        mPopuWindow.update();
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // 在dismiss中恢复透明度

            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

        });

    }

    @Override
    protected void onPause() {
        // Stopping here fires the player's stop callbacks, which reset the icon and timer before
        // the page pauses.
        mMediaPlay.stopPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops and drops the timer, then cancels whatever request is still held in mHttpHandler.
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        super.onDestroy();
    }

}
