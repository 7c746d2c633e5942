/*
 * Lets the user rename an item. The launching intent carries the current name and the item's id,
 * and a watcher keeps the text field to 60 characters. The header's save button checks the input
 * and sends the new name through APIClient.updateCreation. On success the screen returns RESULT_OK
 * and closes.
 */
package com.pelrenia.originalitytreasure.ui.originality;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;

public class EditTextOriginalityNameAct extends BaseActivity{
	
	
	@ViewInject(R.id.et_text)
	EditText mText;
	
	/**
	 * Handler of the save request now running. It is set in onPreExecute, cleared in onFinish and
	 * cancelled in onDestroy.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	
	private class ContentChangeListener implements TextWatcher {
		/**
		 * Cuts anything past 60 characters; pasting 75 leaves the first 60 with the cursor at the
		 * end. The setText call fires this watcher again, but the length is then 60, so it does
		 * not loop.
		 */
		public void afterTextChanged(Editable s) {
			if (s.length()>60) {
				CharSequence str = s.subSequence (0,60);
				mText.setText(str);
				mText.setSelection(60);
				showToast("文本最多输入60个字!");
			}
		}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count) {    
        	
        }     
    }
	
	/**
	 * "value" fills the field and is later compared with the edited text; "originalityId" is the
	 * id sent with the update.
	 */
	public static Intent newIntent(Context context , String str , String originalityId ) {
		Bundle bundle = new Bundle();
		bundle.putString("value", str);
		bundle.putString("originalityId", originalityId);
		Intent intent = new Intent(context, EditTextOriginalityNameAct.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	@Override
	public int getContentViewResId() {
		return R.layout.act_edit_text_info;
	}
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		initHeaderRightText("名称" , "保存" , new SaveClick());
		String value = getIntent().getStringExtra("value");
		mText.setHint("创意名称");
		mText.setText(value);
		mText.setInputType(InputType.TYPE_CLASS_TEXT);
		mText.addTextChangedListener(new ContentChangeListener());
		KeyboardUtil.showSoftInputDelay(mText ,mText.getText().length());
	}
	
	private class SaveClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Checks run in this order: empty, unchanged, too long, no network. Only input that
			// passes all four is saved. The unchanged check compares with the name passed in, so
			// typing back the same name is refused.
			String name = mText.getText().toString();
			String value = getIntent().getStringExtra("value");
			
			if (TextUtils.isEmpty(name)) {
				showToast("创意名称不能为空");
				return ;
			} else if (value != null && value.equals(name)) {
				showToast("请填写新名称");
				return ;
			} 
			// The watcher already holds the field to 60 characters; this check repeats the limit
			// at save time.
			if(name.length()>60){
				
				showToast("名称最长六十个字");
				return;
			}
			if (!HttpStateUtil.isConnect(getApplicationContext())) {
				showToast("网络未连接！");
				return;
			}
			String originalityId = getIntent().getStringExtra("originalityId");
			saveData(name,originalityId);
		}
	}
	
	private void saveData(String name,String id) {
		KeyboardUtil.hideKeyboard(this, mText);
		// Only the id and the new name are filled in; the other two parameters are passed as null.
		APIClient.updateCreation(id,name,null, null, new AsyncHttpResponseHandler(){
			@Override
			protected void onPreExecute() {
				// Any earlier save still running is cancelled before this one takes the slot, so a
				// second tap replaces the first request.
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
				LogUtils.d(content);
				BaseResponse response;
				try {
					Gson gson = new Gson();
					response = gson.fromJson(content, BaseResponse.class);
					// Bad JSON or a failed response check shows the data-format toast and sets no
					// result.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				
				if (response.isSuccess()) {
					
					// The caller gets RESULT_OK with no extras.
					setResult(RESULT_OK);
					finish();
				} else {
					// A not-logged-in status opens the login screen instead of a toast, and this
					// screen stays open.
					if(StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(EditTextOriginalityNameAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
					}
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				showToast(R.string.load_server_failure);
			}
			
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpHanderUtil.cancel(mHttpHandler);
	}
	
}
