/*
 * Shows one certificate order: it loads the order by the intent's "id", fills a media header and
 * title/value rows, and lets the user edit the applicant or address, pay, or delete. loadData and
 * delCert share mHttpHandler, and each new request cancels the one still tracked there.
 * setContentData stores the parsed order in mDetails, and the click handlers and checkPay read it
 * from there. Audio playback drives an icon animation and a TimeUtil timer through the
 * HomeMediaPlayManager listener. Results from payment, applicant and address screens come back
 * through onActivityResult, which either finishes with a result or reloads.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.AddAddress;
import com.pelrenia.originalitytreasure.ApplicantPerAct;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ToTestifyDetails;
import com.pelrenia.originalitytreasure.model.OriginalityDetails;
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
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.lang.reflect.Type;

/**
 * 证书详情
 */
public class ToTestifyDetailsAct extends BaseActivity {
    /**
     * Business type passed with the order id to ApplicantPerAct and AddAddress, so those screens
     * edit this certificate order.
     */
    public final static String BUSINESS_TYPE = "certification";
    /**
     * Request codes for the applicant and address editors; onActivityResult handles both the same
     * way, with a reload when either returns RESULT_OK.
     */
    private static final int REQUEST_CODE_CHECK_OWNER = 2;
    private static final int REQUEST_CODE_CHECK_RECEIVER = 3;
    @ViewInject(R.id.testify_detail_def_view)
    DefaultView mDefView;

    @ViewInject(R.id.testify_detail_content)
    RelativeLayout mDataContent;

    @ViewInject(R.id.testify_detail_name)
    TitleValuePairView nameTVPair;//名称

    @ViewInject(R.id.testify_detail_type)
    TitleValuePairView typeTVPair;//类型

    @ViewInject(R.id.testify_detail_status)
    TitleValuePairView statusTVPair;//状态

    @ViewInject(R.id.testify_detail_user)
    TitleValuePairView userTVPair;//申请人

    @ViewInject(R.id.testify_detail_email)
    TitleValuePairView emailTVPair;//邮箱

    @ViewInject(R.id.testify_detail_address)
    TitleValuePairView addressTVPair;//收件地址

    @ViewInject(R.id.testify_detail_remark)
    TitleValuePairView remarkTVPair;//备注

    @ViewInject(R.id.testify_detail_certificate_time)
    TitleValuePairView certificateTVPair;//出证时间

    @ViewInject(R.id.upordown)
    ImageView showImageView;//显示详情

    @ViewInject(R.id.sum)
    TextView sums;// 总支付

    /**
     * Handler of the request in flight, set in onPreExecute and cleared in onFinish; onDestroy
     * cancels whatever is still held here.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Trade flag from the last successful details response, handed to PayAct together with
     * mOrderNo.
     */
    private String mTradeFlag;
    /**
     * Set only when the response carries a creation detail, so a details object without one leaves
     * the previous order number.
     */
    private String mOrderNo;// 订单号
    private static final int REQUEST_CODE_PAY = 1;
    /**
     * Stays null until the first successful load, so the popup, row-title clicks and checkPay all
     * return early before data arrives.
     */
    private ToTestifyDetails mDetails;
    private PayPopup mPayPopup;

    // 音频icon
    private ImageView mAudioIcon;
    private ImageView mAudioIconAnim;
    // 总时间
    private String mSeconds;
    private TextView mAudioTime;
    private HomeMediaPlayManager mMediaPlay;
    /**
     * Created in onCreate after the media listener is registered; the listener's callbacks read
     * this field when they run.
     */
    private TimeUtil mTimeUtil;
    // 当前创意头部视图
    private View mHeaderView;

    /**
     * The "id" extra is what loadData sends to the server.
     */
    public static Intent newIntent(Context context, String pTime, String id) {
        Intent intent = new Intent(context, ToTestifyDetailsAct.class);
        intent.putExtra("id", id);
        intent.putExtra("pTime", pTime);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_to_testify_details;
    }

    /**
     * initViews runs before loadData, because setContentData writes the total into mPayPopup,
     * which initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader("证书详情");

        mDefView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                // The retry tap on the placeholder view reloads only when a connection exists;
                // otherwise it just shows a toast.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");

                } else {
                    loadData();

                }

            }
        });
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

            // Error, completion and stop all halt the timer and restore the static icon; pause
            // restores the icon but leaves the timer alone.
            @Override
            public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onCompletion(boolean b) {
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override
            public void onPrepare() {
                audioIconStrat();
            }

            @Override
            public void onPrepared() {
                // The timer starts only once the player is prepared, so elapsed time counts from
                // the real start of playback.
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
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                // Each tick replaces the audio time label with the elapsed time formatted by
                // DateUtil.getSoundTime.
                String timeStr = DateUtil.getSoundTime(time);
                mAudioTime.setText(timeStr);
            }
        });
        initViews();
        loadData();

    }

    private void initViews() {
        nameTVPair.setTitle("创意名称");
        typeTVPair.setTitle("证书类型");
        statusTVPair.setTitle("订单状态");

        // Payment popup for this window; its total label is filled later by setContentData.
        mPayPopup = new PayPopup(ToTestifyDetailsAct.this,
                getWindow(), 1, 0);
        showImageView.setVisibility(View.GONE);
        mPayPopup.setmListener(new PayPopup.OnViewClickListener() {

            // The popup's pay action goes through the same checks as the pay button, once details
            // have loaded.
            @Override
            public void goToPay() {
                if (mDetails != null) {
                    checkPay();

                }
            }
        });

        userTVPair.setTitleClick("申请人", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns until details have loaded.
                if (mDetails == null) {
                    return;
                }
                // A paid order with no applicant can no longer be edited here; in every other
                // case, paid ones included, the applicant editor opens, and its RESULT_OK triggers
                // a reload.
                if ("已支付".equals(Util.getPay(mDetails.getPtime()))
                        && TextUtils.isEmpty(mDetails.getLinkman())) {
                    showToast("订单已支付,请联系客服补充资料!");
                } else {
                    Intent intent = ApplicantPerAct.newIntent(ToTestifyDetailsAct.this, BUSINESS_TYPE, mDetails.getId());
                    startActivityForResult(intent, REQUEST_CODE_CHECK_OWNER);
                }
            }
        });

        addressTVPair.setTitleClick("收件地址", new View.OnClickListener() {//收件地址

            @Override
            public void onClick(View v) {
                if (mDetails == null) {
                    return;
                }
                // Same rule as the applicant row: paid with an empty address gives a toast;
                // otherwise AddAddress opens and a successful return reloads.
                if ("已支付".equals(Util.getPay(mDetails.getPtime())) && TextUtils.isEmpty(mDetails.getAddress())) {
                    showToast("订单已支付,请联系客服补充资料!");
                } else {
                    Intent intent = AddAddress.newIntent(ToTestifyDetailsAct.this, mDetails.getId(), BUSINESS_TYPE);
                    startActivityForResult(intent, REQUEST_CODE_CHECK_RECEIVER);
                }
            }
        });

        emailTVPair.setTitle("邮箱");
        certificateTVPair.setTitle("出证时间");
        remarkTVPair.setTitle("备注");
    }

    /**
     * 设置内容数据 更新UI
     */
    private void setContentData(ToTestifyDetails details) {
        // A null payload leaves mDetails and all views from the previous load untouched.
        if (details == null) {
            showToast("数据为空");
            return;
        }
        // Stored before any view work so the click handlers and checkPay see the latest order.
        mDetails = details;

        // （右上角）删除
        setRightText(R.string.del, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener captures this call's details, so each reload re-registers it with
                // fresh data; deletion is refused once the payment label reads paid.
                if ("已支付".equals(Util.getPay(details.getPtime()))) {
                    AlertDialogUtil.showAlert2(ToTestifyDetailsAct.this, "",
                            "创意正在出证或已经通过,不允许删除。", null);
                } else {
                    delCert(details.getId());
                }

            }
        });
        // Everything below runs only with a creation detail; without one, only mDetails and the
        // delete action change and the rows keep their old values.
        OriginalityDetails create = details.getCreationDetail();
        if (create != null) {
            mOrderNo = details.getOrderno();
            mSeconds = create.getSeconds();
            View view;

            // 创意图文显示
            switch (create.getType()) {
                // Picks the header by creation type: picture and video open full-screen viewers,
                // audio toggles inline playback, and any other type shows a file or text view.
                case Constants.TYPE_PIC:// 图片
                    view = OriginalityDetailsHeaderViews.getPicView(this,
                            create.getLocation());
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(PictureShowAct.newIntent(ToTestifyDetailsAct.this,
                                    create.getMd5(),
                                    create.getLocation(), false));
                        }
                    });
                    break;
                case Constants.TYPE_VIDEO:// 视频
                    view = OriginalityDetailsHeaderViews.getVideoView(this,
                            create.getThumbnail());
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(VideoPlayerAct.getIntent(ToTestifyDetailsAct.this,
                                    create.getMd5(), create.getLocation()));
                        }
                    });
                    break;
                case Constants.TYPE_AUDIO:// 音频
                    view = OriginalityDetailsHeaderViews.getAudioView(this,
                            create.getLocation());
                    // Audio views are captured only in this case; audioIconStrat and audioIconEnt
                    // test mAudioIcon, so for other types they do nothing.
                    mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
                    mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
                    mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
                    // The label starts at the total duration, for example seconds "65" parsed to
                    // 65 and formatted by DateUtil.getTime.
                    TextView time = (TextView) view.findViewById(R.id.tv_audio_time);
                    time.setText(DateUtil.getTime(Util.String2Long(create.getSeconds())));
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // One tap toggles: stop if playing, otherwise start.
                            if (mMediaPlay.isPlaying()) {
                                mMediaPlay.stopPlay();
                            } else {
                                String local;
                                // Drops any query part of the location, so "…/a.mp3?v=2" becomes
                                // "…/a.mp3".
                                if (create.getLocation().contains("?")) {
                                    local = create.getLocation().substring(0,
                                            create.getLocation().indexOf("?"));
                                } else {
                                    local = create.getLocation();
                                }
                                // A local copy found by md5 takes precedence over the remote
                                // location.
                                if (create.getMd5() != null) {
                                    String localPath = Util
                                            .getLocalUrl(create
                                                    .getMd5());
                                    if (localPath != null) {
                                        local = localPath;

                                    }
                                }
                                mMediaPlay.startPlay(local);

                            }
                        }
                    });
                    break;
                default:
                    // Non-media types show the remark as text when present, otherwise a file view
                    // of the location.
                    if (TextUtils.isEmpty(details.getCreationDetail().getRemark())) {
                        view = OriginalityDetailsHeaderViews.getFileView(this,
                                create.getLocation());

                    } else {
                        view = OriginalityDetailsHeaderViews.getTXTView(this,
                                details.getCreationDetail().getRemark());

                    }
                    break;
            }
            // A reload after editing the applicant or address calls this again, so the old header
            // is removed first to keep only one.
            if (mHeaderView != null) {
                mDataContent.removeView(mHeaderView);
            }
            mHeaderView = view;
            mDataContent.addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            nameTVPair.setValue(create.getName());

            typeTVPair.setValue(details.getType());
            // Only the exact unpaid label is marked INCOMPLETE; every other label from Util.getPay
            // is shown as COMPLETE.
            if ("未支付".equals(Util.getPay(details.getPtime()))) {
                statusTVPair.setValue(Util.getPay(details.getPtime()));

                statusTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
            } else {
                statusTVPair.setValue(Util.getPay(details.getPtime()));
                statusTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            }

            // A missing or non-positive amount shows "待确认" in both places, e.g. "0.00" parses to
            // 0; "12.5" shows "¥12.5".
            if (TextUtils.isEmpty(details.getMoney())
                    || Util.String2Double(details.getMoney()) <= 0) {
                sums.setText("待确认");
                mPayPopup.getmTotalCost().setText("待确认");
            } else {
                sums.setText("¥" + details.getMoney());
                mPayPopup.getmTotalCost().setText("¥" + details.getMoney());
            }

            // Status rules: paid with a value shows END, paid without one shows INCOMPLETE with no
            // placeholder, and unpaid shows COMPLETE or "待完善".
            if ("已支付".equals(Util.getPay(details.getPtime()))) {
                if (TextUtils.isEmpty(details.getLinkman())) {
                    userTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
                } else {
                    userTVPair.setValue(details.getLinkman());
                    userTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
                }
            } else {
                if (TextUtils.isEmpty(details.getLinkman())) {
                    userTVPair.setValue("待完善");
                    userTVPair.setStatus(
                            TitleValuePairView.TitleValuePairStatus.INCOMPLETE
                    );
                } else {
                    userTVPair.setValue(details.getLinkman());
                    userTVPair.setStatus(
                            TitleValuePairView.TitleValuePairStatus.COMPLETE
                    );
                }
            }
            // Email, issue time and remark are copied as they are, with no placeholder for empty
            // values.
            emailTVPair.setValue(details.getEmail());
            certificateTVPair.setValue(details.getCtime());
            remarkTVPair.setValue(details.getRemark());

            // Address rows follow the applicant rules: when paid, END or INCOMPLETE with the old
            // value left; when unpaid, COMPLETE or "待完善".
            if ("已支付".equals(Util.getPay(details.getPtime()))) {
                if (TextUtils.isEmpty(details.getAddress())) {
                    addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
                } else {
                    addressTVPair.setValue(details.getAddress());
                    addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);

                }
            } else {
                if (TextUtils.isEmpty(details.getAddress())) {
                    addressTVPair.setValue("待完善");
                    addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
                } else {
                    addressTVPair.setValue(details.getAddress());
                    addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                }
            }
            // Electronic certificates show email and hide the address; checkPay likewise skips the
            // address requirement for "电子版".
            if ("电子版".equals(details.getType())) {
                emailTVPair.setVisibility(View.VISIBLE);
                addressTVPair.setVisibility(View.GONE);
            } else {
                emailTVPair.setVisibility(View.GONE);
                addressTVPair.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * 开始动画
     */
    private void audioIconStrat() {
        // Swaps the static icon for the animated one, starts the frame animation only if not
        // already running, and resets the label to zero before the first timer tick.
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
     * 关闭动画
     */
    private void audioIconEnt() {
        // Restores the static icon and puts the label back to the total duration from mSeconds.
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util
                    .String2Long(mSeconds)));
        }
    }

    @Override
    protected void onPause() {
        // Playback is stopped before the activity pauses.
        mMediaPlay.stopPlay();
        super.onPause();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The id comes from the "id" extra put by newIntent.
        String id = getIntent().getStringExtra("id");

        APIClient.getToTestifyDetails(id, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Any earlier load or delete still held in mHttpHandler is cancelled before this
                // request becomes the tracked one.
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
                BaseResponse<ToTestifyDetails> response = null;
                try {
                    // Gson needs the TypeToken to keep the generic BaseResponse<ToTestifyDetails>
                    // type; a parse failure or a failed checkResponse shows the error state and
                    // stops.
                    Type type = new TypeToken<BaseResponse<ToTestifyDetails>>() {
                    }.getType();
                    Gson gson = new Gson();
                    response = gson.fromJson(content, type);

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(R.string.data_format_error);
                    return;
                }

                // The trade flag and content are stored before switching to showData, so the data
                // is in place when the view appears.
                if (response.isSuccess()) {
                    mTradeFlag = response.getTrade_flag();
                    setContentData(response.getData());

                    mDefView.setStatus(DefaultView.Status.showData);

                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(ToTestifyDetailsAct.this));

                } else {

                    mDefView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(
                            response.getStatus(), response.getMsg()));

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures log the content and show the error state, so a tap can retry.
                LogUtils.d(content);
                mDefView.setStatus(DefaultView.Status.error);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * 删除证书
     *
     * @param id
     */
    private void delCert(String id) {
        // Deletes this order on the server by its id.
        APIClient.deleteOrder(id, 1, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Shares mHttpHandler with loadData, so starting a delete cancels a load still
                // running.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                showLoadingView("删除中");
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // The blocking loading view shown in onPreExecute is always hidden here.
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                StringResponse response = null;
                try {
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                // On success, returns RESULT_OK with "del" set to true and closes, so the caller
                // can tell a deletion apart from a payment.
                if (response.isSuccess()) {
                    showToast("删除成功");
                    Intent intent = new Intent();
                    intent.putExtra("del", true);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Both ids route here; only btn_patent_pay leads to checkPay, and only when connected.
     */
    @OnClick({R.id.btn_patent_pay, R.id.toalpay})
    public void action(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");

        } else {
            switch (v.getId()) {
                case R.id.btn_patent_pay:// 立即支付
                    checkPay();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks in order: details loaded, unpaid, applicant set, then address unless electronic. E.g.
     * an unpaid paper certificate with an applicant but no address gives "请选择收货地址".
     */
    private void checkPay() {
        if (mDetails == null) {
            return;
        }
        if ("未支付".equals(Util.getPay(mDetails.getPtime()))) {

            if (TextUtils.isEmpty(mDetails.getLinkman())) {
                showToast("请选择申请人");
            } else if (!"电子版".equals(mDetails.getType())) {
                if (TextUtils.isEmpty(mDetails.getAddress())) {
                    showToast("请选择收货地址");
                } else {
                    // PayAct gets the trade flag and order number from the last load; its
                    // RESULT_OK comes back under REQUEST_CODE_PAY.
                    startActivityForResult(
                            PayAct.newIntent(this,
                                    mTradeFlag, mOrderNo),
                            REQUEST_CODE_PAY);
                }
            } else {
                startActivityForResult(
                        PayAct.newIntent(this,
                                mTradeFlag, mOrderNo),
                        REQUEST_CODE_PAY);
            }
        } else {
            showToast("已支付");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled; cancelled screens leave the page as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY: {
                    // After payment, returns RESULT_OK with "pay" set to true and closes instead
                    // of reloading.
                    Intent intent = new Intent();
                    intent.putExtra("pay", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                case REQUEST_CODE_CHECK_OWNER:
                case REQUEST_CODE_CHECK_RECEIVER:
                    // 重新加载数据
                    loadData();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request and stops and drops the timer before the activity is
        // destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        super.onDestroy();
    }

}
