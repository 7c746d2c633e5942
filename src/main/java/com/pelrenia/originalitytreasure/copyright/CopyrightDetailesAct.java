package com.pelrenia.originalitytreasure.copyright;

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
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.CopyrightDetails;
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
import com.pelrenia.uimodule.widget.TitleValuePairView.TitleValuePairStatus;

import java.io.File;
import java.lang.reflect.Type;

/**
 * @des 版权详情
 */
public class CopyrightDetailesAct extends BaseActivity {
    /**
     * Request codes for the child screens; onActivityResult gives special handling only to
     * REQUEST_CODE_PAY, and every OK result causes a reload.
     */
    private static final int REQUEST_CODE_CHECK_OWNER = 1;
    private static final int REQUEST_CODE_PAY = 2;
    private static final int REQUEST_CODE_CHECK_RECEIVER = 3;
    @ViewInject(R.id.rl_copyright_detail_content) RelativeLayout mDataContent; //内容
    @ViewInject(R.id.sum) TextView sums;
    @ViewInject(R.id.upordown) ImageView showImageView;

    /**
     * Holds the last successfully loaded details and is null until the first load succeeds; the
     * click handlers and the payment checks read it.
     */
    private CopyrightDetails mDetails;//版权详情实例的对象
    /**
     * The purchase request in flight; it is set in onPreExecute, cleared in onFinish and cancelled
     * in onDestroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private String copyrightId;
    /**
     * These audio views are assigned only when the header is an audio header; audioIconStrat and
     * audioIconEnt test mAudioIcon for null, so for other types they do nothing.
     */
    private ImageView mAudioIcon;
    private ImageView mAudioIconAnim;
    private TextView mAudioTime;
    private HomeMediaPlayManager mMediaPlay;
    private TimeUtil mTimeUtil;
    /**
     * Duration string from the details, kept so the time label can be reset to the full length
     * when playback ends.
     */
    private String mSeconds;
    /**
     * The header currently attached to mDataContent, kept so a reload replaces it instead of
     * adding a second header.
     */
    private View mHeaderView;

    @ViewInject(R.id.act_copyright_details_defult) DefaultView mDefaultView;//默认的页面
    private PayPopup mPayPopup;//弹出界面

    @ViewInject(R.id.copyright_detail_name) TitleValuePairView nameTVPair;
    @ViewInject(R.id.copyright_detail_owner) TitleValuePairView ownerTVPair;
    @ViewInject(R.id.copyright_detail_receiver) TitleValuePairView receiverTVPair;
    @ViewInject(R.id.copyright_detail_status) TitleValuePairView statusTVPair;

    /**
     * The details request in flight; a new request cancels it before it takes this slot.
     */
    private AsyncHttpResponseHandler loadDetailsHandler;//装载详情的过程

    /**
     * 关联版权详情
     *
     * @param starter 启动版权详情界面的当前的Activity
     * @param copyrightId 版权id
     * @return Intent 版权详情界面的InTent对象
     */
    public static Intent newIntent(Context starter, String copyrightId) {
        // Only the id is passed in the extras; everything else is fetched from the server after
        // the screen starts.
        Intent intent = new Intent(starter, CopyrightDetailesAct.class);
        Bundle bundle = new Bundle();
        // The key must match the one initIntent reads.
        bundle.putString("copyrightId", copyrightId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override public int getContentViewResId() {
        return R.layout.act_copyright_details;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.copyright_details);
        // Must run before initIntent, because the details handler sets mDefaultView status as soon
        // as the request starts.
        initDefaultView();
        initViews();
        initIntent();
        initMedia();
    }

    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            copyrightId = bundle.getString("copyrightId");
        }
        loadData();
    }

    /**
     * 页面内容和默认页面切换
     */
    private void initDefaultView() {
        // If the content view is not found, no retry listener is installed and no view is hidden
        // by the default view.
        View contentView = findViewById(R.id.act_copyright_details_content);
        if (contentView != null) {
            mDefaultView.setHidenOtherView(contentView);
            mDefaultView.setListener(new DefaultView.OnTapListener() {
                @Override public void onTapAction() {
                    // Tapping the default view retries only while the network is connected;
                    // otherwise it shows a toast and the current state stays.
                    if (!HttpStateUtil.isConnect(getApplicationContext())){
                        showToast("网络未连接！");
                    } else {
                        loadData();
                    }

                }
            });
        }
    }

    /**
     * Sets the fixed row titles and creates the fee popup, whose pay button leads to the same
     * checks as the bottom pay button. It also wires the applicant and address titles to their
     * editing screens.
     */
    private void initViews() {
        //设置版权名称
        nameTVPair.setTitle("版权名称");
        //默认的订单状态
        statusTVPair.setTitle("订单状态");
        //设置弹出的界面
        mPayPopup = new PayPopup(this, getWindow(), 0, 0);
        //设置默认的图片的布局
        showImageView.setImageResource(R.drawable.up);
        //点击支付的监听事件
        mPayPopup.setmListener(new PayPopup.OnViewClickListener() {
            @Override public void goToPay() {

                checkPay();
            }
        });

        //设置申请人的标题
        ownerTVPair.setTitleClick("申请人", new View.OnClickListener() {
            @Override public void onClick(View v) {
                //判断该订单是否已经支付并且申请人为空
                if ("2".equals(mDetails.getCopyrighttrade()) && TextUtils.isEmpty(mDetails.getCopyrightcontactionName())) {
                    showToast("订单已支付,请联系客服补充资料!");
                } else {
                    Intent intent =
                            ApplicantPerAct.newIntent(CopyrightDetailesAct.this, "copyright", mDetails.getId());
                    startActivityForResult(intent, REQUEST_CODE_CHECK_OWNER);
                }
            }
        });

        //设置收件地址
        receiverTVPair.setTitleClick("收件地址", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Same rule as the applicant row, but it checks the receiver address and opens the
                // address screen.
                if ("2".equals(mDetails.getCopyrighttrade()) && TextUtils.isEmpty(mDetails.getCopyrightreceiverAddress())) {
                    showToast("订单已支付,请联系客服补充资料!");
                } else {
                    Intent intent = AddAddress.newIntent(CopyrightDetailesAct.this, mDetails.getId(), "copyright");
                    startActivityForResult(intent, REQUEST_CODE_CHECK_RECEIVER);
                }
            }
        });
    }

    /**
     * A null id skips the request. Each call creates a fresh handler, and that handler cancels any
     * earlier one when it starts.
     */
    private void loadData() {
        if (copyrightId != null) {
            APIClient.getCopyrightDetail(copyrightId, new LoadDetailsHandler());
        }
    }

    /**
     * Maps player events onto the header. Prepare and prepared show the animated icon, and the
     * timer starts only once the player is prepared. Error, completion and stop halt the timer and
     * restore the static icon, while pause only restores the icon.
     */
    private void initMedia() {
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override public void onCompletion(boolean success) {
                mTimeUtil.stop();
                audioIconEnt();
            }

            @Override public void onPrepare() {
                audioIconStrat();
            }

            @Override public void onPrepared() {
                mTimeUtil.start();
                audioIconStrat();
            }

            @Override public void onPause() {
                audioIconEnt();
            }

            @Override public void onStop() {
                mTimeUtil.stop();
                audioIconEnt();
            }
        });
        // Each timer tick writes the elapsed time into the audio label, formatted by
        // DateUtil.getSoundTime.
        mTimeUtil = TimeUtil.newInstance();
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override public void onTimeCallback(long time) {
                mAudioTime.setText(DateUtil.getSoundTime(time));
            }
        });
    }

    /**
     * Hides the static icon, shows the animated one and starts its frame animation only if it is
     * not already running. It then resets the label to 00:00:00 so the timer can count up from
     * zero.
     */
    private void audioIconStrat() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.VISIBLE);
            mAudioIcon.setVisibility(View.INVISIBLE);
            // The animated icon's background must be an AnimationDrawable for this cast to
            // succeed.
            final AnimationDrawable anim = (AnimationDrawable) mAudioIconAnim.getBackground();
            if (!anim.isRunning()) {
                anim.start();
            }
            mAudioTime.setText("00:00:00");
        }
    }

    /**
     * Stops playback whenever the screen leaves the foreground.
     */
    @Override protected void onPause() {
        mMediaPlay.stopPlay();
        super.onPause();
    }

    /**
     * Stops and drops the timer and cancels any pending purchase request before the activity goes
     * away.
     */
    @Override protected void onDestroy() {
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        super.onDestroy();
    }

    /**
     * Restores the static icon and sets the label back to the full duration parsed from mSeconds.
     */
    private void audioIconEnt() {
        if (mAudioIcon != null) {
            mAudioIconAnim.setVisibility(View.GONE);
            mAudioIcon.setVisibility(View.VISIBLE);
            mAudioTime.setText(DateUtil.getSoundTime(Util.String2Long(mSeconds)));
        }
    }

    /**
     * Null details only produce a toast, and the previously shown content stays in place.
     */
    private void setContentViews(final CopyrightDetails details) {
        if (details == null) {
            showToast("数据为空");
            return;
        }

        mDetails = details;
        View view = null;
        // When getCreatOne is "2", the multimedia header is used whatever the type; otherwise the
        // type string is parsed as an integer and matched against the Constants types.
        if ("2".equals(details.getCreatOne())) {
            view = OriginalityDetailsHeaderViews.getMultimediaView(this);
        } else {
            switch (Integer.valueOf(details.getType())) {
                case Constants.TYPE_PIC:
                    // Tapping a picture header opens the full picture viewer with the md5 and
                    // location.
                    view = OriginalityDetailsHeaderViews.getPicView(this, details.getLocation());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            startActivity(PictureShowAct.newIntent(CopyrightDetailesAct.this, details.getMd5(),
                                    details.getLocation(), false));
                        }
                    });
                    break;
                case Constants.TYPE_AUDIO:
                    view = OriginalityDetailsHeaderViews.getAudioView(this, details.getLocation());
                    // Keeps the audio header's views so the player listener can swap the icons and
                    // update the time.
                    mAudioIcon = (ImageView) view.findViewById(R.id.iv_audio_icon);
                    mAudioIconAnim = (ImageView) view.findViewById(R.id.iv_audio_icon_anim);
                    mAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
                    // The first label uses DateUtil.getTime, while audioIconEnt later formats the
                    // same duration with getSoundTime.
                    mAudioTime.setText(DateUtil.getTime(Util.String2Long(details.getSeconds())));
                    mSeconds = details.getSeconds();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Acts as a toggle. While audio is playing, a tap stops it. Otherwise
                            // it plays the local file derived from the md5 if that file exists,
                            // and falls back to streaming the location.
                            if (mMediaPlay.isPlaying()) {
                                mMediaPlay.stopPlay();
                            } else {
                                String local = Util.getLocalUrl(details.getMd5());
                                if (!TextUtils.isEmpty(local)) {
                                    File localFile = new File(local);
                                    if (localFile.exists()) {
                                        mMediaPlay.startPlay(local);
                                    } else {
                                        if (!TextUtils.isEmpty(details.getLocation())) {
                                            String url = details.getLocation();
                                            // Drops everything from the first "?" before
                                            // streaming; for example "a.mp3?sig=1" becomes
                                            // "a.mp3".
                                            if (url.contains("?")) {
                                                url = url.substring(0, url.indexOf("?"));
                                            }
                                            mMediaPlay.startPlay(url);
                                        }
                                    }
                                } else {
                                    // Without a local path, the remote location is streamed with
                                    // the same query stripping; an empty location means nothing
                                    // plays.
                                    if (!TextUtils.isEmpty(details.getLocation())) {
                                        String url = details.getLocation();
                                        if (url.contains("?")) {
                                            url = url.substring(0, url.indexOf("?"));
                                        }
                                        mMediaPlay.startPlay(url);
                                    }
                                }
                            }
                        }
                    });
                    break;
                case Constants.TYPE_VIDEO:
                    // A video header shows the thumbnail, and tapping it opens the video player
                    // with the md5 and location.
                    view = OriginalityDetailsHeaderViews.getVideoView(this, details.getThumbnail());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            startActivity(VideoPlayerAct.getIntent(CopyrightDetailesAct.this, details.getMd5(),
                                    details.getLocation()));
                        }
                    });
                    break;
                case Constants.TYPE_TXT:
                    view = OriginalityDetailsHeaderViews.getTXTView(this, details.getRemark());
                    break;
                // Any type not matched above is shown as a generic file header built from the
                // location.
                default:
                    view = OriginalityDetailsHeaderViews.getFileView(this, details.getLocation());
                    break;
            }
        }
        // Removes the old header first, so a reload after a child screen returns does not stack
        // two headers.
        if (mHeaderView != null) {
            mDataContent.removeView(mHeaderView);
        }
        mHeaderView = view;
        mDataContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        //版权名称
        nameTVPair.setValue(details.getCopyrightName());

        //订单状态
        if ("2".equals(mDetails.getCopyrighttrade())) {
            statusTVPair.setValue("已支付");
            statusTVPair.setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            statusTVPair.setValue("未支付");
            statusTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        //显示申请人
        if ("2".equals(mDetails.getCopyrighttrade())) {
            if (TextUtils.isEmpty(mDetails.getCopyrightcontactionName())) {
                ownerTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                ownerTVPair.setValue(details.getCopyrightcontactionName());
                ownerTVPair.setStatus(TitleValuePairStatus.END);
            }
        } else if (details.getCopyrightcontactionId() != null) {
            ownerTVPair.setValue(details.getCopyrightcontactionName());
            ownerTVPair.setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            ownerTVPair.setValue("待完善");
            ownerTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        //显示地址
        if ("2".equals(mDetails.getCopyrighttrade())) {
            if (TextUtils.isEmpty(mDetails.getCopyrightreceiverAddress())) {
                receiverTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                receiverTVPair.setValue(details.getCopyrightreceiverAddress());
                receiverTVPair.setStatus(TitleValuePairStatus.END);
            }
        } else if (details.getCopyrightreceiverAddress() != null) {
            receiverTVPair.setValue(details.getCopyrightreceiverAddress());
            receiverTVPair.setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            receiverTVPair.setValue("待完善");
            receiverTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        //总价格
        if (Util.String2Double(mDetails.getTotalMoney()) <= 0) {
            sums.setText("待确认");
            mPayPopup.getmTotalCost().setText("待确认");
        } else {
            sums.setText("¥" + mDetails.getTotalMoney());
            mPayPopup.getmTotalCost().setText("¥" + mDetails.getTotalMoney());
        }

        //服务费
        if (TextUtils.isEmpty(mDetails.getMoneyserve()) || Util.String2Double(mDetails.getMoneyserve()) <= 0) {
            mPayPopup.getmServiceCost().setValue("待确认");
            mPayPopup.getmServiceCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        } else {
            mPayPopup.getmServiceCost().setValue("¥" + mDetails.getMoneyserve());
            mPayPopup.getmServiceCost().setStatus(TitleValuePairStatus.COMPLETE);
        }

        //官费
        if (TextUtils.isEmpty(mDetails.getMoneyofficial()) || Util.String2Double(mDetails.getMoneyofficial()) <= 0) {
            mPayPopup.getmOfficialCost().setValue("待确认");
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        } else {
            mPayPopup.getmOfficialCost().setValue("¥" + mDetails.getMoneyofficial());
            mPayPopup.getmOfficialCost().setStatus(TitleValuePairStatus.COMPLETE);
        }

        //税金
        if (TextUtils.isEmpty(mDetails.getMoneytax()) || Util.String2Double(mDetails.getMoneytax()) <= 0) {
            mPayPopup.getmTaxCost().setValue("待确认");
            mPayPopup.getmTaxCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        } else {
            mPayPopup.getmTaxCost().setValue("¥" + mDetails.getMoneytax());
            mPayPopup.getmTaxCost().setStatus(TitleValuePairStatus.COMPLETE);
        }
    }

    /**
     * Both buttons require a network connection. The top button opens the fee popup anchored to
     * the tapped view, and the pay button acts only after details have loaded.
     */
    @OnClick({ R.id.btn_patent_pay, R.id.top }) public void action(View v) {
        if (!HttpStateUtil.isConnect(getApplicationContext())){
            showToast("网络未连接！");
        } else {
            switch (v.getId()) {
                case R.id.top: //显示费用弹窗
                    mPayPopup.show(v);
                    break;
                case R.id.btn_patent_pay: //支付按钮
                    if (mDetails != null) {
                        checkPay();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Guards the purchase. A paid order only shows a toast, and a total of zero or less means the
     * price is still awaiting expert confirmation. Connectivity is checked again because the
     * popup's pay button reaches this method without passing through action.
     */
    private void checkPay() {
        if (mDetails != null) {
            if ("2".equals(mDetails.getCopyrighttrade())) {
                showToast("该版权已支付");
            } else {
                 if (Util.String2Double(mDetails.getTotalMoney()) > 0) {
                     if (!HttpStateUtil.isConnect(getApplicationContext())){
                         showToast("网络未连接！");
                     } else {
                         payForCopyright(mDetails.getId());
                     }

                } else {
                    showToast("待专家确认!");
                }
            }
        }
    }

    /**
     * On success it opens the pay screen with the trade flag and order number and waits for
     * REQUEST_CODE_PAY. A not-logged-in status opens login, and any other status shows the
     * server's message.
     */
    private void payForCopyright(String copyrightId) {
        APIClient.buyCopyright(copyrightId, new AsyncHttpResponseHandler() {
            @Override protected void onPreExecute() {
                // Cancels any earlier purchase request, so only the newest one is tracked and
                // shows the loading view.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override public void onSuccess(int statusCode, String content) {
                BuyPatentResponse response;
                try {
                    // Any exception from parsing or from checkResponse ends here with a
                    // data-format toast, and no screen is opened.
                    response = new Gson().fromJson(content, BuyPatentResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    startActivityForResult(PayAct.newIntent(CopyrightDetailesAct.this, response.getTrade_flag(),
                            response.getOrderNo()), REQUEST_CODE_PAY);
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(CopyrightDetailesAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }

            @Override public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * Any OK result reloads the details. A successful payment also sets this screen's own result
     * to OK for the activity that started it.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
            loadData();
        }
    }

    /**
     * Drives the default view: loading when the request starts, showData after a successful parse,
     * and error on a parse failure, a login requirement, a server error status or a network
     * failure.
     */
    private class LoadDetailsHandler extends AsyncHttpResponseHandler {

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Cancels the previous details request, so only the latest response can fill the page.
            HttpHanderUtil.cancel(loadDetailsHandler);
            loadDetailsHandler = this;
            mDefaultView.setStatus(DefaultView.Status.loading);
        }

        @Override public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
            BaseResponse<CopyrightDetails> response;
            try {
                Type orderType = new TypeToken<BaseResponse<CopyrightDetails>>() {
                }.getType();
                response = new Gson().fromJson(content, orderType);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.data_format_error);
                return;
            }
            if (response.isSuccess()) {
                // The content is built before showData is set; null data only produces a toast
                // inside setContentViews, and the status still becomes showData.
                setContentViews(response.getData());
                mDefaultView.setStatus(DefaultView.Status.showData);
            } else {
                if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(CopyrightDetailesAct.this));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        }

        @Override public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            LogUtils.e(content);
            mDefaultView.setStatus(DefaultView.Status.error);
            showToast(R.string.load_server_failure);
        }

        @Override public void onFinish() {
            super.onFinish();
            // Clears the reference, so a later load does not try to cancel a request that has
            // already finished.
            loadDetailsHandler = null;
        }
    }
}
