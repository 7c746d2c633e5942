/*
 * Shows the user's label folders from the server in a pull-to-refresh list, loaded 20 per page, in
 * one of two modes chosen by the "option" extra. Mode 0 adds folders from a header button, opens a
 * folder on tap, and offers apply or delete on long press. OPTION_SELECT_FOLDER instead assigns
 * the creation given in the extras to the tapped folder and returns that folder as the result.
 * List loads share the mHttpHandler slot, while create, delete and assign calls share
 * mOptionHandler, and onDestroy hands both to HttpHanderUtil.cancel.
 */
package com.pelrenia.originalitytreasure.ui.folder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.TextWatcher;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.OriginalityFolderAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.ui.adapter.FoldersAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;

import java.util.List;

public class FoldersAct extends BaseActivity {

	/**
	 * Bound through the ViewInject annotation to ids in act_folders; emptyLayout is shown only
	 * when a successful load leaves the adapter with no items.
	 */
	@ViewInject(R.id.no_folder)
	LinearLayout emptyLayout;
	@ViewInject(R.id.folders_list_view)
	PullRefreshListView mListView;
	@ViewInject(R.id.folders_defult)
	DefaultView mDefView;
	private FoldersAdapter mAdapter;
	/**
	 * Handler of the latest list load: it is set in onPreExecute and cleared in onFinish, and a
	 * new load first passes the previous one to HttpHanderUtil.cancel.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Slot shared by newFolder, defFoder, saveData and modifyTrademarkFolder, so starting any one
	 * of them passes whichever of them is pending to cancel.
	 */
	private AsyncHttpResponseHandler mOptionHandler;
	/**
	 * Last page that loaded successfully, changed only on success: with pages 1 and 2 loaded it is
	 * 2, load more asks for 3, and if that fails it stays 2 so the next pull asks for 3 again.
	 */
	private int mPage;
	/**
	 * 0 for the managing mode, OPTION_SELECT_FOLDER for picking a folder; read once from the
	 * extras in onCreate and checked again on every row click.
	 */
	private int mOption;
	private static final int OPTION_SELECT_FOLDER = 1;

	/**
	 * Equals the request code 0 passed when the long-press dialog starts OriginalityFolderAct, so
	 * a RESULT_OK from that screen makes onActivityResult finish this one.
	 */
	protected static final int REQUEST_CODE_MULTI_SELECT = 0;

	/**
	 * 有操作入口
	 * 
	 * @param context
	 */
	public static Intent newIntent(Context context) {
		// Puts 0 explicitly, the same value onCreate falls back to, so the header gets the add
		// button.
		Bundle b = new Bundle();
		b.putInt("option", 0);
		Intent intent = new Intent(context, FoldersAct.class);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * 选择文件夹入口
	 * 
	 * @param context
	 * @param originalityId
	 *            原创id
	 * @param isTrademark
	 *            是否为商标发布
	 * @return
	 */
	public static Intent newSelectFoldersIntent(Context context,
			String originalityId, boolean isTrademark) {
		// isTrademark decides, in the row click listener, whether modifyTrademarkFolder or
		// saveData handles the tapped folder.
		Bundle b = new Bundle();
		b.putString("originalityId", originalityId);
		b.putInt("option", OPTION_SELECT_FOLDER);
		b.putBoolean("isTrademark", isTrademark);
		Intent intent = new Intent(context, FoldersAct.class);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * 选择文件夹入口
	 * 
	 * @param context
	 * @param originalityId
	 *            原创id
	 * @return
	 */
	public static Intent newSelectFoldersIntent(Context context,
			String originalityId) {
		// No isTrademark is stored, so onCreate reads false and the tapped folder goes through
		// saveData.
		Bundle b = new Bundle();
		b.putString("originalityId", originalityId);
		b.putInt("option", OPTION_SELECT_FOLDER);
		Intent intent = new Intent(context, FoldersAct.class);
		intent.putExtras(b);
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_folders;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras, as all three factories ensure; getExtras()
		// returns null for an intent without any.
		mOption = getIntent().getExtras().getInt("option", 0);
		final boolean isTrademark = getIntent().getExtras().getBoolean(
				"isTrademark", false);
		// Only the managing mode gets the add button and its naming dialog; select mode shows a
		// plain title.
		if (mOption == 0) {
			initHeader(R.string.folders, R.drawable.ic_nav_add_pre,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final EditText input = new EditText(FoldersAct.this);
							input.addTextChangedListener(new TextWatcher() {
								@Override
								public void afterTextChanged(Editable s) {
									// Pasting 30 characters keeps the first 25 with the cursor at
									// the end; setText fires this watcher again, but the length is
									// then 25, so it does not repeat.
									if (s.length() > 25) {
										CharSequence str = s.subSequence(0, 25);
										input.setText(str);
										input.setSelection(25);
										showToast("标签名称最长25个字！");
									}
								}
							});
							new AlertDialog.Builder(FoldersAct.this)
									.setTitle("添加标签")
									.setView(input)
									.setPositiveButton("创建",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The trimmed name must be non-empty and pass
													// RegexUtil.isFolderName before newFolder is called;
													// otherwise only a toast is shown.
													String value = input
															.getText()
															.toString().trim();
													if (TextUtils
															.isEmpty(value)) {
														showToast("请输入标签名称");
													} else if (!RegexUtil
															.isFolderName(value)) {
														showToast("标签名称只能输入中文、字母和数字");
													} else {
														newFolder(value);
													}
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					});
		} else {
			initHeader(R.string.folders);
		}

		mAdapter = new FoldersAdapter(this);
		mAdapter.setClickLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on the clicked view's tag holding its Label.
				Label item = (Label) v.getTag();
				// Select mode writes the folder for the creation id from the extras; the managing
				// mode opens the folder with 1 as the last argument, whereas the long-press apply
				// path passes 2.
				if (mOption == OPTION_SELECT_FOLDER) {
					final String originalityId = getIntent().getExtras()
							.getString("originalityId");
					if (!isTrademark) {
						saveData(originalityId, item);
					} else {
						modifyTrademarkFolder(originalityId, item);
					}
				} else {
					startActivity(OriginalityFolderAct.newFolderIntent(
							FoldersAct.this, item.getFolderid(),
							item.getFoldername(), 1));
				}
			}
		});
		mAdapter.setLongClickLis(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final Label item = (Label) v.getTag();
				showCustomDialog(FoldersAct.this, R.layout.view_dialog_folder_act,item);
				return true;
			}
		});

		// Refresh reloads page 1, replacing the data, while load more asks for the page after
		// mPage.
		mListView.setAdapter(mAdapter);
		mListView.setCanRefresh(true);
		mListView
				.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
					@Override
					public void onListViewRefresh() {
						loadData(1);
					}

					@Override
					public void onListViewLoadMore() {
						loadData(mPage + 1);
					}
				});
		// The placeholder starts in the loading state, and a tap on it retries from page 1.
		mDefView.setHidenOtherView(mListView);
		mDefView.setListener(new DefaultView.OnTapListener() {
			@Override
			public void onTapAction() {
				mDefView.setStatus(DefaultView.Status.loading);
				loadData(1);
			}
		});
		mDefView.setStatus(DefaultView.Status.loading);
		loadData(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are acted on; cancelled child screens leave this one open.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_MULTI_SELECT:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param page
	 *            起始页
	 */
	private void loadData(final int page) {
		// Asks for 20 labels per page.
		APIClient.getLabels(page, 20, new AsyncHttpResponseHandler() {

			// Set only when the server reports success, and read in onFinish: a failed load with
			// an empty adapter shows the error placeholder, while a failed load with rows already
			// shown keeps the data.
			boolean _isSuccess;

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
				// Both completion calls run whichever gesture started the load, so neither
				// indicator stays active.
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
				if (!_isSuccess && mAdapter.getData().size() == 0) {
					mDefView.setStatus(DefaultView.Status.error);
				} else {
					mDefView.setStatus(DefaultView.Status.showData);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);

				BaseResponse<List<Label>> response;
				// A body that cannot be parsed, or that fails ResponseUtil.checkResponse, gives a
				// format toast and returns without setting _isSuccess; onFinish still runs
				// afterwards.
				try {
					response = new Gson()
							.fromJson(
									content,
									new TypeToken<BaseResponse<List<Label>>>() {
									}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					_isSuccess = true;
					// 设置当前页标
					mPage = page;
					// Page 1 clears the adapter before appending, so a refresh replaces the rows
					// while later pages add to them.
					if (page == 1) {
						mAdapter.clearData();
					}
					mAdapter.addAllData(response.getData());
					mAdapter.notifyDataSetChanged();
					if (mAdapter.getCount() < 1) {
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
				} else {
					// A not-logged-in status opens LoginAct; any other failure status shows the
					// text StatusMsg gives for it.
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(FoldersAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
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

	/**
	 * 创建新标签
	 * 
	 * @param folderName
	 *            标签名称
	 */
	private void newFolder(final String folderName) {
		// On success the new folder is not inserted locally; triggerRefresh reloads the list so it
		// arrives with page 1.
		APIClient.addlabel(folderName, new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mOptionHandler);
				mOptionHandler = this;
				showLoadingView();
			}

			@Override
			public void onFinish() {
				mOptionHandler = null;
				hideLoadingView();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse<Label> response;
				try {
					response = new Gson()
							.fromJson(
									content,
									new TypeToken<BaseResponse<Label>>() {
									}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					showToast("创建成功");
					mListView.triggerRefresh(true);
				} else {
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(FoldersAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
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
	
	/**
	 * 删除标签
	 * @param item
	 */
	private void defFoder(final Label item) {
		// Removes the row at once, then reloads page 1, which clears and refills the adapter;
		// List.remove uses equals, here with the same Label object taken from the row tag.
		APIClient.delLabel(item.getFolderid(), new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mOptionHandler);
				mOptionHandler = this;
				showLoadingView();
			}

			@Override
			public void onFinish() {
				mOptionHandler = null;
				hideLoadingView();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse response;
				try {
					response = new Gson().fromJson(content,
							BaseResponse.class);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					mAdapter.getData().remove(item);
					mAdapter.notifyDataSetChanged();
					loadData(1);
				} else {
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(FoldersAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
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

	/**
	 * 回写数据
	 * 
	 * @param id
	 *            资源id
	 * @param folder
	 *            文件夹数据
	 */
	private void saveData(String id, final Label folder) {
		// Passes null for the two middle arguments and only the folder id; on success the chosen
		// Label goes back under "result" with RESULT_OK and the screen finishes.
		APIClient.updateCreation(id, null, null, folder.getFolderid(),
				new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						HttpHanderUtil.cancel(mOptionHandler);
						mOptionHandler = this;
						showLoadingView();
					}

					@Override
					public void onFinish() {
						mOptionHandler = null;
						hideLoadingView();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtils.d(content);
						BaseResponse response;
						try {
							response = new Gson().fromJson(content,
									new TypeToken<BaseResponse>() {
									}.getType());
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}

						if (response.isSuccess()) {
							Intent data = new Intent();
							data.putExtra("result", folder);
							setResult(RESULT_OK, data);
							showToast("修改成功");
							finish();
						} else {
							if (StatusMsg.isNoLogin(response.getStatus())) {
								startActivity(LoginAct.newIntent(FoldersAct.this));
							} else {
								showToast(StatusMsg.getStatusMsg(
										response.getStatus(), response.getMsg()));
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

	/**
	 * 修改商标文件夹
	 * 
	 * @param id
	 * @param folder
	 */
	private void modifyTrademarkFolder(String id, final Label folder) {
		// Makes the same updateCreation call and handles the response the same way as saveData;
		// only the isTrademark flag decides which of the two runs.
		APIClient.updateCreation(id, null, null, folder.getFolderid(),
				new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						HttpHanderUtil.cancel(mOptionHandler);
						mOptionHandler = this;
						showLoadingView();
					}

					@Override
					public void onFinish() {
						mOptionHandler = null;
						hideLoadingView();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtils.d(content);
						BaseResponse response;
						try {
							response = new Gson().fromJson(content,
									new TypeToken<BaseResponse>() {
									}.getType());
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}

						if (response.isSuccess()) {
							Intent data = new Intent();
							data.putExtra("result", folder);
							setResult(RESULT_OK, data);
							showToast("修改成功");
							finish();
						} else {
							if (StatusMsg.isNoLogin(response.getStatus())) {
								startActivity(LoginAct.newIntent(FoldersAct.this));
							} else {
								showToast(StatusMsg.getStatusMsg(
										response.getStatus(), response.getMsg()));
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

		// Passes both in-flight handlers to cancel and drops the references as the activity goes
		// away.
		HttpHanderUtil.cancel(mHttpHandler, mOptionHandler);
		mHttpHandler = null;
		mOptionHandler = null;
	}

	/**
	 * 自定义带有按钮的选择框
	 * @param context
	 * @param layout
	 * @param item 要操作的文件夹
	 */
	public void showCustomDialog(Context context, int layout,Label item) {
		// The inflated layout must contain dialog_title, dialog_apply and dialog_delete; the title
		// shows the folder name, and a touch outside closes the dialog.
		final Label folder = item;
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 实例化布局(转换布局)
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layout, null, false);
		TextView titleView = (TextView) v.findViewById(R.id.dialog_title);
		TextView applyView = (TextView) v.findViewById(R.id.dialog_apply);
		TextView deleteView = (TextView) v.findViewById(R.id.dialog_delete);

		titleView.setText(item.getFoldername());

		// 创建对话框
		builder.setView(v);
		final AlertDialog selectedDialog = builder.create();
		selectedDialog.setCanceledOnTouchOutside(true);
		selectedDialog.show();
		
		applyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedDialog.dismiss();
				// Uses request code 0, REQUEST_CODE_MULTI_SELECT, so an OK result from the folder
				// screen closes this activity too.
				startActivityForResult(OriginalityFolderAct.newFolderIntent(
						FoldersAct.this, folder.getFolderid(),
						folder.getFoldername(), 2), 0);
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedDialog.dismiss();
				// Deleting asks for a second confirmation, and defFoder runs only from that
				// alert's confirm button.
				AlertDialogUtil.showAlert(FoldersAct.this, "是否删除"
						+ folder.getFoldername() + "?",
						"删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								defFoder(folder);
							}
						});
			}
		});
	}
}
