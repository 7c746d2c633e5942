/*
 * Shows one certification order that may still be awaiting payment: it fetches the order by id,
 * renders a preview of the original work and the order fields, and lets the user pay. The launch
 * intent carries the id under "id", which initData reads. findViews binds the views and sets up
 * the audio player, then showContent starts loadData. On success, setContentData fills the preview
 * and setCertificationView fills the order rows, while orderNo and tradeFlag are kept for the pay
 * button. mHttpHandler tracks the request in flight, and audio is stopped before leaving the page
 * and on destroy.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.model.OriginalityDetails;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.model.ToTestifyDetails;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.address.CheckReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.check.ApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.CheckInvoiceAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.OriginalityDisplayView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待认证的订单详情[原创信息]页面
 */
public class ToTestifyOrderDetailsAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used with startActivityForResult when the payment screen is opened from the pay
     * button.
     */
    private static final int CERTIFICATION_DETAIL_REQUEST_PAY = 1001;

    private DefaultView mDefaultView;
    private LinearLayout contentLL;
    private TextView nameTV;
    private TextView idTV;
    private TextView dateTV;
    private TitleValuePairView typeTVPair;
    private TitleValuePairView stateTVPair;
    private TitleValuePairView applicantTVPair;
    private TitleValuePairView addressTVPair;
    private TitleValuePairView emailTVPair;
    private TitleValuePairView invoiceTVPair;
    private TextView priceTV;
    private Button payBtn;

    private OriginalityDisplayView displayView;

    /**
     * Shared by the audio preview click handler and stopMediaPlay. It is only created in
     * findViews, which is why stopMediaPlay checks it for null.
     */
    private HomeMediaPlayManager mMediaPlay;

    /**
     * The order id goes under the key "id", which initData reads back, so the two keys must be
     * changed together.
     */
    public static Intent newIntent(Context context, String certificationOrderId) {
        Intent intent = new Intent(context, ToTestifyOrderDetailsAct.class);
        intent.putExtra("id", certificationOrderId);
        return intent;
    }

    /**
     * The request currently in flight. It is set in onPreExecute so that a newer load or onDestroy
     * can cancel it, and it is cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private String certificationOrderId;
    /**
     * orderNo comes from the parsed details, while tradeFlag is read from the top-level
     * "trade_flag" key of the raw JSON. Both stay null until a successful load, and the pay button
     * passes them unchanged to PayAct.
     */
    private String orderNo;
    private String tradeFlag;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_to_testify_order_details;
    }

    @Override
    protected void initData() {
        // Null if the intent lacks the extra; the value is passed to the API call as is.
        certificationOrderId = getIntent().getStringExtra("id");
    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.header_title_order_detail);
        mHeaderView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is stopped before finishing so playback does not continue after the page
                // closes.
                NBSEventTrace.onClickEvent(v);
                stopMediaPlay();
                finish();
            }
        });

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        contentLL = (LinearLayout) findViewById(R.id.certification_order_detail_content);

        nameTV = (TextView) findViewById(R.id.tv_certification_order_detail_name);
        idTV = (TextView) findViewById(R.id.tv_certification_order_detail_id);
        dateTV = (TextView) findViewById(R.id.tv_certification_order_detail_date);
        typeTVPair = (TitleValuePairView) findViewById(R.id.to_testify_detail_type);
        stateTVPair = (TitleValuePairView) findViewById(R.id.to_testify_details_order_state);
        applicantTVPair = (TitleValuePairView) findViewById(R.id.to_testify_details_applicant);
        addressTVPair = (TitleValuePairView) findViewById(R.id.to_testify_detail_address);
        emailTVPair = (TitleValuePairView) findViewById(R.id.to_testify_details_email);
        invoiceTVPair = (TitleValuePairView) findViewById(R.id.to_testify_details_bill);
        invoiceTVPair.setTitle(R.string.service_invoice_info);
        invoiceTVPair.isBottom();
        priceTV = (TextView) findViewById(R.id.tv_certification_order_detail_price);
        payBtn = (Button) findViewById(R.id.btn_certification_order_detail_pay);
        payBtn.setOnClickListener(this);

        displayView = (OriginalityDisplayView) findViewById(R.id.frag_discoveries_item_display);
        mMediaPlay = new HomeMediaPlayManager();
        // Resets the audio icon to its idle image on error and on completion, so it never stays in
        // the playing state; the other callbacks do nothing.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                displayView.setAudioImage(R.mipmap.icon_document_audio);
            }

            @Override
            public void onCompletion(boolean isComplete) {
                displayView.setAudioImage(R.mipmap.icon_document_audio);
            }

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
        });
    }

    @Override
    protected void showContent() {
        // Hands the content layout to the status view, and a tap on that view reloads with the
        // same order id, which lets the user retry after an error.
        mDefaultView.setHidenOtherView(contentLL);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData(certificationOrderId);
            }
        });
        loadData(certificationOrderId);
    }

    private void loadData(String certOrderId) {
        APIClient.getToTestifyDetails(certOrderId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Any earlier request is cancelled before this one is recorded, so a retry tap
                // does not leave two responses racing to fill the views.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<ToTestifyDetails> response;
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // a ToTestifyDetails for the data field. Parse errors and checkResponse
                    // failures both end in the catch, which shows the error state and stops.
                    Type type = new TypeToken<BaseResponse<ToTestifyDetails>>() {
                    }.getType();
                    response = (BaseResponse<ToTestifyDetails>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Both fill methods read getCreationDetail() directly, so a successful
                    // response must carry the creation detail.
                    mDefaultView.setStatus(DefaultView.Status.showData);

                    setContentData(response.getData());
                    setCertificationView(response.getData());

                    try {
                        // trade_flag is not mapped into ToTestifyDetails, so the raw content is
                        // parsed a second time. If the key is missing, the JSONException is only
                        // printed and tradeFlag keeps its previous value, which is null on the
                        // first load.
                        JSONObject jsonObject= NBSJSONObjectInstrumentation.init(content);
                        tradeFlag = jsonObject.getString("trade_flag");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    // The message shown is chosen by StatusMsg from the server status code and its
                    // message.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                // On a network failure the response body is only logged and the error view is
                // shown; tapping that view retries the load.
                LogUtils.d(content);
                mDefaultView.setStatus(DefaultView.Status.error);
            }
        });
    }

    private void setContentData(ToTestifyDetails toTestifyDetails) {
        final OriginalityDetails anOriginalResult = toTestifyDetails.getCreationDetail();

        // The work type selects which preview is configured. A value matching no case leaves the
        // display view unconfigured before goneView runs.
        switch (anOriginalResult.getType()) {
            case Constants.TYPE_DOCUMENT:// 只有标题，没有原创形式显示
                displayView.setOriginalType(Constants.TYPE_DOCUMENT, true);
                break;
            case Constants.TYPE_PIC:// 图片的显示
                displayView.setOriginalType(Constants.TYPE_PIC, true);
                displayView.setImageOri(anOriginalResult.getLocation(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // Opens the full-size picture viewer with the work's md5 and location; the
                        // last argument is passed as false.
                        startActivity(PictureShowAct.newIntent(ToTestifyOrderDetailsAct.this, anOriginalResult.getMd5(), anOriginalResult.getLocation(), false));
                    }
                });
                break;
            case Constants.TYPE_AUDIO:// 音频的显示
                displayView.setOriginalType(Constants.TYPE_AUDIO, true);
                displayView.setAudioOri(toTestifyDetails.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // Works as a toggle: if audio is playing, a tap stops it and restores the
                        // idle icon; otherwise a tap starts playback.
                        if (mMediaPlay.isPlaying()) {
                            // 停止和开始
                            mMediaPlay.stopPlay();
                            displayView.setAudioImage(R.mipmap.icon_document_audio);
                        } else {
                            // 先判断本地是否包含， 如果不包含再判断远程地址
                            String localPath = Util.getLocalUrl(anOriginalResult.getMd5());
                            if (!TextUtils.isEmpty(localPath)) {
                                File localAudio = new File(localPath);
                                if (localAudio.exists()) {
                                    // 播放本地的音频
                                    mMediaPlay.startPlay(localPath);
                                    displayView.setAudioImage(R.mipmap.icon_document_audio_playing);
                                } else {
                                    // 判断网络是否有文件
                                    if (!TextUtils.isEmpty(anOriginalResult.getLocation())) {
                                        String url = anOriginalResult.getLocation();
                                        // 如果包含查询参数
                                        if (url.contains("?")) {
                                            url = Util.cutUrl(url);
                                        }
                                        // 网络播放
                                        mMediaPlay.startPlay(url);
                                        displayView.setAudioImage(R.mipmap.icon_document_audio_playing);
                                    }
                                }
                            } else {
                                // 判断网络是否有文件
                                if (!TextUtils.isEmpty(anOriginalResult.getLocation())) {
                                    String url = anOriginalResult.getLocation();
                                    // 如果包含查询参数
                                    if (url.contains("?")) {
                                        url = Util.cutUrl(url);
                                    }
                                    // 网络播放
                                    mMediaPlay.startPlay(url);
                                    displayView.setAudioImage(R.mipmap.icon_document_audio_playing);
                                }
                            }
                        }
                    }
                });
                break;
            case Constants.TYPE_VIDEO:// 视频的显示
                displayView.setOriginalType(Constants.TYPE_VIDEO, true);
                displayView.setVideoOri(anOriginalResult.getThumbnail(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        startActivity(VideoPlayerAct.getIntent(ToTestifyOrderDetailsAct.this, anOriginalResult.getMd5(), anOriginalResult.getLocation()));
                    }
                });
                break;
            case Constants.TYPE_TXT:// 文字
                displayView.setOriginalType(Constants.TYPE_TXT, true);
                // Text works show the remark field as their content.
                displayView.setTextOri(anOriginalResult.getRemark());
                break;
        }
        // 是否需要隐藏布局
        displayView.goneView();
    }

    private void setCertificationView(final ToTestifyDetails toTestifyDetails) {
        OriginalityDetails anOriginalResult = toTestifyDetails.getCreationDetail();

        // The name and id come from the creation detail, while the date is the order's own ctime.
        nameTV.setText(anOriginalResult.getName());
        idTV.setText(anOriginalResult.getId());
        dateTV.setText(toTestifyDetails.getCtime());

        typeTVPair.setTitleValue(R.string.certification_type, toTestifyDetails.getType());
        typeTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);

        // A state of "1" means payment is pending, so the row is marked incomplete and the pay
        // button keeps its visibility. Any other value, including null (since "1".equals(null) is
        // false), is treated as paid and hides the pay button.
        if ("1".equals(toTestifyDetails.getState())) {
            stateTVPair.setTitleValue(R.string.service_order_state, R.string.order_pay_need);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            stateTVPair.setTitleValue(R.string.service_order_state, R.string.order_pay_already);
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);
            payBtn.setVisibility(View.GONE);
        }

        String applicantName = toTestifyDetails.getApplicant();
        // A null or empty applicant shows placeholder text. The click handler tests the original
        // field rather than the shown text, so tapping the placeholder only shows a toast.
        applicantName = TextUtils.isEmpty(applicantName) ? getString(R.string.order_info_has_not_edited) : applicantName;
        applicantTVPair.setTitleValueClick(R.string.service_applicant, applicantName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (TextUtils.isEmpty(toTestifyDetails.getApplicant())) {
                    showToast(R.string.tip_testify_info_has_not_edited);
                } else {
                    // An applicant with no apptype is reported as bad data. Otherwise an Applicant
                    // is built from the order's fields and opened in "certification" mode.
                    if (TextUtils.isEmpty(toTestifyDetails.getApptype())) {
                        showToast(R.string.tip_order_applicant_data_error);
                    } else {
                        Applicant applicant = new Applicant();
                        applicant.setApplicantName(toTestifyDetails.getApplicant());
                        applicant.setCardnum(toTestifyDetails.getCardnum());
                        applicant.setType(toTestifyDetails.getApptype());

                        stopMediaPlay();
                        startActivity(ApplicantAct.newIntent(ToTestifyOrderDetailsAct.this, applicant,
                                "certification"));
                    }
                }
            }
        });
        applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

        // The email comes from the signed-in user's info, not from the order.
        emailTVPair.setTitleValue(R.string.service_email, Constants.getUserInfo().getEmail());
        emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.END);

        String address = toTestifyDetails.getAddress();
        address = TextUtils.isEmpty(address) ? getString(R.string.order_info_has_not_edited) : address;
        addressTVPair.setTitleValueClick(R.string.service_address, address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (TextUtils.isEmpty(toTestifyDetails.getAddress())) {
                    showToast(R.string.tip_testify_info_has_not_edited);
                } else {
                    ReceiveAddress receiveAddress = new ReceiveAddress();
                    receiveAddress.setName(toTestifyDetails.getReceivername());
                    receiveAddress.setTel(toTestifyDetails.getTel());
                    receiveAddress.setAddress(toTestifyDetails.getAddress());
                    receiveAddress.setPostcode(toTestifyDetails.getPostcode());

                    stopMediaPlay();
                    startActivity(CheckReceiveAddressAct.newIntent(ToTestifyOrderDetailsAct.this,
                            receiveAddress));
                }
            }
        });
        addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        /**
         * 当证书类型为电子证书时收货地址隐藏， 邮箱显示。
         * 当证书类型为纸质时，邮箱隐藏， 收货地址显示。
         */
        if (getResources().getString(R.string.testify_type_electron).equals(toTestifyDetails.getType())) {
            addressTVPair.setVisibility(View.GONE);
            emailTVPair.setVisibility(View.VISIBLE);
        } else {
            addressTVPair.setVisibility(View.VISIBLE);
            emailTVPair.setVisibility(View.GONE);
        }

        // An empty invoice name is shown as a personal invoice, and the click handler passes that
        // same label to CheckInvoiceAct.
        if (TextUtils.isEmpty(toTestifyDetails.getInvoicename())) {
            invoiceTVPair.setValue(R.string.service_invoice_personal);
        } else {
            invoiceTVPair.setValue(toTestifyDetails.getInvoicename());
        }
        invoiceTVPair.setTitleClick(R.string.service_invoice_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (TextUtils.isEmpty(toTestifyDetails.getInvoicename())) {
                    startActivity(CheckInvoiceAct.newIntent(ToTestifyOrderDetailsAct.this,
                            getString(R.string.service_invoice_personal)));
                } else {
                    startActivity(CheckInvoiceAct.newIntent(ToTestifyOrderDetailsAct.this,
                            toTestifyDetails.getInvoicename()));
                }
            }
        });
        invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

        // A null money value throws NullPointerException and a non-numeric one throws
        // NumberFormatException; neither is caught in this method. A value such as "12.5" is
        // formatted through the format_order_price resource.
        Double price = Double.parseDouble(toTestifyDetails.getMoney());
        String priceText = String.format(getString(R.string.format_order_price), price);
        priceTV.setText(priceText);

        // Kept for the pay button, which sends it to PayAct.
        orderNo = toTestifyDetails.getOrderno();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Playback is stopped on every handled click, before the screen changes.
        stopMediaPlay();
        switch (v.getId()) {
            case R.id.btn_certification_order_detail_pay:
                // Uses tradeFlag and orderNo from the last successful load.
                Intent intent = PayAct.newIntent(this, tradeFlag, orderNo);
                startActivityForResult(intent, CERTIFICATION_DETAIL_REQUEST_PAY);
                break;
        }
    }

    private void stopMediaPlay() {
        // The null checks allow this to be called before findViews has run or during onDestroy.
        // The icon is reset only if audio was actually playing.
        if (mMediaPlay != null && mMediaPlay.isPlaying() && displayView != null) {
            mMediaPlay.stopPlay();
            displayView.setAudioImage(R.mipmap.icon_document_audio);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request keeps its callbacks from updating views after the
        // activity is destroyed; audio is stopped as well.
        HttpHanderUtil.cancel(mHttpHandler);
        stopMediaPlay();
    }
}
