/*
 * Builds the settings screen, whose rows open other screens, show and clear the cache size, or
 * check for an app update. The update check is the only chain of calls: checkUpdate sends the
 * installed version code and platform, parses the JSON reply into a BaseResponse of AppUpdate, and
 * compares the server's version code with the local one. When the server's code is newer,
 * updateDialog offers an InstallAppTask. Two fields hold the shared state: mHttpHandler for a
 * check in flight and mInstallAppTask for a running download. onDestroy cancels both.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AppUpdate;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.lockpattern.ManagerLockPatternAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DataClearUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.lang.reflect.Type;

public class SettingAct extends BaseActivity {
	/**
	 * The version-check handler in flight. onPreExecute sets it and onFinish clears it, so a new
	 * check can cancel an older one and onDestroy can stop it.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Non-null while an update download is running. The dialog's update button starts a task only
	 * when this is null, so repeated taps start no second download.
	 */
	private InstallAppTask mInstallAppTask;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, SettingAct.class);
		return intent;
	} 

	@Override
	protected int getContentViewResId() {
		return R.layout.act_setting;
	}

	@Override
	public void initData() {
	}

	@Override
	public void findViews() {
		// The header's left button uses BaseActivity's back listener to leave the screen.
		HeaderView headerView = (HeaderView) findViewById(R.id.header);
		headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
		headerView.setTitle(R.string.header_title_setting);
		headerView.setLeftListener(new BaseActivity.BackListener());

		TitleValuePairView modifyPwdPairTV = (TitleValuePairView) findViewById(R.id.setting_modify_pwd);
		modifyPwdPairTV.setTitleClick(R.string.setting_modify_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				startActivity(ModifyPwdAct.newIntent(SettingAct.this));
			}
		});

		TitleValuePairView managerLockPattern = (TitleValuePairView) findViewById(R.id.setting_manager_lock_pattern);
		managerLockPattern.setTitleClick(R.string.setting_app_gesture, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				startActivity(ManagerLockPatternAct.newIntent(SettingAct.this));
			}
		});

		TitleValuePairView aboutUsPairTV = (TitleValuePairView) findViewById(R.id.setting_about);
		aboutUsPairTV.setTitleClick(R.string.setting_about_us, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				startActivity(AboutUsAct.newIntent(SettingAct.this));
			}
		});
		
		TitleValuePairView userAgreementPairTV = (TitleValuePairView) findViewById(R.id.setting_user);
		userAgreementPairTV.setTitleClick(R.string.setting_user_agreement, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Without a connection it shows a toast and does not open the web page for the
				// agreement address.
				if(!HttpStateUtil.isConnect(SettingAct.this)) {
					showToast(R.string.tip_net_no_collect);
				} else {
					startActivity(WebAct.newIntent(SettingAct.this, getString(R.string.setting_user_agreement), APIClient.getUserAgreement()));
				}
			}
		});
		userAgreementPairTV.isBottom();

		TitleValuePairView contactUsPairTV = (TitleValuePairView) findViewById(R.id.setting_us);
		contactUsPairTV.setTitleClick(R.string.setting_collect_us, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				startActivity(ContactCustomerServiceAct.newIntent(SettingAct.this));
			}
		});

		TitleValuePairView feedbackPairTV = (TitleValuePairView) findViewById(R.id.setting_feedback);
		feedbackPairTV.setTitleClick(R.string.setting_feedback, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				startActivity(FeedbackAct.newIntent(SettingAct.this));
			}
		});

		TitleValuePairView updateVersionPairTV = (TitleValuePairView) findViewById(R.id.setting_version);
		updateVersionPairTV.setTitleClick(R.string.setting_update_version, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				checkUpdate();
			}
		});
		updateVersionPairTV.isBottom();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_setting_wifi);
		ToggleButton wifiButton = (ToggleButton) findViewById(R.id.setting_wifi_toggle_button);
		// Each change of the checked state only shows one of two fixed toasts. Nothing is stored
		// or sent.
		wifiButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showToast("打开");

				} else {
					showToast("关闭");
				}
			}
		});
		final TitleValuePairView cleanCachePairTV = (TitleValuePairView) findViewById(R.id.setting_clean);
		// Reading the cache size can throw. The stack trace is printed and the row keeps its
		// layout value, so the screen still opens.
		try {
			cleanCachePairTV.setValue(DataClearUtil.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cleanCachePairTV.setTitleClick(R.string.setting_clean_cache, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Clearing runs only after the user confirms. The size is then read again, so the
				// row shows what remains rather than a stale figure.
				AlertDialogUtil.showTitleMsgDialog(SettingAct.this, getResources().getString(R.string.setting_clean_cache_sure), "",
						new AlertDialogUtil.ConfirmListener() {
							@Override
							public void success() {
								DataClearUtil.clearAllCache(SettingAct.this);
								try {
									cleanCachePairTV.setValue(DataClearUtil.getTotalCacheSize(SettingAct.this));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
		cleanCachePairTV.isBottom();
	}

	@Override
	public void showContent() {
	}

	private void checkUpdate() {
		// Returns early when offline, before any request is sent or the loading view is shown.
		if (!HttpStateUtil.isConnect(getApplicationContext())) {
			showToast(R.string.tip_net_no_collect);
			return;
		}

		APIClient.androidAPKDownLoad(Constants.AppInfo.getVsersionCode(), Constants.AppInfo.getPlatform(), new TextHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				// Cancels any earlier check still tracked before this handler takes its place, so
				// at most one check is tracked at a time.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView(R.string.is_checking_update);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<AppUpdate> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<AppUpdate>>() {
					}.getType();
					// A parse error, or an exception from ResponseUtil.checkResponse, shows the
					// data-format toast and returns. onFinish still runs and hides the loading
					// view.
					response = (BaseResponse<AppUpdate>) NBSGsonInstrumentation.fromJson(gson, content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_data_format_error);
					return;
				}
				if (response.isSuccess()) {
					// The version is treated as current when the data is missing, the URL is
					// empty, or the server's code is not higher. Example: installed 12 and server
					// 12 is current; server 13 with a URL opens the dialog.
					if (response.getData() == null || TextUtils.isEmpty(response.getData().getUrl())
							|| response.getData().getVersioncode() <= Constants.AppInfo.getVsersionCode()) {
						showToast(R.string.this_is_the_latest_version);
					} else {
						updateDialog(getString(R.string.find_new_update), response.getData().getContent(), response.getData().getUrl());
					}
				} else {
					// For a failed status, a not-logged-in code sends the user to the login
					// screen. Any other code shows the mapped status message, with the server's
					// text passed along.
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(SettingAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A transport or HTTP failure shows the same toast as a bad reply.
				showToast(R.string.tip_data_format_error);
			}

			@Override
			public void onFinish() {
				// Runs after either success or failure. It releases the tracked handler so
				// onDestroy has nothing left to cancel, and it hides the loading view shown in
				// onPreExecute.
				mHttpHandler = null;
				hideLoadingView();
			}
		});
	}

	private void updateDialog(String title, String message, final String url) {
		// Offers the new version with the server's description as the message. Cancel only closes
		// the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title).setMessage(message).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mInstallAppTask == null) {
					// The download URL comes from the server reply that checkUpdate accepted.
					mInstallAppTask = new InstallAppTask(SettingAct.this, getString(R.string.app_update), url);
					mInstallAppTask.setOnLoadListener(new InstallAppTask.OnLoadListener() {
						@Override
						public void onFail() {
							// Whether the download fails or succeeds, the listener cancels and
							// drops the task, which lets a later tap on update start a new one.
							if (mInstallAppTask != null) {
								mInstallAppTask.cancel(true);
								mInstallAppTask = null;
							}
							showToast(R.string.update_error);
						}

						@Override
						public void onSecuses() {
							if (mInstallAppTask != null) {
								mInstallAppTask.cancel(true);
								mInstallAppTask = null;
							}
						}
					});
					// Starts the task through the instrumentation wrapper with no parameters. The
					// URL was already given to the constructor.
					NBSAsyncTaskInstrumentation.execute(mInstallAppTask, new Void[0]);
				}
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	protected void onDestroy() {
		// Stops a running download and any pending version check before the activity is torn down,
		// so their callbacks do not touch a destroyed screen.
		if (mInstallAppTask != null) {
			mInstallAppTask.cancel(true);
			mInstallAppTask = null;
		}
		HttpHanderUtil.cancel(mHttpHandler);
		mHttpHandler = null;
		super.onDestroy();
	}

}
