package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.model.CopyrightDetails;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.address.CheckReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.MyApplicantsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.check.ApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.CheckInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.MyInvoicesAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.FormatMoneyUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.pop.PayPopup;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.lang.reflect.Type;

/**
 * 版权订单详情
 */

public class CopyrightOrderDetailsAct extends BaseActivity {
    /**
     * Both extras are read back from getIntent() wherever they are needed instead of being cached.
     * "id" keys the detail request and the editing screens; "name" is shown as the title and
     * passed on to the detail screen.
     */
    public static Intent newIntent(Context context, String id, String name) {
        Intent intent = new Intent(context, CopyrightOrderDetailsAct.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * Request codes for child screens opened for a result. They run from 1 to 4, and
     * onActivityResult treats all four the same way by reloading, so the only requirement is that
     * they stay distinct.
     */
    private static final int REQUEST_APP_CODE = 1;
    private static final int REQUEST_ADDRESS_CODE = 1 + 1;
    private static final int REQUEST_CODE_PAY = 1 + 2;
    private static final int REQUEST_BILL_CODE = 1 + 3;

    private ImageView upordown;
    private TextView sums;
    private LinearLayout top;
    private LinearLayout layout;
    private TextView btn_patent_pay;
    private TextView nameTV, orderNumTV, dateTV;
    private TitleValuePairView stateTVPair, applicantTVPair, addressTVPair, invoiceTVPair;
    private LinearLayout contentLL;

    private DefaultView mDefaultView;
    /**
     * Details from the latest successful load, replaced on every reload. checkPay and the unpaid
     * address picker read it, so they see whichever response arrived last.
     */
    private CopyrightDetails mInfo;
    /**
     * Handler of the request currently running, shared by loadData and buyCopyright. Either one
     * clears it in onFinish, and onDestroy hands it to HttpHanderUtil.cancel.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private String contents;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_coryright_order_details;
    }

    @Override
    protected void initData() {
        // The popup has to exist before any response arrives, because setContentData writes the
        // cost values straight into its fields.
        mPopup = new PayPopup(this, this.getWindow(), 0, 0);
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_order_detail);
        headerView.setLeftListener(new BaseActivity.BackListener());

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        contentLL = (LinearLayout) findViewById(R.id.ll_copyright_order_details_content);
        mDefaultView.setHidenOtherView(contentLL);
        // Tapping the default view (for example in its error state) simply repeats the same detail
        // request.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData();
            }
        });
        RelativeLayout headerRL = (RelativeLayout) findViewById(R.id.rl_copyright_order_details_header);
        headerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name comes from the launch intent and contents from the last successful
                // load. If the header is tapped before any load has succeeded, contents is passed
                // as null.
                String name = getIntent().getStringExtra("name");
                Intent intent = CopyrightDetailsAct.newIntent(CopyrightOrderDetailsAct.this, name, contents);
                startActivity(intent);
            }
        });
        nameTV = (TextView) findViewById(R.id.copyright_details_name);
        orderNumTV = (TextView) findViewById(R.id.copyright_details_id);
        dateTV = (TextView) findViewById(R.id.copyright_time);
        stateTVPair = (TitleValuePairView) findViewById(R.id.copyright_order_details_state);
        applicantTVPair = (TitleValuePairView) findViewById(R.id.copyright_order_details_applicant);
        addressTVPair = (TitleValuePairView) findViewById(R.id.copyright_order_details_address);
        invoiceTVPair = (TitleValuePairView) findViewById(R.id.copyright_order_details_invoice);
        invoiceTVPair.isBottom();
        upordown = (ImageView) findViewById(R.id.upordown);
        sums = (TextView) findViewById(R.id.sum);
        top = (LinearLayout) findViewById(R.id.top);
        layout = (LinearLayout) findViewById(R.id.layout);

        btn_patent_pay = (TextView) findViewById(R.id.btn_patent_pay);
        btn_patent_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPay();
            }
        });

        // The first load starts only after every view field is assigned, since the response
        // callbacks write into those fields.
        loadData();
    }

    @Override
    protected void showContent() {

        // The top bar opens the cost breakdown popup. The popup's own pay action goes through the
        // same checkPay path as the pay button.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.show(v);
            }
        });
        mPopup.setmListener(new PayPopup.OnViewClickListener() {
            @Override
            public void goToPay() {
                checkPay();
            }
        });

        stateTVPair.setTitle(R.string.service_order_state);

        invoiceTVPair.setTitleClick(R.string.service_invoice_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(MyInvoicesAct.newIntent(CopyrightOrderDetailsAct.this, true, getIntent().getStringExtra("id"), "copyright"),
                        REQUEST_BILL_CODE);
            }
        });
    }

    /**
     * Requests the order named by the intent's "id" and moves the default view through its
     * loading, data and error states.
     */
    private void loadData() {
        String id = getIntent().getStringExtra("id");
        APIClient.getCopyrightDetail(id, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Passes any earlier pending handler to HttpHanderUtil.cancel before this one
                // becomes current, so only the newest request is tracked.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseResponse<CopyrightDetails> response;
                try {
                    Gson gson = new Gson();
                    Type t = new TypeToken<BaseResponse<CopyrightDetails>>() {
                    }.getType();
                    response = gson.fromJson(responseString, t);
                    // Any exception from parsing or from checkResponse lands in the catch block.
                    // The page then shows the error state with a format toast, and nothing is
                    // rendered.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    LogUtils.w(e);
                    return;
                }
                // There are three outcomes. Success stores both the parsed and the raw data and
                // renders them; a not-logged-in status opens LoginAct; any other status shows the
                // server's message.
                if (response.isSuccess()) {
                    mInfo = response.getData();
                    // 保存当前内容的信息
                    contents = responseString;
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    setContentData(response.getData());
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(CopyrightOrderDetailsAct.this));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    /**
     * Fills the page from one response, and may run again after each reload. Which row behaviour
     * is used depends on the pay state: editable pickers while unpaid, read-only viewers once
     * paid.
     */
    private void setContentData(final CopyrightDetails info) {
        mInfo = info;
        nameTV.setText(getIntent().getStringExtra("name"));
        orderNumTV.setText(getIntent().getStringExtra("id"));
        dateTV.setText(info.getCtime());
        upordown.setImageResource(R.mipmap.up);
        //总服务费

        if (!TextUtils.isEmpty(info.getTotalMoney()) && Util.String2Double(info.getTotalMoney()) > 0) {
            sums.setText(formatMoney(info.getTotalMoney()));
            mPopup.getmTotalCost().setText(formatMoney(info.getTotalMoney()));
        } else {
            sums.setText(getString(R.string.order_need_confirm));
            sums.setTextColor(Color.parseColor("#fc0101"));

            mPopup.getmTotalCost().setText(getString(R.string.order_need_confirm));
            mPopup.getmTotalCost().setTextColor(Color.parseColor("#fc0101"));
            layout.setVisibility(View.GONE);
            mPopup.getLayout().setVisibility(View.GONE);
        }

        //服务费
        if (!TextUtils.isEmpty(info.getMoneyserve()) && Util.String2Double(info.getMoneyserve()) > 0) {
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
            mPopup.getmServiceCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
        }

        //官费
        if (!TextUtils.isEmpty(info.getMoneyofficial()) && Util.String2Double(info.getMoneyofficial()) > 0) {
            mPopup.getmOfficialCost().setValue(formatMoney(info.getMoneyofficial()));
            mPopup.getmOfficialCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            mPopup.getmOfficialCost().setValue(getString(R.string.order_need_confirm));
            mPopup.getmOfficialCost().setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        }

        //税费
        if (!TextUtils.isEmpty(info.getMoneytax()) && Util.String2Double(info.getMoneytax()) > 0) {
            mPopup.getmTaxCost().setValue(formatMoney(info.getMoneytax()));
            mPopup.getmTaxCost().setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            mPopup.getmTaxCost().setValue(getString(R.string.order_need_confirm));
            mPopup.getmTaxCost().setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        }

        //支付状态 2已支付
        if ("2".equals(String.valueOf(info.getCopyrighttrade()))) {
            stateTVPair.setValue(getString(R.string.my_orders_already_pay));
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            layout.setVisibility(View.GONE);
            mPopup.getLayout().setVisibility(View.GONE);
        } else {
            stateTVPair.setValue(getString(R.string.order_pay_need));
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        }

        // This branch is chosen from Util.getPayState's text, not from the trade code checked
        // above. Unpaid orders get pickers opened for a result, so any edit that returns RESULT_OK
        // reloads the page.
        if (!"已支付".equals(Util.getPayState(info.getCopyrighttrade()))) {
            applicantTVPair.setTitleClick(R.string.service_applicant, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(MyApplicantsAct.newIntent(CopyrightOrderDetailsAct.this,
                            "copyright", CopyrightOrderDetailsAct.this.getIntent().getStringExtra("id")), REQUEST_APP_CODE);
                }
            });
            // An empty contact name shows the "to be perfected" placeholder and marks the row
            // incomplete; otherwise the name itself is shown as complete.
            if (TextUtils.isEmpty(info.getCopyrightcontactionName())) {
                applicantTVPair.setValue(R.string.service_info_to_be_perfect);
                applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
            } else {
                applicantTVPair.setValue(info.getCopyrightcontactionName());
                applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            }

            addressTVPair.setTitleClick(R.string.service_address, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses mInfo.getId() at click time, while the applicant and invoice
                    // pickers pass the intent's "id".
                    startActivityForResult(ReceiveAddressAct.newIntent(CopyrightOrderDetailsAct.this, 1, mInfo.getId(), "copyright"),
                            REQUEST_ADDRESS_CODE);
                }
            });
            if (TextUtils.isEmpty(info.getCopyrightreceiverAddress())) {
                addressTVPair.setValue(R.string.service_info_to_be_perfect);
                addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
            } else {
                addressTVPair.setValue(info.getCopyrightreceiverAddress());
                addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            }


            // When there is no invoice name, an invoice type of "2" still counts as a complete
            // personal invoice. Any other type shows the placeholder and is marked incomplete.
            if (TextUtils.isEmpty(info.getCopyrightinvoiceName())) {
                if ("2".equals(mInfo.getCopyrightinvoiceType())) {
                    invoiceTVPair.setValue(getString(R.string.service_invoice_personal));
                    invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                } else {
                    invoiceTVPair.setValue(R.string.service_info_to_be_perfect);
                    invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
                }
            } else {
                invoiceTVPair.setValue(info.getCopyrightinvoiceName());
                invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            }
        } else {
            // In the read-only mode, missing values are replaced by "not edited" text, and every
            // row is marked complete whatever its content.
            String applicantName = info.getCopyrightcontactionName();
            if (TextUtils.isEmpty(applicantName)) {
                applicantName = getString(R.string.order_info_has_not_edited);
            }
            applicantTVPair.setTitleValueClick(R.string.service_applicant, applicantName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the captured info, so it reflects the data from the
                    // render that installed it. Each reload installs a new listener.
                    if (TextUtils.isEmpty(info.getCopyrightcontactionName())) {
                        showToast(R.string.tip_order_info_has_not_edited);
                    } else if (TextUtils.isEmpty(info.getApplytype())) {
                        showToast(R.string.tip_order_applicant_data_error);
                    } else {
                        Applicant applicant = new Applicant();
                        applicant.setApplicantName(info.getCopyrightcontactionName());
                        applicant.setCardnum(info.getCardnum());
                        applicant.setType(info.getApplytype());
                        startActivity(ApplicantAct.newIntent(CopyrightOrderDetailsAct.this, applicant, "copyright"));
                    }
                }
            });
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

            String receiveAddress = info.getCopyrightreceiverAddress();
            if (TextUtils.isEmpty(receiveAddress)) {
                receiveAddress = getString(R.string.order_info_has_not_edited);
            }
            addressTVPair.setTitleValueClick(R.string.service_address, receiveAddress, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(info.getCopyrightreceiverAddress())) {
                        showToast(R.string.tip_order_info_has_not_edited);
                    } else {
                        // The address object is assembled from the contact name plus the receiver
                        // tel, address and postcode fields.
                        ReceiveAddress address = new ReceiveAddress();
                        address.setName(info.getCopyrightcontactionName());
                        address.setTel(info.getCopyrightreceiverTel());
                        address.setAddress(info.getCopyrightreceiverAddress());
                        address.setPostcode(info.getCopyrightreceiverPostcode());
                        startActivity(CheckReceiveAddressAct.newIntent(CopyrightOrderDetailsAct.this, address));
                    }
                }
            });
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

            if (TextUtils.isEmpty(info.getCopyrightinvoiceName())) {
                if ("2".equals(mInfo.getCopyrightinvoiceType())) {
                    invoiceTVPair.setValue(getString(R.string.service_invoice_personal));
                } else {
                    invoiceTVPair.setValue(getString(R.string.order_info_has_not_edited));
                }
            } else {
                invoiceTVPair.setValue(info.getCopyrightinvoiceName());
            }
            // This replaces the invoice picker set in showContent with a viewer. Type "2" without
            // a name opens the viewer with the personal-invoice label.
            invoiceTVPair.setTitleClick(R.string.service_invoice_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(info.getCopyrightinvoiceName())) {
                        if ("2".equals(info.getCopyrightinvoiceType())) {
                            startActivity(CheckInvoiceAct.newIntent(CopyrightOrderDetailsAct.this, getString(R.string.service_invoice_personal)));
                        } else {
                            showToast(R.string.tip_order_info_has_not_edited);
                        }
                    } else {
                        startActivity(CheckInvoiceAct.newIntent(CopyrightOrderDetailsAct.this, info.getCopyrightinvoiceName()));
                    }
                }
            });
            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }

    }

    /**
     * Formats amounts through FormatMoneyUtil with this activity as the context, so totals and fee
     * rows share a single format.
     */
    private String formatMoney(String money) {
        return FormatMoneyUtil.formatMoney(this, money);
    }


    //下拉提示


    private PayPopup mPopup;

    /**
     * There are three cases. A paid order just hides the popup layout, a positive total starts the
     * purchase request, and anything else shows a wait toast until a total exists.
     */
    private void checkPay() {
        if ("2".equals(mInfo.getCopyrighttrade())) {
            mPopup.getLayout().setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mInfo.getTotalMoney()) && Util.String2Double(mInfo.getTotalMoney()) > 0) {
            buyCopyright(mInfo.getId());
        } else {
            //等合计出来
            showToast(getString(R.string.wait_ok));
        }
    }


    /**
     * Receives the order id from mInfo. On success it hands the returned trade flag and order
     * number to PayAct.
     */
    private void buyCopyright(String trademarkId) {
        APIClient.buyCopyright(trademarkId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // The purchase shares mHttpHandler with loadData, so starting a purchase replaces
                // a pending reload as the tracked request, and vice versa.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // onFinish clears the handler and hides the loading view after success and failure
                // alike.
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                BuyPatentResponse response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(responseString, BuyPatentResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_http_request_error);
                    return;
                }
                if (response.isSuccess()) {
                    // PayAct is opened for a result. A RESULT_OK return reloads the order so that
                    // its new pay state is shown.
                    startActivityForResult(PayAct.newIntent(CopyrightOrderDetailsAct.this,
                            response.getTrade_flag(), response.getOrderNo()), REQUEST_CODE_PAY);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(CopyrightOrderDetailsAct.this));
                } else {
                    // A parse error and a network failure both show the same HTTP error toast.
                    // Only the server's status messages differ here.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; cancelled returns and unknown request codes leave the
        // page as it is.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_APP_CODE:
                case REQUEST_ADDRESS_CODE:
                case REQUEST_CODE_PAY:
                case REQUEST_BILL_CODE:
                    loadData();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen closes goes through the same
        // HttpHanderUtil.cancel call that is used whenever a new request starts.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
