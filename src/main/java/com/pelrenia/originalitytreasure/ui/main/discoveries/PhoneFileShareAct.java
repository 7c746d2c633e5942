/*
 * Lets the user take one local file, either handed in through the launching intent's ClipData or
 * picked from storage, give it a name and labels, then register it online or keep it as a local
 * draft. The online path is saveToNet, then fileUpload and getOSSInfo, then OssActionListener
 * starting upload to OSS, then UploadSuccessListener posting RESULT_CODE_CERT_SUCCESS to
 * MyHandler, which calls addCreation. The draft path copies the file and inserts a row through
 * DBManager. selectedFile, the parallel label lists, mHttpHandler and mTaskHandler are shared
 * state across these steps, and login is demanded before work proceeds.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.tesify.SelectFileAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.ui.BaseActivity;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.pelrenia.uimodule.widget.flowlayout.FlowLayout;
import com.pelrenia.uimodule.widget.flowlayout.TagAdapter;
import com.pelrenia.uimodule.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 存证管理
 */
public class PhoneFileShareAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in initData; used for the draft row and for the local cache check after an online save.
	 */
	DBManager dbManager;
	private EditText nameET;
	private ImageView labelIV; // 打标签的按钮
	private TagFlowLayout labelsFL; // 显示标签内容
	private ImageView cancelSelectIV; // 取消选择文档
	private TextView selectedDocumentTV; // 已选择要上传的文件
	private LinearLayout selectDocumentLL; // 选择要上传的文件按钮
	private LayoutInflater mInflater;
	private TagAdapter<String> labelsAdapter;
	/**
	 * Created in initData, so it is bound to that thread's looper; upload progress, failures and
	 * success are all funnelled through it.
	 */
	MyHandler myHandler;
	/**
	 * Parallel to selectedLabels: index i in both lists is the same label, so every add and remove
	 * touches both lists.
	 */
	private List<String> labelNames = new ArrayList<String>(); //标签名称集合
	private List<Label> selectedLabels = new ArrayList<Label>(); //添加标签集合
	private static final int REQUEST_CODE_SELECT_LABEL = 0;
	private static final int REQUEST_CODE_LOGIN = 1;
	/**
	 * The one request in flight; each new request cancels the previous one in onPreExecute and
	 * clears this field in onFinish.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	private static final int REQUEST_CODE_FILE_SELECT = 2; // 选择文件的请求
	/**
	 * Null means no file is chosen, which blocks saving in onClick.
	 */
	private FileInfo selectedFile;
	/**
	 * The running OSS upload; upload cancels it before starting another, and MyHandler clears it
	 * on any final result.
	 */
	private TaskHandler mTaskHandler;
	@Override
	protected int getContentViewResId() {
		return R.layout.act_phone_file_share;
	}

	@Override
	protected void initData() {
		// Only the first ClipData item is used, and only on API 16 and up, where getClipData
		// exists.
		Intent intent = this.getIntent();
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			ClipData clipdata = intent.getClipData();
			if (clipdata != null && clipdata.getItemCount() > 0) {
				Uri uri = clipdata.getItemAt(0).getUri();
				String path = uri.getPath();
				String scheme = uri.getScheme().toLowerCase();
				if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					path = schemeContent2File(uri);
				}
				// An empty path (no DATA column or row) or a path inside this app's own data
				// directory leaves selectedFile null, so the screen opens with no file.
				if (!TextUtils.isEmpty(path) && !isInsideAppDataDir(path)) {
					selectedFile = new FileInfo();
					selectedFile.setUrl(path);
					File file = new File(path);
					selectedFile.setName(file.getName());
				}
			}
		}
		myHandler = new MyHandler();
		dbManager = DBManager.getInstance(App.getAppContext());
		
	}

	/**
	 * Compares canonical paths so symlinks and ".." segments are resolved first, e.g.
	 * /data/data/pkg/../pkg/files/a becomes /data/data/pkg/files/a and matches. Appending the
	 * separator keeps a sibling such as /data/data/pkg2 from matching /data/data/pkg. An
	 * IOException counts as inside, so the file is refused.
	 */
	private boolean isInsideAppDataDir(String path) {
		File file = new File(path);
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(dataDir)
					|| filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Returns the DATA column of the first row the resolver gives for this URI, or null when
	 * there is no such column or row.
	 */
	private String schemeContent2File(Uri uri) {
		String path = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		// The cursor from managedQuery is left to the activity's lifecycle and is not closed here.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		int actual_image_column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (actual_image_column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		path = cursor.getString(actual_image_column_index);
		return path;
	}

	@Override
	protected void findViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.header);
		headerView.setTitle(R.string.header_title_create_originality);
		headerView.setLeftTVListener(R.string.cancel, new BackListener()); // 返回到首页
		// The right text's id is widget_header_right_tv, which onClick matches to open the save
		// choices.
		headerView.setRightTVListener(R.string.save, this);
		nameET = (EditText) findViewById(R.id.et_storage_file_share_name);
		labelIV = (ImageView) findViewById(R.id.iv_storage_file_share_label);
		labelIV.setOnClickListener(this);
		selectDocumentLL = (LinearLayout) findViewById(R.id.ly_upload_local_doc);
		selectDocumentLL.setOnClickListener(this);
		selectedDocumentTV = (TextView) findViewById(R.id.tv_doc_name);
		cancelSelectIV = (ImageView) findViewById(R.id.iv_create_doc_delete);
		cancelSelectIV.setOnClickListener(this);
	}

	@Override
	protected void showContent() {
		// Only a file taken from the intent in initData is shown here; the name field is prefilled
		// with the file name, and the login result returns through onActivityResult.
		if (selectedFile != null && !TextUtils.isEmpty(selectedFile.getUrl())) {
			selectDocumentLL.setVisibility(View.GONE);
			selectedDocumentTV.setVisibility(View.VISIBLE);
			cancelSelectIV.setVisibility(View.VISIBLE);
			selectedDocumentTV.setText(selectedFile.getName());
			nameET.setText(selectedFile.getName());
			if (!Constants.hashLogin()) {
				//没有登录先登录,页面bind后需要登录
				Intent intent = LoginAct.newIntent(this);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			}
		}
	}
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// The login screen is opened but the click is still handled by the switch below.
		if (!Constants.hashLogin()) {
			//没有登录先登录,页面bind后需要登录
			Intent intent = LoginAct.newIntent(this);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		}
		switch (v.getId()) {
		case R.id.iv_storage_file_share_label:
			// The label container is built lazily on the first tap; updateLabelsFL relies on
			// labelsAdapter existing, which holds because label results only follow selectLabel.
			if (labelsFL == null) {
				// 初始化标签容器
				initLabelContainer();
			}
			selectLabel(); //去标签选择界面
			break;
		case R.id.ly_upload_local_doc:
			showSelectFilePop();
			break;
		case R.id.iv_create_doc_delete:
			cancelFileSelect();
			break;
		case R.id.widget_header_right_tv:
			KeyboardUtil.hideSoftInput(this);
			// With no file chosen, only a hint is shown and no save choice appears.
			if (selectedFile == null) {
				showToast(R.string.testify_hint_select_file);
				break;
			}
			showSaveChoicePop();
			break;
		}
	}

	// 选择标签
	private void selectLabel() {
		// The current selection is passed so the list screen starts from it; its result comes back
		// under REQUEST_CODE_SELECT_LABEL.
		Intent intent = LabelListAct.newIntent(PhoneFileShareAct.this, 1,
				selectedLabels);
		startActivityForResult(intent, REQUEST_CODE_SELECT_LABEL);
	}

	// 初始化标签容器
	private void initLabelContainer() {
		labelsFL = (TagFlowLayout) findViewById(R.id.fl_storage_file_share_labels);
		mInflater = LayoutInflater.from(this);
		// The adapter wraps labelNames itself, so changing that list and calling notifyDataChanged
		// redraws the tags.
		labelsAdapter = new TagAdapter<String>(labelNames) {

			@Override
			public View getView(FlowLayout parent, final int position,
					String label) {
				View labelView = mInflater.inflate(
						R.layout.widage_selected_label, labelsFL, false);
				TextView labelNameTV = (TextView) labelView
						.findViewById(R.id.widage_selected_label_name);
				ImageView deleteLabelIV = (ImageView) labelView
						.findViewById(R.id.widage_selected_label_delete);
				labelNameTV.setText(label);
				deleteLabelIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTrace.onClickEvent(v);
						// position is the index the tag was drawn at; removing that index from
						// both lists keeps them aligned, and notifyDataChanged then redraws with
						// renumbered positions.
						labelNames.remove(position);
						selectedLabels.remove(position);
						notifyDataChanged();
						// The container is hidden once the last tag is removed.
						if (labelsAdapter.getCount() < 1) {
							labelsFL.setVisibility(View.GONE);
						}
					}
				});
				return labelView;
			}
		};
		labelsFL.setAdapter(labelsAdapter);
	}

	// 选择文件
	private void showSelectFilePop() {
		if (!Environment.getExternalStorageDirectory().exists()) {
			showToast(R.string.tensity_no_sdcard);

		} else {
			// 展示SD卡和手机存储的选项
			String sdCard = FileUtil.getSDPath();
			String phoneCard = FileUtil.getPhoneCardSavePath();
			int[] item;
			final int[] items;
			final String[] path;
			// The phone storage option appears only when its path exists and differs from the SD
			// path. path is indexed like the sheet items, so with both options, position 1 opens
			// phoneCard.
			if (phoneCard != null && !phoneCard.equals(sdCard)) {
				item = new int[] { R.string.tensity_SD_card,
						R.string.tensity_U_card, R.string.cancel };
				items = new int[] { R.string.tensity_SD_card,
						R.string.tensity_U_card, R.string.cancel };
				path = new String[]{sdCard,phoneCard};
			} else {
				item = new int[] { R.string.tensity_SD_card, R.string.cancel };
				items = new int[] { R.string.tensity_SD_card, R.string.cancel };
				path = new String[]{sdCard};
			}
			ActionSheet actionSheet = ActionSheet.getInstance(this);
			actionSheet.setItems(item);
			actionSheet.setListener(new ActionSheet.IListener() {

				@Override
				public void onItemClicked(int position, int value) {
					if(null != items){
						// The last id is cancel, so tapping it does nothing; any other item opens
						// SelectFileAct at path[position], e.g. position 0 opens sdCard.
						if (items[items.length - 1] != value) {
							Intent intent = SelectFileAct.newIntent(PhoneFileShareAct.this, path[position]);
							startActivityForResult(intent, REQUEST_CODE_FILE_SELECT);
						}
					}
				}
			});
			actionSheet.show();
		}
	}

	// 取消选择
	private void cancelFileSelect() {
		// Returns the screen to its empty state, the reverse of selectFileSuccess.
		selectedFile = null;
		nameET.setText("");
		cancelSelectIV.setVisibility(View.GONE);
		selectedDocumentTV.setVisibility(View.GONE);
		selectDocumentLL.setVisibility(View.VISIBLE);
	}

	// 存证、草稿
	private void showSaveChoicePop() {
		// Position 0 registers online, 1 saves a draft, and 2 (cancel) does nothing.
		ActionSheet actionSheet = ActionSheet.getInstance(this);
		actionSheet.setItems(new int[] { R.string.testify, R.string.draft,
				R.string.cancel });
		actionSheet.setListener(new ActionSheet.IListener() {

			@Override
			public void onItemClicked(int position, int value) {
				switch (position) {
				case 0:
					saveToNet();
					break;
				case 1:
					saveToLocal();
					break;
				default:
					break;
				}
			}
		});
		actionSheet.show();
	}

	/**
	 * An empty name field falls back to Util.getUploadName(), the same call that fills firstTime;
	 * the type comes from the path's extension.
	 */
	private OriginalityInfo initOriInfo(String path) {
		String name = Util.getEditTextContent(nameET.getText());
		if (TextUtils.isEmpty(name)) {
			name = Util.getUploadName();
		}
		OriginalityInfo info = new OriginalityInfo();
		info.name = name;
		info.firstTime = Util.getUploadName();
		info.userId = Constants.getUserInfo().getId();
		info.type = getMimeType(path);
		return info;
	}

	// 存证保存的具体实现
	private void saveToNet() {
		// The size check runs before any network request; an oversized or unreadable file stops
		// here with a toast.
		showToast("存证");
		try {
			if (!checkFileSize(new File(selectedFile.getUrl()))) {
				showToast(R.string.tensity_file_extra);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			showToast("检查文件失败");
			return;
		}
		OriginalityInfo info = initOriInfo(selectedFile.getUrl());
		// 上传文件的网络请求、文件上传到OSS服务器
		fileUpload(selectedFile.getUrl(), info);
	}

	/**
	 * Runs the same size check as saveToNet, then copies the file into the local draft directory
	 * before recording it in the database.
	 */
	private void saveToLocal() {
		showToast("存稿");
		try {
			if (!checkFileSize(new File(selectedFile.getUrl()))) {
				showToast(R.string.tensity_file_extra);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			showToast("检查文件失败");
			return;
		}
		String path = selectedFile.getUrl();
		OriginalityInfo info = initOriInfo(path);
		try {
			// The draft copy is stored under the file's MD5 as its name. A copy error ends the
			// save with the failure message.
			Util.copyFile(MD5.toFileMD5(path), path, Constants.Directorys.LOCAL);
		} catch (IOException e) {
			e.printStackTrace();
			showToast(R.string.no_cert_save_failure);
			return;
		}
		// The row stores the same MD5 used as the copy's file name, which links the record to the
		// copied file.
		OriginLocalCache localCache = new OriginLocalCache(info.getName(),
				info.type, Constants.getUserInfo().getId(), MD5.toFileMD5(path),
				Util.getUploadName());
		// 将信息插入本地数据库保存
		dbManager.insertLocalOrigin(localCache);
		showToast(R.string.no_cert_save_success);
	}

	/**
	 * 根据上传文件的路径得到文件的类型
	 */
	private String getMimeType(String filePath) {
		// Takes the text after the last dot, lower-cased; /sdcard/Song.MP3 gives "mp3" and so
		// TYPE_AUDIO as a string. With no dot, lastIndexOf is -1 and the whole path is compared,
		// which falls to TYPE_DOCUMENT, as does /sdcard/my.dir/file, whose text after the last dot
		// is "dir/file".
		String str = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
		if (str.equals("png") || str.equals("jpg") || str.equals("bmp")
				|| str.equals("gif") || str.equals("jpeg")) {
			return new String(String.valueOf(Constants.TYPE_PIC));
		} else if (str.equals("mp3") || str.equals("amr") || str.equals("rm")
				|| str.equals("swf") || str.equals("wma") || str.equals("wav")
				) {
			return new String(String.valueOf(Constants.TYPE_AUDIO));
		} else if (str.equals("mp4") || str.equals("avi") || str.equals("rmvb")
				|| str.equals("flv") || str.equals("f4v")
				|| str.equals("3gp")) {
			return new String(String.valueOf(Constants.TYPE_VIDEO));
		} else {
			return new String(String.valueOf(Constants.TYPE_DOCUMENT));
		}
	}

	// 检查文件的大小
	private boolean checkFileSize(File file) throws IOException {
		// available() is used as the length, and the limit is 20*1024 KB after integer division:
		// 20971520 bytes gives 20480 and passes, while 20972544 gives 20481 and fails. The stream
		// is closed in finally, and an open failure propagates as IOException to the caller's
		// toast.
		FileInputStream fis = new FileInputStream(file);
		try {
			int fileLen = fis.available();
			if (fileLen / 1024 > (20 * 1024)) {
				return false;
			}
			return true;
		} finally {
			fis.close();
		}
	}

	// 文件上传, 保存到OSS服务器，成功后向数据库添加最新记录
	private void fileUpload(final String path,final OriginalityInfo info) {
		// The loading view stays up until MyHandler hides it on failure or addCreation's response
		// hides it.
		showLoadingView(R.string.is_handling_ori);
		// The OSS settings request is started on the main thread once the task finishes. The
		// results come back through myHandler.
		TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				getOSSInfo(new OssActionListener(path, info));
			}
		}, new Void[0]);
	}

	/**
	 * The object name is the current time in milliseconds plus the path's extension, e.g. a time
	 * of 123456 and /sdcard/a.pdf give "123456.pdf"; index > 0 keeps a path whose only dot is its
	 * first character from becoming a bare extension.
	 */
	final void upload(final String title, String path, final OSSUtil.Listener lis) {
		if (Constants.hashLogin()) {
			Constants.getUserInfo().getId();
		}
		String obj_name;
		int index = path.lastIndexOf(".");
		if (index > 0) {
			obj_name = String.valueOf(new Date().getTime())
					+ path.substring(index);
		} else {
			obj_name = String.valueOf(new Date().getTime());
		}
		// Any earlier upload is cancelled first, so only one upload runs at a time.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		mTaskHandler = OSSUtil.getInstance().uploadFile(obj_name, path, null,
				new SaveCallback() {
					// Holds the total from the last progress callback so onSuccess can report the
					// size; it stays 0 if no progress call arrived.
					int _totalSize;

					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						_totalSize = totalSize;
						LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
						Message msg = new Message();
						msg.what = RESULT_CODE_UPDATE_MSG;
						// Example: 524288 of 2097152 bytes gives the title followed by
						// "512KB/2048KB" as the loading text.
						msg.obj = title + byteCount / 1024 + "KB/" + totalSize / 1024 + "KB";
						myHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String objectKey, OSSException e) {
						// A 403 and any other failure both post RESULT_CODE_CERT_FAILURE; only the
						// second branch also logs details when the type is OSS_EXCEPTION.
						if (e != null && e.getOssRespInfo() != null
								&& e.getOssRespInfo().getStatusCode() == 403) {
							myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
						} else {
							myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
							if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
								String info = e.toString();
								Exception localException = e.getException();
								LogUtils.w("objectKey:" + objectKey);
								LogUtils.w("info:" + info);
								LogUtils.w(localException);
							}
						}
					}

					@Override
					public void onSuccess(String objectKey) {
						// UploadSuccessListener forwards the result through myHandler, so the
						// follow-up request starts on the handler's looper thread.
						lis.onSuccess(_totalSize, objectKey);
					}
				});
	}

	// 获取OSS网络连接信息
	final void getOSSInfo(final ActionListener listener) {
		// On success the new settings are stored and OSSUtil is re-initialised before
		// listener.action, so the upload uses them. Every failure path (network, parse, check, not
		// logged in, other status) calls listener.error exactly once, which posts
		// RESULT_CODE_CERT_FAILURE.
		APIClient.getOSSInfo(new TextHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView(R.string.loading_certify_info);
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.tip_data_format_error);
				listener.error();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<OSSInfo> response = null;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<OSSInfo>>() {
					}.getType();
					response = (BaseResponse<OSSInfo>) NBSGsonInstrumentation.fromJson(gson, content, type);
					// A response that fails checkResponse throws and is handled like a parse
					// error.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_data_format_error);
					listener.error();
					return;
				}
				if (response.isSuccess()) {
					Constants.setOssInfo(response.getData());
					OSSUtil.getInstance().init();
					listener.action();
				} else {
					if (StatusMsg.isNoLogin(response.getStatus())) {
						listener.error();
						startActivity(LoginAct.newIntent(PhoneFileShareAct.this));
					} else {
						listener.error();
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
					}
				}
			}
		});
	}

	private void addCreation(final OriginalityInfo info) {
		String labelIds = getSelectedLabelIds();
		// Labels are sent as the comma-joined folder ids from getSelectedLabelIds.
		APIClient.addCreation(info, "2", labelIds, new TextHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView(R.string.is_saving);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoadingView();
				BaseResponse<AddCreationData> response = null;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<AddCreationData>>() {
					}.getType();
					response = (BaseResponse<AddCreationData>) NBSGsonInstrumentation.fromJson(gson, content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
					return;
				}
				// Only a successful response updates the local cache table, passing the user id
				// with the info's md5, name and firstTime.
				if (response.isSuccess()) {
					// 检查本地缓存记录
					dbManager.checkLocalCacheTable(Constants.getUserInfo()
							.getId(), info.md5, info.name, info.firstTime);
					// The dialog is shown only while the activity is alive. Confirming it returns
					// RESULT_OK to the caller.
					if (!isFinishing()) {
						AlertDialogUtil.showUploadOriSucess(
								PhoneFileShareAct.this, response.getData()
										.getInfo(), new AlertDialogUtil.ConfirmListener() {
									@Override
									public void success() {
										setResult(RESULT_OK);
										finish();
									}
								}
						);
					}
				} else {
					// A not-logged-in status offers a dialog whose button opens login; every other
					// status ends as RESULT_CODE_CERT_FAILURE.
					if (StatusMsg.isNoLogin(response.getStatus())) {
						com.pelrenia.uimodule.util.AlertDialogUtil.showAlert(PhoneFileShareAct.this,
								"您还尚未登录或登录过期", "登录",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										Intent intent = LoginAct.newIntent(PhoneFileShareAct.this);
										startActivityForResult(intent, REQUEST_CODE_LOGIN);
										dialog.dismiss();
									}
								});
					} else {
						myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				myHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}
		});
	}

	/**
	 * Joins folder ids with commas and no trailing comma, e.g. ids 3, 7 and 9 give "3,7,9"; an
	 * empty selection gives "".
	 */
	private String getSelectedLabelIds() {
		StringBuffer buffer = new StringBuffer();
		int labelNum = selectedLabels.size();
		for (int i = 0; i < labelNum; i++) {
			buffer.append(selectedLabels.get(i).getFolderid());
			if (i != labelNum - 1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so cancelling the label, login or file screen
		// leaves current state unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_LABEL:
				List<Label> labels = (List<Label>) data
						.getSerializableExtra("selectedLabels");
				updateLabelsFL(labels);
				break;
			case REQUEST_CODE_LOGIN:
				// A missing login_success extra counts as true; a null data intent skips the
				// toast.
				if (data != null && data.getBooleanExtra("login_success", true)) {
					showToast(R.string.common_login_success);
				}
				break;
			case REQUEST_CODE_FILE_SELECT:
				// The picker's FileInfo replaces any earlier choice, and the name field is
				// overwritten with its name.
				selectedFile = (FileInfo) data.getSerializableExtra("fileInfo");
				selectFileSuccess(selectedFile);
				break;
			default:
				break;
			}
		}
	}

	// 设置标签内容
	private void updateLabelsFL(List<Label> labels) {
		// Both lists are rebuilt from the returned labels in the same order, so their indexes
		// match; a null result clears every tag.
		labelNames.clear();
		selectedLabels.clear();
		if (labels == null) {
			labelsAdapter.notifyDataChanged();
		} else {
			for (int i = 0; i < labels.size(); i++) {
				labelNames.add(labels.get(i).getFoldername());
				selectedLabels.add(labels.get(i));
			}
			labelsAdapter.notifyDataChanged();
			if (labelsAdapter != null && labelsAdapter.getCount() > 0) {
				labelsFL.setVisibility(View.VISIBLE);
			} else {
				labelsFL.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null fileInfo leaves the screen as it was.
	 */
	private void selectFileSuccess(FileInfo fileInfo) {
		if (fileInfo != null) {
			selectDocumentLL.setVisibility(View.GONE);
			selectedDocumentTV.setVisibility(View.VISIBLE);
			cancelSelectIV.setVisibility(View.VISIBLE);
			selectedDocumentTV.setText(fileInfo.getName());
			nameET.setText(fileInfo.getName());
		}
	}

	/**
	 * MyHandler's message codes: CERT_SUCCESS carries an OriginalityInfo in obj, UPDATE_MSG
	 * carries progress text, and CERT_FAILURE carries nothing.
	 */
	public static final int RESULT_CODE_CERT_FAILURE = 4;
	public static final int RESULT_CODE_CERT_SUCCESS = 5;
	public static final int RESULT_CODE_UPDATE_MSG = 6;

	class MyHandler extends Handler {

		private MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message other than a progress update drops the reference to the current upload
			// task.
			if (msg.what != RESULT_CODE_UPDATE_MSG) {
				mTaskHandler = null;
			}
			// Failure hides the loading view and toasts; success starts addCreation; a progress
			// message only updates the loading text.
			switch (msg.what) {
			case RESULT_CODE_CERT_FAILURE:
				hideLoadingView();
				showToast(R.string.no_cert_save_failure);
				break;
			case RESULT_CODE_CERT_SUCCESS:
				OriginalityInfo info = (OriginalityInfo) msg.obj;
				addCreation(info);
				break;
			case RESULT_CODE_UPDATE_MSG:
				String _msg = (String)msg.obj;
				updateLoadingMsg(_msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps the path and info until the OSS settings arrive; action then starts the upload, and
	 * error posts the failure message.
	 */
	private final class OssActionListener implements ActionListener {
		private final String path;
		private final OriginalityInfo info;

		public OssActionListener(String path, OriginalityInfo info) {
			this.path = path;
			this.info = info;
		}

		@Override
		public void action() {
			PhoneFileShareAct.this.upload("正在上传文件",path, new UploadSuccessListener(info));
		}

		@Override
		public void error() {
			PhoneFileShareAct.this.myHandler.sendEmptyMessage(PhoneFileShareAct.RESULT_CODE_CERT_FAILURE);
		}
	}

	/**
	 * Fills in the OSS object key and size on the shared info and posts it as
	 * RESULT_CODE_CERT_SUCCESS.
	 */
	private class UploadSuccessListener implements OSSUtil.Listener {
		private final OriginalityInfo info;

		public UploadSuccessListener(OriginalityInfo info) {
			this.info = info;
		}

		@Override
		public void onSuccess(int totalSize, String objectKey) {
			Message msg = new Message();
			msg.what = PhoneFileShareAct.RESULT_CODE_CERT_SUCCESS;
			info.ossObjectkey = objectKey;
			// Size in megabytes as a decimal string, e.g. totalSize 1572864 gives 1572864 / 1024.0
			// / 1024.0 = 1.5, so "1.5".
			info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
			msg.obj = info;
			PhoneFileShareAct.this.myHandler.sendMessage(msg);
		}
	}
}
