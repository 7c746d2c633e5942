/*
 * Collects pictures from the camera or the album into the shared Bimp.tempSelectBitmap list, with
 * a name and labels, then either certifies them one at a time or saves them all as local drafts.
 * Certifying runs one chain per picture: checkUpload(0) hands the first picture to fileUpload,
 * which hashes it and calls getOSSInfo. UploadActionListener then calls upload, and
 * UploadResultListener posts RESULT_CODE_CERT_SUCCESS to mHandler, which calls addCreation. After
 * the server accepts, addCreation removes that picture and calls checkUpload(0) again until the
 * list is empty. The counters current, total and tempIndex and the firstTimes list track progress
 * across these rounds. Upload and server failures go to handleCertFailure, and an OK result from
 * the not-certified list finishes this screen as well.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.Bimp;
import com.pelrenia.originalitytreasure.ui.album.GalleryActivity;
import com.pelrenia.originalitytreasure.ui.album.ImageItem;
import com.pelrenia.originalitytreasure.ui.album.PictureShowAdapter;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.ImageUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.PermissionCheck;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.pelrenia.uimodule.widget.flowlayout.FlowLayout;
import com.pelrenia.uimodule.widget.flowlayout.TagAdapter;
import com.pelrenia.uimodule.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建图片原创作品：选择图片后可直接认证，或保存为草稿
 */
public class CreatePictureOriginalityAct extends BaseActivity {
	private static final int REQUEST_CODE_SELECT_LABEL = 0;// 选择标签

	private static final int REQUEST_CODE_TAKE_PICTURE = 1;// 拍照请求码
	private static final int REQUEST_CODE_RESULT = 2;// 选择图片请求码
	/**
	 * When the not-certified list returns RESULT_OK, this activity passes RESULT_OK on and
	 * finishes.
	 */
	private static final int REQUEST_CODE_RESULT_NO_CERT = 4;// 未认证列表请求码

	/**
	 * Decoded from the add-picture icon each time findViews runs; being static, it is shared by
	 * every instance of this activity.
	 */
	public static Bitmap bimap;

	@Override
	protected void initData() {

	}

	@Override
	protected void showContent() {

	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_tensify_picture;
	}

	private HeaderView mHeaderView;// 头部自定义栏
	private EditText mOriName;// 内容名称
	private ImageView selectLabel;// 选择标签按钮
	private TagFlowLayout mLabelsLayout;// 已选择标签

	/**
	 * Label names shown by mLabelAdapter, kept index-aligned with selectedLabels, because a tag's
	 * delete removes the same position from both lists.
	 */
	private List<String> mVals = new ArrayList<String>();
	private TagAdapter<String> mLabelAdapter;// 已选择标签适配器
	private List<Label> selectedLabels = new ArrayList<Label>();// 已选择标签集合
	private GridView mGridView;
	PictureShowAdapter mAdapter;
	private OriginalityInfo info;

	DBManager mDbManager;
	/**
	 * One entry is appended per fileUpload, and addCreation reads entry tempIndex, so entry i
	 * belongs to the i-th picture certified in this activity.
	 */
	List<String> firstTimes = new ArrayList<String>();// 保存每一个作品的首次认证时间

	List<String> names = new ArrayList<String>();// 暂存作品名称
	private AsyncHttpResponseHandler mHttpHandler;
	private TaskHandler mTaskHandler;// 阿里云上传服务
	/**
	 * Index into firstTimes for the picture whose server record is being added; it grows by one
	 * after each accepted addCreation.
	 */
	int tempIndex = 0;
	/**
	 * Starts at 1 and grows on each OSS upload success, so with 3 pictures the progress text reads
	 * "1 / 3" and then "2 / 3"; total and the loading views are set only while it is still 1.
	 */
	int current = 1;// 记录当前上传的作品个数
	private int total;// 记录上传作品总数
	private String userId;
	/**
	 * Comma-joined label ids captured when Save is tapped and sent with every addCreation of that
	 * batch.
	 */
	private String folderId;
	/**
	 * Codes posted to mHandler by the upload listeners; the handler is created with the activity,
	 * so their handling runs on that thread's looper.
	 */
	public static final int RESULT_CODE_CERT_FAILURE = 5;// 上传作品失败
	public static final int RESULT_CODE_CERT_SUCCESS = 6;// 上传作品成功
	public static final int RESULT_CODE_UPDATE_MSG = 7;// 更新上传作品状态
	/**
	 * Messages 5 and 6 clear mTaskHandler, because both mean the current OSS upload has
	 * ended. Message 7 comes from upload progress and leaves it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what != RESULT_CODE_UPDATE_MSG) {
				mTaskHandler = null;
			}
			switch (msg.what) {
			case RESULT_CODE_CERT_FAILURE:
				handleCertFailure(R.string.no_cert_save_failure);
				break;
			/* 上传作品成功，提交作品信息 */
			case RESULT_CODE_CERT_SUCCESS:
				// msg.obj is the OriginalityInfo that UploadResultListener filled with the object
				// key and size.
				addCreation((OriginalityInfo) msg.obj);
				break;
			case RESULT_CODE_UPDATE_MSG: {
				// The text has the form "current / total", for example "2 / 3".
				String data = (String) msg.obj;
				updateLoadingMsg(data);
				break;
			}
			}
		}
	};

	public static Intent newIntent(Context context) {
		return new Intent(context, CreatePictureOriginalityAct.class);
	}

	@Override
	protected void findViews() {
		mDbManager = DBManager.getInstance(this);
		// Read once here; used as the owner for draft cache rows and in checkLocalCacheTable after
		// each certified picture.
		userId = Constants.getUserInfo().getId();
		bimap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.icon_addpic_unfocused);
		// A single OriginalityInfo reused for every picture in a batch: checkUpload overwrites
		// name, userId and type and fileUpload overwrites md5 each round.
		info = new OriginalityInfo();
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mOriName = (EditText) findViewById(R.id.et_name_tesify_picture);
		selectLabel = (ImageView) findViewById(R.id.iv_select_label_picture);
		mLabelsLayout = (TagFlowLayout) findViewById(R.id.ly_container_label_picture);
		mLabelAdapter = new TagAdapter<String>(mVals) {
			final LayoutInflater mInflater = LayoutInflater.from(CreatePictureOriginalityAct.this);

			@Override
			public View getView(FlowLayout parent, final int position, String o) {
				View view = mInflater.inflate(
						R.layout.widage_selected_label,
						mLabelsLayout, false);
				TextView labelName = (TextView) view
						.findViewById(R.id.widage_selected_label_name);
				ImageView deleteLabel = (ImageView) view
						.findViewById(R.id.widage_selected_label_delete);
				labelName.setText(o);
				deleteLabel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the one captured when this tag view was built, so the same
						// index is removed from both lists before the tags are redrawn; the layout
						// is hidden once no tag remains.
						mVals.remove(position);
						selectedLabels.remove(position);
						notifyDataChanged();
						if (mLabelAdapter.getCount() < 1) {
							mLabelsLayout.setVisibility(View.GONE);
						}
					}
				});
				return view;
			}
		};
		mLabelsLayout.setAdapter(mLabelAdapter);
		mGridView = (GridView) findViewById(R.id.gv_picture_tesify);
		mAdapter = new PictureShowAdapter(this);
		initHeader();
		setView();
	}

	private void setView() {
		selectLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current selection is passed along, and the result arrives under
				// REQUEST_CODE_SELECT_LABEL and replaces the whole selection.
				startActivityForResult(LabelListAct.newIntent(
						CreatePictureOriginalityAct.this, 1, selectedLabels),
						REQUEST_CODE_SELECT_LABEL);
			}
		});
		mOriName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the name at 60 characters: pasting 75 cuts it to the first 60, puts the
				// cursor at the end and shows a hint; the setText call fires this watcher again,
				// but with length 60 it does nothing.
				if (s.length() > 60) {
					CharSequence str = s.subSequence(0, 60);
					mOriName.setText(str);
					mOriName.setSelection(60);
					showToast(R.string.testify_hint_name);
				}
			}
		});
		mAdapter.setmDeleteListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete view's tag holds its ImageItem, which is removed from the shared list
				// before the grid redraws.
				ImageItem item = (ImageItem) v.getTag();
				Bimp.tempSelectBitmap.remove(item);
				mAdapter.notifyDataSetChanged();
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the picture count is the cell after the last picture and
				// opens the camera/album sheet; any other position opens GalleryActivity at that
				// picture.
				if (position == Bimp.tempSelectBitmap.size()) {
					KeyboardUtil.hideKeyboard(CreatePictureOriginalityAct.this, mOriName);
					final ActionSheet actionSheet = ActionSheet.getInstance(CreatePictureOriginalityAct.this);
					actionSheet
							.setItems(new int[] {
									R.string.tensity_take_photo,
									R.string.tensity_select_from_album,
									R.string.cancel });
					actionSheet.setListener(new ActionSheet.IListener() {
						@Override
						public void onItemClicked(int index, int which) {
							// Index 0 runs photo(), index 1 opens AlbumActivity; any other index,
							// such as cancel, does nothing.
							switch (index) {
							case 0:// 打开相机
								photo();
								break;
							case 1:// 打开相册
								Intent intent = new Intent(
										CreatePictureOriginalityAct.this,
										AlbumActivity.class);
								startActivityForResult(intent,
										REQUEST_CODE_RESULT);
								break;
							}
						}
					});
					actionSheet.show();
				} else {
					Intent intent = new Intent(CreatePictureOriginalityAct.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	/*** 处理标签列表数据 ***/
	private void obtainData(List<Label> labels) {
		// The selection is replaced, not merged; a null list leaves no labels.
		mVals.clear();
		selectedLabels.clear();
		if (labels == null) {
			mLabelAdapter.notifyDataChanged();
		} else {
			for (int i = 0; i < labels.size(); i++) {
				mVals.add(labels.get(i).getFoldername());
				selectedLabels.add(labels.get(i));
			}
			mLabelAdapter.notifyDataChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 标签筛选
			case REQUEST_CODE_SELECT_LABEL:
				List<Label> labels = (List<Label>) data.getSerializableExtra("selectedLabels");
				obtainData(labels);
				if (mLabelAdapter != null && mLabelAdapter.getCount() > 0) {
					mLabelsLayout.setVisibility(View.VISIBLE);
				} else {
					mLabelsLayout.setVisibility(View.GONE);
				}
				break;
			// 拍照返回
			case REQUEST_CODE_TAKE_PICTURE:
				// A new photo is added only while fewer than 10 pictures are held; at 10 the shot
				// is dropped without a message.
				if (Bimp.tempSelectBitmap.size() < 10
						&& resultCode == RESULT_OK) {
					// The camera writes to this fixed path, the one photo() passed as
					// EXTRA_OUTPUT.
					String path = Constants.Directorys.TEMP
                            + "takePhotoTemp.jpg";
					if (!TextUtils.isEmpty(path)
							&& new File(path).exists()) {
						// If the photo needs rotating, a rotated copy is written under a timestamp
						// name and used in its place.
						if (ImageUtil.needRotate(path)) {
							String tmpPath = Constants.Directorys.TEMP
									+ new Date().getTime() + ".jpg";
							ImageUtil.rotatedBitmap(CreatePictureOriginalityAct.this,path, tmpPath);
							path = tmpPath;
						}
						showLoadingView(R.string.is_handling_picture);
						final String path2 = path;
						// The new ImageItem points at tmpPic once Util.copyFile has run with
						// tmpPic, the photo path and the LOCAL directory; an IOException leaves
						// mCopied null.
						final String tmpPic = Constants.Directorys.TEMP
                                + Util.getUploadName()+ ".jpg";
						TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
							ImageItem mCopied;

							@Override
							protected Void doInBackground(Void... params) {
								ImageItem image = new ImageItem();
								image.setName(Util.getUploadName());
								try {
									Util.copyFile(tmpPic, path2, Constants.Directorys.LOCAL);
								} catch (IOException e) {
									e.printStackTrace();
									return null;
								}
								image.setImagePath(tmpPic);
								mCopied = image;
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// onPostExecute runs on the main thread, so the shared picture
								// list and the grid change only there; a null mCopied means the
								// copy failed.
								if (mCopied != null) {
									Bimp.tempSelectBitmap.add(mCopied);
								} else {
									showToast(R.string.tensity_failure_take_photo);
								}
								mAdapter.notifyDataSetChanged();
								hideLoadingView();
							}
						}, new Void[0]);
					} else {
						showToast(R.string.tensity_failure_take_photo);
					}
				}
				break;
			case REQUEST_CODE_RESULT:
				// Pictures chosen in AlbumActivity are not passed in the Intent, so only the grid
				// is refreshed.
				mAdapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_RESULT_NO_CERT:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// GalleryActivity, opened without a result, may have deleted a picture from Bimp.
		mAdapter.notifyDataSetChanged();
	}

	/*** 初始标题栏 ***/
	private void initHeader() {
		// Cancel clears the shared picture list before finishing, so the next use of the screen
		// starts empty.
		mHeaderView.setLeftTVListener(R.string.cancel,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bimp.tempSelectBitmap.clear();
						finish();
					}
				});
		mHeaderView.setRightTVListener(R.string.save,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						KeyboardUtil.hideKeyboard(CreatePictureOriginalityAct.this, mOriName);
						// Label ids are taken once per Save tap, so label changes after that count
						// only from the next tap.
						folderId = getSelectedId();
						final ActionSheet actionSheet = ActionSheet.getInstance(CreatePictureOriginalityAct.this);
						actionSheet.show();
						actionSheet.setItems(new int[] {
								R.string.testify,R.string.draft,R.string.cancel });
						actionSheet.setListener(new ActionSheet.IListener() {
							@Override
							public void onItemClicked(int index, int which) {
								switch (index) {
								case 0://认证作品
									checkUpload(0);
									break;
								case 1:// 保存草稿
									checkUpload(1);
									break;
								}
							}
						});
					}
				});
		mHeaderView.setTitle(R.string.header_title_create_originality);
	}

	/*** 检查上传：flag 为 0 时认证作品，为 1 时保存草稿 ***/
	final void checkUpload(int flag) {
		String oriName = Util.getEditTextContent(mOriName.getText());
		if (Bimp.tempSelectBitmap.size() > 0) {
			// total is fixed only before the first upload finishes; later rounds keep the original
			// batch size for the progress text.
			if (current == 1) {
				total = Bimp.tempSelectBitmap.size();
			}
			info.name = oriName;
			info.userId = Constants.getUserInfo().getId();
			info.type = String.valueOf(Constants.TYPE_PIC);// 标记原创类型
			if (flag == 0) {
				fileUpload(Bimp.tempSelectBitmap.get(0).getImagePath(), info);
			} else {
				try {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						// Each picture goes to Util.copyFile with its MD5 and the LOCAL directory;
						// an IOException on any picture ends the loop, keeps rows already inserted
						// and shows the failure toast.
						Util.copyFile(MD5.toFileMD5(Bimp.tempSelectBitmap.get(i).getImagePath()), 
								Bimp.tempSelectBitmap.get(i).getImagePath(),Constants.Directorys.LOCAL);
						// With a blank name, each row takes its own picture's name, because
						// info.name is replaced on every pass.
						if (TextUtils.isEmpty(oriName)) {
							info.name = Bimp.tempSelectBitmap.get(i).getName();
						}
						OriginLocalCache localCache = new OriginLocalCache(
								info.getName(), info.type, userId, MD5
										.toFileMD5(Bimp.tempSelectBitmap.get(i)
												.getImagePath()), Util
										.getUploadName());
						mDbManager.insertLocalOrigin(localCache);
					}
					showToast(R.string.no_cert_save_success);
					// An OK result from this list arrives as REQUEST_CODE_RESULT_NO_CERT and
					// closes this activity too.
					startActivityForResult(NoCertListAct.newIntent(this,true),REQUEST_CODE_RESULT_NO_CERT);
				} catch (IOException e) {
					e.printStackTrace();
					showToast(R.string.no_cert_save_failure);
				}
			}
		} else {
			showToast(R.string.tensity_hint_upload_pic);
		}
	}

	/*** 获取标签id ****/
	private String getSelectedId() {
		String s = null;
		if (mLabelAdapter != null && mLabelAdapter.getCount() > 0) {
			StringBuffer id = new StringBuffer();
			for (int i = 0; i < mLabelAdapter.getCount(); i++) {
				for (int j = 0; j < selectedLabels.size(); j++) {
					if (mLabelAdapter.getItem(i).equals(
									selectedLabels.get(j).getFoldername())) {
						id.append(selectedLabels.get(j).getFolderid());
						id.append(",");
						break;
					}
				}
			}
			if (!TextUtils.isEmpty(id.toString())) {
				s = id.toString().substring(0, id.toString().length() - 1);
			}
		}
		return s;
	}

	// 拍照
	public void photo() {
		if (!PermissionCheck.canUseCamera(CreatePictureOriginalityAct.this)) {
			showToast(R.string.tensity_no_permission_video);
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File tmp = new File(Constants.Directorys.TEMP);
				if (!tmp.exists()) {
					Constants
							.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
				}
				String tempPath = Constants.Directorys.TEMP
						+ "takePhotoTemp.jpg";
				File file = new File(tempPath);
				Uri u = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			}
		}
	}

	/**
	 * The MD5 is computed on a background thread because it reads the whole file. The first-time
	 * stamp is recorded and getOSSInfo is called back on the main thread. The loading view is
	 * shown only for the first picture of a batch.
	 */
	private void fileUpload(final String path, final OriginalityInfo info) {
		if (current == 1) {
			showLoadingView(R.string.is_handling_ori);
		}
		TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				info.md5 = MD5.toFileMD5(path);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// 记录本作品的首次认证时间
				firstTimes.add(Util.getUploadName());
				getOSSInfo(new UploadActionListener(CreatePictureOriginalityAct.this, path, info));
			}
		},new Void[0]);
	}

	/**
	 * Any request still held in mHttpHandler is cancelled first. A parse or check exception, an
	 * unsuccessful status or a network failure each call listener.error(). Success stores the OSS
	 * info in Constants before listener.action() runs.
	 */
	final void getOSSInfo(final ActionListener listener) {
		APIClient.getOSSInfo(new TextHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				if (current == 1) {
					showLoadingView(R.string.loading_certify_info);
				}
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<OSSInfo> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<OSSInfo>>() {
					}.getType();
					response = gson.fromJson(content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_data_format_error);
					listener.error();
					return;
				}
				if (response.isSuccess()) {
					Constants.setOssInfo(response.getData());
					listener.action();
				} else {
					listener.error();
					showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.tip_data_format_error);
				mHttpHandler = null;
				listener.error();
			}
		});
	}

	/**
	 * The object name is the current time in milliseconds plus the path's extension, for example
	 * "/a/b.jpg" becomes "1700000000000.jpg", or the time alone when no dot follows the first
	 * character. Any running task is cancelled before the new one starts. A null path only shows a
	 * toast.
	 */
	final void upload(String title, String path, final OSSUtil.Listener lis) {
		if (path == null) {
			showToast(R.string.tensity_picture_url_null);
		} else {
			int index = path.lastIndexOf(".");
			String name;
			if (index > 0) {
				name = String.valueOf(new Date().getTime())
						+ path.substring(index);
			} else {
				name = String.valueOf(new Date().getTime());
			}
			if (mTaskHandler != null) {
				mTaskHandler.cancel();
				mTaskHandler = null;
			}
			mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null,
					new SaveCallback() {
						@Override
						public void onProgress(String objectKey, int byteCount,
								int totalSize) {
							// Keeps the latest totalSize so onSuccess can report it; it stays 0 if
							// no progress call came before success.
							_totalSize = totalSize;
							Message message = Message.obtain();
							message.what = RESULT_CODE_UPDATE_MSG;
							message.obj = current + " / " + total;
							mHandler.sendMessage(message);
						}

						@Override
						public void onFailure(String objectKey,
								OSSException ossException) {
							mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
						}

						@Override
						public void onSuccess(String objectKey) {
							// Incremented before the listener runs, so the next round's progress
							// text and checks on current already count this upload.
							current++;
							lis.onSuccess(_totalSize, objectKey);
						}

						int _totalSize;
					});
		}
	}

	/**
	 * Submits info with folderId. On acceptance the local cache is updated with the MD5, the name
	 * and the stamp at tempIndex, the first picture is removed and the next round starts. When
	 * none remain, loading ends in a success dialog whose confirm sets RESULT_OK and finishes. A
	 * parse error, an unsuccessful status or a network failure goes to handleCertFailure.
	 */
	private void addCreation(final OriginalityInfo info) {
		APIClient.addCreation(info, "2", folderId ,new TextHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<AddCreationData> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<AddCreationData>>() {}.getType();
					response = gson.fromJson(content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					handleCertFailure(R.string.no_cert_save_failure);
					LogUtils.w(e);
					return;
				}
				if (response.isSuccess()) {
					// Must run before tempIndex grows so the stamp matches this picture's
					// fileUpload.
					mDbManager.checkLocalCacheTable(userId, info.md5, info.name, firstTimes.get(tempIndex));
					tempIndex++;
					Bimp.tempSelectBitmap.remove(0);
					mAdapter.notifyDataSetChanged();
					if (Bimp.tempSelectBitmap.size() > 0) {
						checkUpload(0);
					} else {
						hideLoadingView();
						// The dialog is skipped if the activity is already finishing.
						if (!isFinishing()) {
							AlertDialogUtil.showUploadOriSucess(CreatePictureOriginalityAct.this, response.getData().getInfo(), new AlertDialogUtil.ConfirmListener() {
										@Override
										public void success() {
											setResult(RESULT_OK);
											finish();
										}
									});
						}
					}
				} else {
					handleCertFailure(R.string.no_cert_save_failure);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mHttpHandler = null;
				handleCertFailure(R.string.no_cert_save_failure);
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}
		});
	}

	/**
	 * Pictures not yet certified stay in the shared list; the not-certified list is opened so its
	 * OK result closes this screen.
	 */
	final void handleCertFailure(int hintId) {
		showToast(hintId);
		hideLoadingView();
		startActivityForResult(NoCertListAct.newIntent(this,true),REQUEST_CODE_RESULT_NO_CERT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the upload and dropping queued mHandler messages keeps upload results from
		// reaching the activity after it is destroyed.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		HttpHanderUtil.cancel(mHttpHandler);
		mHttpHandler = null;
		Bimp.tempSelectBitmap.clear();
	}

}
