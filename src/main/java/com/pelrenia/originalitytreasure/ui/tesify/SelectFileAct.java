/*
 * Lists one directory in the background and lets the user pick a file, with each folder opening a
 * new instance of the same screen. loadData puts directories first and then non-hidden files, each
 * group sorted by name, tagging folders with type 13 and files with a type taken from their
 * extension. Tapping a row returns the picked FileInfo as the result, and onActivityResult passes
 * a child's OK result up, so every screen in the chain finishes with the same file. Tapping a
 * file's icon instead asks another app to open it.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.TaskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * @describe 页面描述：本地文件选择
 */
public class SelectFileAct extends BaseActivity {

	private HeaderView mHeaderView;
	private ListView mListView;
	SelectFileAdapter mAdapter;
	DefaultView mDefView;
	private AsyncTask<String, Void, ArrayList<FileInfo>> mLoadTask;

	/**
	 * Starts browsing at Constants.Directorys.SDCARD.
	 */
	public static Intent newIntent(Context context) {
		return newIntent(context, Constants.Directorys.SDCARD);
	}

	public static Intent newIntent(Context context, String url) {
		Intent intent = new Intent(context, SelectFileAct.class);
		// The url extra is the directory that setView passes to loadData.
		intent.putExtra("url", url);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_select_file;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViews() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mListView = (ListView) findViewById(R.id.lv_select_file);
		mDefView = (DefaultView) findViewById(R.id.default_view);
		// Views must be found before setView, which wires the adapter and starts the first load.
		setView();
	}

	private void setView() {
		mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
		mHeaderView.setTitle(R.string.tensity_select_file);
		mHeaderView.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				finish();
			}
		});
		mAdapter = new SelectFileAdapter(this);
		mAdapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				FileInfo f = (FileInfo) v.getTag();
				// 13 表示文件夹
				if (f.getType() == 13) {
					// A folder's icon acts like a row tap: it opens a nested screen whose result
					// comes back through onActivityResult.
					startActivityForResult(newIntent(SelectFileAct.this, f.getUrl()), 1);
				} else {
					File file = new File(f.getUrl());
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// 获取文件file的MIME类型
					String type = Util.getMIMEType(file);
					// 设置intent的data和Type属性。
					intent.setDataAndType(/* uri */Uri.fromFile(file), type);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// 没有可以打开该文件的应用
						LogUtils.w(e);
					}
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileInfo fileInfo = mAdapter.getItem(position);
				if (fileInfo.getType() == 13) {
					startActivityForResult(newIntent(SelectFileAct.this, fileInfo.getUrl()), 1);
				} else {
					Intent intent = new Intent();
					// Only files end the selection; the result carries the FileInfo under the
					// fileInfo key that onActivityResult also reads.
					intent.putExtra("fileInfo", fileInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// The placeholder stays in loading until onPostExecute switches it to data, no data or
		// error.
		mDefView.setStatus(DefaultView.Status.loading);
		loadData(getIntent().getStringExtra("url"));
	}

	@Override
	protected void showContent() {

	}

	private void loadData(String path) {
		mLoadTask = new AsyncTask<String, Void, ArrayList<FileInfo>>() {

			@Override
			protected ArrayList<FileInfo> doInBackground(String... args) {
				String pathSD = args[0];
				ArrayList<FileInfo> allFiles = new ArrayList<FileInfo>();
				File file = new File(pathSD);
				// A missing path returns null, which onPostExecute shows as an error; an existing
				// but unreadable directory gives a null listing, ends as an empty list and is
				// shown as no data.
				if (file.exists()) {
					File[] listFiles = file.listFiles();
					ArrayList<File> direcArrayList = new ArrayList<File>();
					ArrayList<File> fileArrayList = new ArrayList<File>();
					if(listFiles != null){
						for (int i = 0; i < listFiles.length; i++) {
							File tmp = listFiles[i];
							if (tmp.isDirectory()) {
								direcArrayList.add(tmp);
							} else {
								String name = tmp.getName();
								// Hidden files are dropped, but directories are kept whatever
								// their name, including ones starting with a dot.
								if (!name.startsWith(".")) {
									fileArrayList.add(tmp);
								}
							}
						}

						Comparator<File> comparator = new FileNameComparator();
						Collections.sort(direcArrayList, comparator);
						Collections.sort(fileArrayList, comparator);

						for (File f : direcArrayList) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setName(f.getName());
							fileInfo.setUrl(f.getAbsolutePath());
							fileInfo.setType(13);
							allFiles.add(fileInfo);
						}

						for (File f : fileArrayList) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setName(f.getName());
							fileInfo.setUrl(f.getAbsolutePath());
							String fileUrl = f.getName();
							// The extension is the text after the last dot, so archive.tar.gz
							// gives gz; a name without a dot gets an empty extension and ends as
							// OTHER.
							int index = fileUrl.lastIndexOf(".");
							String type = "";
							if (index > 0) {
								type = fileUrl.substring(index + 1);
							}
							if (Util.isImage(type)) {
								fileInfo.setType(FileInfo.Type.IMAGE);
							} else if (Util.isVideo(type)) {
								fileInfo.setType(FileInfo.Type.VIDEO);
							} else if (Util.isAudio(type)) {
								fileInfo.setType(FileInfo.Type.AUDIO);
							} else if (Util.isDoc(type)) {
								fileInfo.setType(FileInfo.Type.DOC);
							} else {
								fileInfo.setType(FileInfo.Type.OTHER);
							}
							allFiles.add(fileInfo);
						}
					}

				} else {
					return null;
				}
				return allFiles;
			}

			@Override
			protected void onPostExecute(ArrayList<FileInfo> result) {
				if (result != null) {
					if (result.size() > 0) {
						mAdapter.setList(result);
						mListView.setVisibility(View.VISIBLE);
						mDefView.setStatus(DefaultView.Status.showData);
					} else {
						mListView.setVisibility(View.GONE);
						mDefView.setStatus(DefaultView.Status.nodata);
					}
				} else {
					mListView.setVisibility(View.GONE);
					mDefView.setStatus(DefaultView.Status.error);
				}
				// Clearing the reference keeps onDestroy from cancelling a task that has finished.
				mLoadTask = null;
			}

		};
		TaskUtils.executeAsyncTask(mLoadTask, path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child closed without a pick returns a non-OK code, so this level stays open; the
		// request code is not checked.
		if (resultCode == RESULT_OK) {
			FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
			Intent intent = new Intent();
			intent.putExtra("fileInfo", fileInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no views are updated after this screen
			// is destroyed.
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
	}
}
