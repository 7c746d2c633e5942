package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.TextWatcher;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.json.JSONObject;

public class PatentDesignerAct extends BaseActivity {
	/**
	 * businessId names the record that receives the address, and businessType selects which
	 * follow-up call attaches it.
	 */
	public static Intent newIntent(Context context, String businessId, String businessType) {
		Intent intent = new Intent(context, PatentDesignerAct.class);
		intent.putExtra("businessId", businessId);
		intent.putExtra("businessType", businessType);
		return intent;
	}

	/**
	 * Without extras, businessType stays null, so after the address is saved none of the follow-up
	 * branches in submitAddress runs.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, PatentDesignerAct.class);
	}
	
	@ViewInject(R.id.consignee)
	EditText receive;
	
	@ViewInject(R.id.contact_information)
	EditText phone;
	
	@ViewInject(R.id.delivery_address)
	EditText address;
	
	@ViewInject(R.id.postcode_patent)
	EditText post;

    private AsyncHttpResponseHandler mHttpHandler;
    private String businessId;
    private String businessType;
	
	@Override
	public int getContentViewResId() {
		return R.layout.activity_patent_designer;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		businessId=getIntent().getStringExtra("businessId");
		businessType=getIntent().getStringExtra("businessType");
		// The save button checks the fields in order: name, phone, address, then postcode. It
		// stops at the first failure, shows a toast and moves the keyboard and cursor to the end
		// of the offending field.
		initHeaderRightText(R.string.add_address,R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String recName = receive.getText().toString().trim();
                if (TextUtils.isEmpty(recName)){
                    showToast("请输入收件人");
                    KeyboardUtil.showSoftInputDelay(receive,recName.length());
                    return;
                }
                if (!RegexUtil.isPersonName(recName)){
                    showToast(getString(R.string.person_name_format_tip));
                    KeyboardUtil.showSoftInputDelay(receive,recName.length());
                    return;
                }
                // A name must be non-empty, match the person-name pattern and be at most 40
                // characters after trimming.
                if (recName.length() > 40){
                    showToast("收件人最多40个字");
                    KeyboardUtil.showSoftInputDelay(receive,recName.length());
                    return;
                }

				String recTel = phone.getText().toString().trim();
                if (TextUtils.isEmpty(recTel)){
                    showToast("请输入联系方式");
                    KeyboardUtil.showSoftInputDelay(phone,recTel.length());
                    return;
                }
                // Either a landline or a mobile number format is accepted.
                if (!RegexUtil.isPhone(recTel) && !RegexUtil.isMobileNum(recTel)){
                    showToast("手机号或固定电话格式不正确");
                    KeyboardUtil.showSoftInputDelay(phone,recTel.length());
                    return;
                }

				String recAdd = address.getText().toString().trim();
                if (TextUtils.isEmpty(recAdd)){
                    showToast("请输入收件地址");
                    KeyboardUtil.showSoftInputDelay(address,recAdd.length());
                    return;
                }

				String recPost = post.getText().toString().trim();
                if (TextUtils.isEmpty(recPost)){
                    showToast("请输入邮政编码");
                    KeyboardUtil.showSoftInputDelay(post,recPost.length());
                    return;
                }
                // The postcode must be non-empty and match the zip-code pattern.
                if (!RegexUtil.isZipCode(recPost) && !TextUtils.isEmpty(recPost)){
                    showToast("邮编格式有误");
                    KeyboardUtil.showSoftInputDelay(post,recPost.length());
                    return;
                }
                ReceiveAddress receiver=new ReceiveAddress();
                receiver.setName(recName);
                receiver.setTel(recTel);
                receiver.setAddress(recAdd);
                receiver.setPostcode(recPost);
                submitAddress(receiver);

			}
		});
        // Caps the address at 200 characters. If 205 are pasted, the first 200 are kept, the
        // cursor goes to the end and a toast is shown. The setText call fires this watcher again,
        // but at length 200 the check fails, so it does not loop.
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable str) {
                int count = 200;
                if (str.length() > count) {
                    CharSequence text = str.subSequence(0, count);
                    address.setText(text);
                    address.setSelection(count);
                    showToast("邮寄地址最多为200个字");
                }
            }
        });
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, rather than being consumed by a child view, hides
		// the soft keyboard.
		InputMethodManager mIManager = (InputMethodManager) getSystemService(PatentDesignerAct.this.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so the event is
		// reported as unhandled.
		if (focus == null) {
			return false;
		}
		return mIManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
    /**
     * Saves the receiver first. Only after the server returns status "1" and the new address id is
     * the address linked to the business record.
     */
    private void submitAddress(ReceiveAddress receiver) {
		APIClient.AddRecAddress(receiver,new AsyncHttpResponseHandler(){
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
                try {
                    // All three keys, status, msg and id, must be present. Otherwise a
                    // JSONException falls to the catch and shows the data-format error, even when
                    // the status is a failure.
                    JSONObject jsonObject = new JSONObject(content);
                    String responseStatus = jsonObject.getString("status");
                    String responseMsg = jsonObject.getString("msg");
                    String receiverId = jsonObject.getString("id");
                    if ("1".equals(responseStatus)){
                        if ("brand".equals(businessType)){
                            submitTrademarkProposer(receiver,businessId);
                        }else if("copyright".equals(businessType)){
                            submitCopyrightReceiver(receiverId,businessId);
                        }else if("patent".equals(businessType)){
                            submitAddressList(businessId, null,receiver.getTel(), receiver.getAddress(), receiver.getPostcode(), null, receiver.getName());
                        }else if("certification".equals(businessType)){
                            submitCertificateReceiver(receiver);
                        }
                    }else {
                        // The status string is parsed as an integer for the message lookup; a
                        // non-numeric status is caught below as a format error.
                        showToast(StatusMsg.getStatusMsg(Integer.parseInt(responseStatus), responseMsg));
                    }
                }catch (Exception e){
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
	}

    private void submitTrademarkProposer(ReceiveAddress receiver,String trademarkId) {
        APIClient.submitTrademarkAddress(receiver,trademarkId,new AddHandler());
    }

    /**
     * Builds the address through the constructor in the order name, address, phone, postcode.
     */
    private void submitAddressList(String id, String recName, String recTel, String recAddress, String recPost, String recCardNum, String receiverName) {
        APIClient.submitPatentAddress(new ReceiveAddress(receiverName, recAddress, recTel, recPost), id, new AddHandler());
    }

    private void submitCopyrightReceiver(String receiverId,String copyrightId) {
        ReceiveAddress receiver = new ReceiveAddress();
        receiver.setId(receiverId);
        APIClient.submitCopyrightAddress(receiver,copyrightId,new AddHandler());
    }

    /**
     * Uses the businessId field directly, and passes null as the second argument.
     */
    private void submitCertificateReceiver(ReceiveAddress receiver){
        APIClient.updateCertifiInfo(businessId,null,receiver,new AddHandler());
    }

    /**
     * Shared response handler for the four follow-up calls. It registers itself in mHttpHandler,
     * so starting it cancels any earlier request still tracked there.
     */
    private class AddHandler extends AsyncHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            StringResponse response;
            try {
                response = new Gson().fromJson(content,new TypeToken<StringResponse>(){}.getType());
                ResponseUtil.checkResponse(response);
            }catch (Exception e){
                LogUtils.w(e);
                showToast(R.string.data_format_error);
                return;
            }

            // checkResponse runs inside the try above, so a response it rejects is treated as a
            // format error and never reaches these branches.
            if (response.isSuccess()){

                // RESULT_OK tells the caller that the address was attached, and the screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }else if(StatusMsg.isNoLogin(response.getStatus())){
                startActivity(LoginAct.newIntent(PatentDesignerAct.this));
            }else{
                showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtils.d(content);
            showToast(R.string.load_server_failure);
        }
    }
}
