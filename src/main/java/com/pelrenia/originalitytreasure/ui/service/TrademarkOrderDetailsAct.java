/*
 * Loads one trademark order by the id passed in the intent and shows it. The user can fill in or
 * view the applicant, address, invoice, category and power-of-attorney rows, and can start
 * payment. findViews wires the views and calls loadData. A successful load stores the order in
 * mInfo and the raw JSON in contents, then setContentData fills every row, the price line and the
 * PayPopup cost breakdown. Paid orders get view-only handlers; unpaid orders get pickers that
 * return a result. Payment runs checkPay, then buyTrademark, then PayAct, and onActivityResult
 * reloads the order after any RESULT_OK. loadData and buyTrademark share mHttpHandler, so starting
 * either request cancels the one still running.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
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
import com.pelrenia.uimodule.widget.TitleValuePairView.TitleValuePairStatus;

import java.lang.reflect.Type;

public class TrademarkOrderDetailsAct extends BaseActivity {

    /**
     * Builds the launch intent. The "id" extra is both the key loadData fetches with and the order
     * number shown in orderNumTV. The "name" extra is shown as the title and passed on to
     * TrademarkDetailsAct.
     */
    public static Intent newIntent(Context context, String brandId, String brandName) {
        Intent intent = new Intent(context, TrademarkOrderDetailsAct.class);
        intent.putExtra("id", brandId);
        intent.putExtra("name", brandName);
        return intent;
    }

    /**
     * Payment breakdown popup that mirrors the total shown in sums. setContentData sets its total,
     * service, official and tax rows and its pay layout visibility together with the page's own.
     */
    private PayPopup mPopup;
    /**
     * The request currently in flight. Each request's onPreExecute cancels the previous one and
     * stores itself, and its onFinish clears the field, so at most one request (order fetch or
     * purchase) is tracked at a time.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private DefaultView mDefaultView;

    private LinearLayout contentLL;
    private TextView nameTV;
    private TextView orderNumTV;
    private TextView dateTV;
    private TitleValuePairView stateTVPair;

    private TitleValuePairView classifyTVPair;
    private TitleValuePairView proxyTVPair;
    private TitleValuePairView applicantTVPair;
    private TitleValuePairView addressTVPair;
    private TitleValuePairView invoiceTVPair;

    /**
     * These six request codes are all handled the same way in onActivityResult: a RESULT_OK from
     * any of them triggers a full reload.
     */
    private static final int REQUEST_POWER_CODE = 0x01; // 授权书
    private static final int REQUEST_BILL_CODE = 0x02; // 发票信息
    private static final int REQUEST_CODE_PAY = 0x03; // 支付结果
    private static final int REQUEST_ADDRESS_CODE = 0x04; // 地址选择
    private static final int REQUEST_APP_CODE = 0x05; // 申请人选择
    private static final int REQUEST_CATEGORY_CODE = 0x06; // 商标类目

    /**
     * Null until the first successful load, then replaced on every successful reload. Only the
     * proxy row handlers check it for null before use.
     */
    private TrademarkDetails mInfo;

    private ImageView upordown;
    private TextView sums;
    private LinearLayout top;
    /**
     * Raw JSON body of the last successful order fetch, passed unchanged to TrademarkDetailsAct
     * when the header is tapped. It stays null until a load succeeds.
     */
    private String contents;
    /**
     * Default text colours captured once from the layout, before any red is applied. A reload with
     * a positive price can then restore them after an earlier load painted the totals red.
     */
    private ColorStateList mSumsColor;
    private ColorStateList mTotalCostColor;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_trademark_order_details;
    }

    @Override
    protected void initData() {
        // The popup must exist before showContent and setContentData run, because both read its
        // views or set its listener.
        mPopup = new PayPopup(this, getWindow(), 0, 0);
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.trademark_details);
        headerView.setLeftListener(new BackListener());

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        contentLL = (LinearLayout) findViewById(R.id.ll_trademark_order_details_content);
        mDefaultView.setHidenOtherView(contentLL);
        // Tapping the error/empty view retries the whole fetch.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData();
            }
        });

        upordown = (ImageView) findViewById(R.id.upordown);
        sums = (TextView) findViewById(R.id.sum);
        top = (LinearLayout) findViewById(R.id.top);
        stateTVPair = (TitleValuePairView) findViewById(R.id.trademark_order_details_state);
        applicantTVPair = (TitleValuePairView) findViewById(R.id.trademark_order_details_applicant);
        addressTVPair = (TitleValuePairView) findViewById(R.id.trademark_order_details_address);
        invoiceTVPair = (TitleValuePairView) findViewById(R.id.trademark_order_details_invoice);
        classifyTVPair = (TitleValuePairView) findViewById(R.id.trademark_order_details_classify);

        proxyTVPair = (TitleValuePairView) findViewById(R.id.trademark_power);
        proxyTVPair.isBottom();

        nameTV = (TextView) findViewById(R.id.trademark_order_details_name);
        orderNumTV = (TextView) findViewById(R.id.trademark_order_details_id);
        dateTV = (TextView) findViewById(R.id.trademark_order_details_date);
        RelativeLayout headerRL = (RelativeLayout) findViewById(R.id.rl_trademark_order_details_header);
        headerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the intent's name and whatever contents currently
                // holds, which is null if no load has succeeded yet.
                startActivity(TrademarkDetailsAct.newIntent(mContext, getIntent()
                        .getStringExtra("name"), contents));
            }
        });

        layout = (LinearLayout) findViewById(R.id.layout);
        btn_patent_pay = (TextView) findViewById(R.id.btn_patent_pay);
        btn_patent_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom pay button and the popup's pay action both go through checkPay, so
                // the paid and price guards apply to both.
                checkPay();
            }
        });

        // Called last so every view field above is assigned before the response callback writes to
        // it.
        loadData();
    }

    private LinearLayout layout;
    private TextView btn_patent_pay;

    @Override
    protected void showContent() {
        // Tapping the total row opens the cost breakdown popup anchored to that row.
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
                // Default editable invoice handler: opens the invoice picker in selection mode for
                // this order. A RESULT_OK reloads the order. For paid orders, setContentData
                // rebinds this row to a viewer.
                startActivityForResult(MyInvoicesAct.newIntent(mContext, true, mInfo.getId(), "trademark"), REQUEST_BILL_CODE);
            }
        });

        classifyTVPair.setTitleClick(R.string.trademark_detail_kind, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens category editing with an empty third argument. The paid branch of
                // setContentData rebinds the row with "1" instead.
                startActivityForResult(TradeMarkCategoryAct.newIntent(mContext, mInfo.getId(), ""), REQUEST_CATEGORY_CODE);
            }
        });

        proxyTVPair.setTitleClick(R.string.header_title_service_upload_proxy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a licence URL already exists, the stored power of attorney is shown.
                // Otherwise the upload screen is opened for a result, and a successful upload
                // reloads the order.
                if (mInfo != null) {
                    if (!TextUtils.isEmpty(mInfo.getLiceurl())) {
                        startActivity(TrademarkShowPowerAct.newIntent(mContext, mInfo));
                    } else {
                        startActivityForResult(TrademarkPowerAct.newIntent(mContext, mInfo), REQUEST_POWER_CODE);
                    }
                } else
                    showToast(R.string.no_power_info);


            }
        });
    }

    /**
     * The id is re-read from the intent on every call, so retries and post-result reloads always
     * fetch the same order.
     */
    private void loadData() {
        String brandId = getIntent().getStringExtra("id");

        APIClient.trademarkInfo(brandId, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any running request, including a pending purchase, before this fetch
                // takes over the shared handler slot.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // The loading status is set before the request runs. Every outcome below moves it
                // to showData or error.
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                BaseResponse<TrademarkDetails> baseResponse = null;

                try {
                    Gson gson = new Gson();

                    // A TypeToken is needed so Gson keeps the generic TrademarkDetails type inside
                    // BaseResponse, which would be lost to erasure with a plain class literal.
                    Type jsonType = new TypeToken<BaseResponse<TrademarkDetails>>() {
                    }.getType();

                    baseResponse = gson.fromJson(response, jsonType);

                    // Any exception from parsing or from checkResponse ends here as a data-format
                    // error. baseResponse is therefore non-null below this block.
                    ResponseUtil.checkResponse(baseResponse);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // Three outcomes: success fills the page, a not-logged-in status opens login, and
                // any other status shows the server's message mapped by StatusMsg.
                if (baseResponse.isSuccess()) {
                    mInfo = baseResponse.getData();
                    // contents is stored only on success, so a failed reload keeps the previous
                    // JSON for the header link.
                    contents = response;

                    // The view is switched to showData before the rows are filled, so the content
                    // becomes visible with the fresh values.
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    setContentData(baseResponse.getData());
                } else if (StatusMsg.isNoLogin(baseResponse.getStatus())) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    startActivity(LoginAct.newIntent(mContext));
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(baseResponse.getStatus(), baseResponse.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                // Transport failure. The view shows its error state so that tapping it retries
                // through the listener set in findViews.
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(response);
            }
        });
    }

    /**
     * Fills the page in fixed order: header, totals and the three cost rows, pay state, category,
     * proxy, then the per-row handlers for paid or unpaid orders. The pay-state block runs after
     * the price block on purpose. With price "120" the pay layouts are first made visible, then a
     * pay state such as "2" hides them again. A pay state of "1" leaves them visible.
     */
    private void setContentData(final TrademarkDetails info) {
        mInfo = info;
        nameTV.setText(getIntent().getStringExtra("name"));
        orderNumTV.setText(getIntent().getStringExtra("id"));
        dateTV.setText(info.getCtime());
        upordown.setImageResource(R.mipmap.up);
        // The colours are captured only on the first call, before any red has been set on these
        // views.
        if (mSumsColor == null) {
            mSumsColor = sums.getTextColors();
            mTotalCostColor = mPopup.getmTotalCost().getTextColors();
        }

        // A missing or non-positive price (for example "" or "0") shows the need-confirm text in
        // red and hides both pay layouts. A positive price shows the formatted amount in the
        // captured default colours.
        if (!TextUtils.isEmpty(info.getPrice())
                && Util.String2Double(info.getPrice()) > 0) {
            sums.setText(formatMoney(info.getPrice()));
            sums.setTextColor(mSumsColor);
            mPopup.getmTotalCost().setText(formatMoney(info.getPrice()));
            mPopup.getmTotalCost().setTextColor(mTotalCostColor);
            layout.setVisibility(View.VISIBLE);
            mPopup.getLayout().setVisibility(View.VISIBLE);
        } else {
            sums.setText(R.string.order_need_confirm);
            sums.setTextColor(Color.parseColor("#fc0101"));
            mPopup.getmTotalCost().setText(R.string.order_need_confirm);
            mPopup.getmTotalCost().setTextColor(Color.parseColor("#fc0101"));
            layout.setVisibility(View.GONE);
            mPopup.getLayout().setVisibility(View.GONE);
        }

        // Both branches write the formatted service fee. Only a positive amount also marks the row
        // COMPLETE; otherwise its status is left as it was.
        if (!TextUtils.isEmpty(info.getMoneyserve())
                && Util.String2Double(info.getMoneyserve()) > 0) {
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
            mPopup.getmServiceCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
        }

        // Unlike the service fee, a missing or non-positive official fee shows the need-confirm
        // text and is marked INCOMPLETE.
        if (!TextUtils.isEmpty(info.getMoneyofficial())
                && Util.String2Double(info.getMoneyofficial()) > 0) {
            mPopup.getmOfficialCost().setValue(formatMoney(info.getMoneyofficial()));
            mPopup.getmOfficialCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPopup.getmOfficialCost().setValue(R.string.order_need_confirm);
            mPopup.getmOfficialCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        if (!TextUtils.isEmpty(info.getMoneytax())
                && Util.String2Double(info.getMoneytax()) > 0) {
            mPopup.getmTaxCost().setValue(formatMoney(info.getMoneytax()));
            mPopup.getmTaxCost().setStatus(TitleValuePairStatus.COMPLETE);
        } else {
            mPopup.getmTaxCost().setValue(R.string.order_need_confirm);
            mPopup.getmTaxCost().setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        // Any pay state other than "1" or the empty string is shown as paid, and both pay layouts
        // are hidden. This applies even when the price block above just made them visible.
        if (!"1".equals(String.valueOf(info.getTrademarkPayState())) && !"".equals(String.valueOf(info.getTrademarkPayState()))) {
            stateTVPair.setValue(R.string.my_orders_already_pay);
            stateTVPair.setStatus(TitleValuePairStatus.COMPLETE);
            layout.setVisibility(View.GONE);
            mPopup.getLayout().setVisibility(View.GONE);
        } else {
            stateTVPair.setValue(R.string.my_orders_need_pay);
            stateTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
        }

        // An empty classify state shows the not-chosen label; any other value, including null,
        // shows the finished label.
        if ("".equals(info.getClassifystate())) {
            classifyTVPair.setValue(R.string.trademark_detail_category_no);

        } else {
            classifyTVPair.setValue(R.string.trademark_detail_category_finish);
        }

        // State "4" with no licence URL shows the export label. Otherwise the label depends only
        // on whether a licence URL exists: the click label without one, the view label with one.
        if ("4".equals(mInfo.getState()) && TextUtils.isEmpty(mInfo.getLiceurl())) {
            proxyTVPair.setValue(R.string.trademark_detail_export);
        } else {
            proxyTVPair.setValue(TextUtils.isEmpty(mInfo.getLiceurl()) ? getString(R.string.trademark_detail_click) : getString(R.string.trademark_look));
        }

        // Paid orders get read-only viewers on every row, rebinding the editable handlers set in
        // showContent. The check uses the label Util.getPayState returns, not the raw state that
        // the block above tests.
        if ("已支付".equals(Util.getPayState(info.getTrademarkPayState()))) { //已支付只可查看并不可编辑
            // The row shows a not-edited placeholder when no applicant name is stored, but the
            // click handler still checks the stored name itself.
            String name = info.getApplyname();
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.order_info_has_not_edited);
            }
            applicantTVPair.setTitleValueClick(R.string.service_applicant, name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer needs both a name and an applicant type. If either is missing,
                    // the user sees a specific toast instead of an incomplete applicant.
                    if (TextUtils.isEmpty(info.getApplyname())) {
                        showToast(R.string.tip_order_info_has_not_edited);
                        return;
                    }
                    if (TextUtils.isEmpty(info.getApplicanttype())) {
                        showToast(R.string.tip_order_applicant_data_error);
                        return;
                    }
                    // The applicant's licence is taken from getLicenseurl, which is separate from
                    // getLiceurl, the field that drives the power-of-attorney row.
                    Applicant item = new Applicant();
                    item.setApplicantName(info.getApplyname());
                    item.setLiceurl(info.getLicenseurl());
                    item.setFrontcardurl(info.getFrontcardurl());
                    item.setType(info.getApplicanttype());

                    startActivity(ApplicantAct.newIntent(mContext, item, "brand"));
                }
            });
            applicantTVPair.setStatus(TitleValuePairStatus.COMPLETE);

            String address = info.getAddress();
            if (TextUtils.isEmpty(address)) {
                address = getString(R.string.order_info_has_not_edited);
            }
            addressTVPair.setTitleValueClick(R.string.service_address, address, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(info.getAddress())) {
                        showToast(R.string.tip_order_info_has_not_edited);
                        return;
                    }

                    // The viewer receives the receiver, phone, address and postcode stored on the
                    // order; only the address is required for it to open.
                    ReceiveAddress item = new ReceiveAddress();
                    item.setName(info.getReceivername());
                    item.setTel(info.getTel());
                    item.setAddress(info.getAddress());
                    item.setPostcode(info.getPostcode());

                    startActivity(CheckReceiveAddressAct.newIntent(mContext, item));
                }
            });
            addressTVPair.setStatus(TitleValuePairStatus.COMPLETE);

            // An empty invoice name with invoice type "2" is shown as a personal invoice. An empty
            // name with any other type shows the not-edited placeholder.
            if (TextUtils.isEmpty(info.getInvoicename())) {
                if ("2".equals(info.getInvoicetype())) {
                    invoiceTVPair.setValue(R.string.service_invoice_personal);
                } else {
                    invoiceTVPair.setValue(R.string.order_info_has_not_edited);
                }
            } else {
                invoiceTVPair.setValue(info.getInvoicename());
            }
            invoiceTVPair.setTitleClick(R.string.service_invoice_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the display rule above. Type "2" with no name opens the viewer with
                    // the personal-invoice label as its title, and other types with no name only
                    // show a toast.
                    if (TextUtils.isEmpty(info.getInvoicename())) {
                        if (!"2".equals(info.getInvoicetype())) {
                            showToast(R.string.tip_order_info_has_not_edited);
                            return;
                        } else {
                            startActivity(CheckInvoiceAct.newIntent(mContext, getString(R.string.service_invoice_personal)));
                        }
                    } else {
                        startActivity(CheckInvoiceAct.newIntent(mContext, info.getInvoicename()));
                    }
                }
            });
            invoiceTVPair.setStatus(TitleValuePairStatus.COMPLETE);

            // On a paid order, a missing power of attorney is shown as not edited but still marked
            // COMPLETE, since it can no longer be uploaded here.
            if (TextUtils.isEmpty(mInfo.getLiceurl())) {
                proxyTVPair.setValue(R.string.order_info_has_not_edited);
                proxyTVPair.setStatus(TitleValuePairStatus.COMPLETE);
            } else {
                proxyTVPair.setValue(R.string.trademark_look);
            }
            // Replaces the upload-or-view handler from showContent: a paid order with no licence
            // URL only gets a toast instead of the upload screen.
            proxyTVPair.setTitleClick(R.string.header_title_service_upload_proxy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfo != null) {
                        if (!TextUtils.isEmpty(mInfo.getLiceurl()))
                            startActivity(TrademarkShowPowerAct.newIntent(mContext, mInfo));
                        else
                            showToast(R.string.tip_order_info_has_not_edited);
                    } else
                        showToast(R.string.no_power_info);
                }
            });

            // With no category the row is marked END and keeps whatever handler it already had.
            // Otherwise it is rebound to open the category screen with "1" and no result code, so
            // no reload follows.
            if ("".equals(info.getClassifystate())) {
                classifyTVPair.setValue(R.string.trademark_detail_category_no);
                classifyTVPair.setStatus(TitleValuePairStatus.END);

            } else {
                classifyTVPair.setValue(R.string.trademark_detail_category_finish);
                classifyTVPair.setTitleClick(R.string.trademark_detail_kind, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(TradeMarkCategoryAct.newIntent(mContext, mInfo.getId(), "1"));
                    }
                });
            }

        } else {
            // Unpaid orders get editable pickers opened for a result. A RESULT_OK from any of them
            // reloads the order through onActivityResult.
            applicantTVPair.setTitleClick(R.string.service_applicant, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(MyApplicantsAct.newIntent(mContext, "brand", mInfo.getId()), REQUEST_APP_CODE);
                }
            });
            if (TextUtils.isEmpty(info.getApplyname())) {
                applicantTVPair.setValue(R.string.service_info_to_be_perfect);
                applicantTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                applicantTVPair.setValue(info.getApplyname());
                applicantTVPair.setStatus(TitleValuePairStatus.COMPLETE);
            }

            addressTVPair.setTitleClick(R.string.service_address, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(ReceiveAddressAct.newIntent(mContext, 1, mInfo.getId(), "trademark"), REQUEST_ADDRESS_CODE);
                }
            });

            // The address row shows the receiver's name rather than the address, and its
            // completeness is judged by that name.
            if (TextUtils.isEmpty(info.getReceivername())) {
                addressTVPair.setValue(R.string.service_info_to_be_perfect);
                addressTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
            } else {
                addressTVPair.setValue(info.getReceivername());
                addressTVPair.setStatus(TitleValuePairStatus.COMPLETE);
            }
            // Same invoice rule as the paid branch, but the rows are also marked COMPLETE or
            // INCOMPLETE: type "2" with no name counts as complete.
            if (TextUtils.isEmpty(info.getInvoicename())) {
                if ("2".equals(info.getInvoicetype())) {
                    invoiceTVPair.setValue(R.string.service_invoice_personal);
                    invoiceTVPair.setStatus(TitleValuePairStatus.COMPLETE);
                } else {
                    invoiceTVPair.setValue(R.string.service_info_to_be_perfect);
                    invoiceTVPair.setStatus(TitleValuePairStatus.INCOMPLETE);
                }
            } else {
                invoiceTVPair.setValue(info.getInvoicename());
                invoiceTVPair.setStatus(TitleValuePairStatus.COMPLETE);
            }

        }

    }

    /**
     * Formats with this activity as context, so locale-dependent resources come from the current
     * configuration.
     */
    private String formatMoney(String money) {
        return FormatMoneyUtil.formatMoney(this, money);
    }

    /**
     * 支付
     */
    private void checkPay() {
        // Pay state "2" is treated as already paid: the popup's pay layout is hidden and no
        // request is made.
        if ("2".equals(mInfo.getTrademarkPayState())) {
            //已支付
            mPopup.getLayout().setVisibility(View.GONE);
            return;
        }
        // A missing or non-positive price means the amount is still being confirmed, so the wait
        // toast is shown and the purchase is not attempted.
        if (TextUtils.isEmpty(mInfo.getPrice())
                || Util.String2Double(mInfo.getPrice()) <= 0) {
            showToast(R.string.wait_ok);
            return;
        }
        buyTrademark(mInfo.getId());
    }

    /**
     * Creates the purchase for this trademark and, on success, opens payment. It shares
     * mHttpHandler with loadData, so starting it cancels a running fetch and the other way round.
     */
    private void buyTrademark(String trademarkId) {
        APIClient.buyTrademark(trademarkId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // A loading overlay is shown for the purchase instead of switching DefaultView, so
                // the page content stays visible. onFinish hides it again.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();

            }

            @Override
            public void onSuccess(int statusCode, String response) {
                BuyPatentResponse baseResponse = null;

                try {
                    Gson gson = new Gson();
                    // The purchase reply is parsed straight into BuyPatentResponse, with no
                    // generic wrapper. Any parse or check failure shows the request-error toast,
                    // not the format-error toast.
                    baseResponse = gson.fromJson(response, BuyPatentResponse.class);
                    ResponseUtil.checkResponse(baseResponse);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_http_request_error);
                    return;
                }

                if (baseResponse.isSuccess()) {
                    // The purchase response supplies the trade flag and order number for PayAct.
                    // An OK pay result reloads the order in onActivityResult.
                    startActivityForResult(PayAct.newIntent(mContext,
                            baseResponse.getTrade_flag(), baseResponse.getOrderNo()), REQUEST_CODE_PAY);
                } else if (StatusMsg.isNoLogin(baseResponse.getStatus())) {
                    // A not-logged-in status only opens login; no reload is scheduled, so
                    // returning from login leaves the page as it was.
                    startActivity(LoginAct.newIntent(mContext));
                } else {
                    showToast(StatusMsg.getStatusMsg(baseResponse.getStatus(), baseResponse.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Each edit screen and the pay screen report back with RESULT_OK, and the whole order
            // is fetched again to refresh every row.
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                case REQUEST_POWER_CODE:
                case REQUEST_BILL_CODE:
                case REQUEST_ADDRESS_CODE:
                case REQUEST_APP_CODE:
                case REQUEST_CATEGORY_CODE:
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels whichever request is still stored, so neither a fetch nor a purchase is left
        // tracked after the activity is gone.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
