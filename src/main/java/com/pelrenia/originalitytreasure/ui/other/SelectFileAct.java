/*
 * Lets the user browse the device file system, one directory per screen, and return the path of a
 * chosen file. Each instance lists the directory in its url extra, which defaults to
 * Constants.Directorys.SDCARD. The listing runs in a background task, sorted by name, and leaves
 * out hidden entries and one named folder. Opening a directory starts another instance for a
 * result. When a deeper instance returns RESULT_OK, each parent copies the url into its own result
 * and finishes, so the choice passes back up the stack to the first caller. Row clicks pick a
 * file, while clicks routed through the adapter's own listener open the file in an external viewer
 * instead.
 */
package com.pelrenia.originalitytreasure.ui.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdavan.lib.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.ui.adapter.SelectFileAdapter;
import com.pelrenia.originalitytreasure.util.FileType;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SelectFileAct extends BaseActivity {

    @ViewInject(R.id.def_view)
    DefaultView mDefView;

    @ViewInject(R.id.list_view)
    ListView mListView;

    private SelectFileAdapter mAdapter;

    /**
     * Kept so onDestroy can cancel a listing that is still running.
     */
    private AsyncTask<String, Void, ArrayList<FileInfo>> mLoadTask;

    /**
     * Starts browsing at the app's configured storage root.
     */
    public static Intent newIntent(Context context) {
        return newIntent(context, Constants.Directorys.SDCARD);
    }

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, SelectFileAct.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_select_file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("文件选择");

        mAdapter = new SelectFileAdapter(this);
        mAdapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold the FileInfo for its row.
                FileInfo item = (FileInfo) v.getTag();
                // type 13 marks a directory
                if (item.getType() == 13) {
                    // Request code 1 is not checked in onActivityResult, and any RESULT_OK from
                    // the child is forwarded.
                    startActivityForResult(
                            newIntent(SelectFileAct.this, item.getUrl()), 1);
                }else{
                        File file = new File(item.getUrl());
                        Intent intent = new Intent();
                        // Hands the file to any app that can view it as a file Uri, with the MIME
                        // type taken from Util.getMIMEType.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        String type = Util.getMIMEType(file);
                        intent.setDataAndType(Uri.fromFile(file), type);
                        startActivity(intent);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo item = mAdapter.getItem(position);
                // Directories open a nested browser just as in the adapter listener. Files end the
                // selection here.
                if (item.getType() == 13) {
                    startActivityForResult(
                            newIntent(SelectFileAct.this, item.getUrl()), 1);
                } else {

                    // The chosen absolute path goes back under "url", the key onActivityResult
                    // reads in the parent instance.
                    Intent intent = new Intent();
                    intent.putExtra("url", item.getUrl());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Stays in loading until onPostExecute shows the list.
        mDefView.setStatus(DefaultView.Status.loading);
        loadData(getIntent().getStringExtra("url"));
    }

    private void loadData(String pathSD) {


        // The anonymous task holds a reference to this activity until it finishes or is cancelled.
        mLoadTask = new AsyncTask<String, Void, ArrayList<FileInfo>>() {

            @Override
            protected ArrayList<FileInfo> doInBackground(String... params) {

                ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                files.addAll(getFiles(params[0]));
                return files;
            }

            private ArrayList<FileInfo> getFiles(String filePath) {
                File root = new File(filePath);
                // listFiles returns null when the path is not a readable directory. An empty list
                // results, and the screen still switches to showData with no rows.
                File[] files = root.listFiles();
                if (files != null) {
                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                    // uppercase letters have lower code points.
                    Arrays.sort(files, new Comparator<File>() {

                        @Override
                        public int compare(File lhs, File rhs) {
                            int result = 0;
                            // If comparing throws, the pair is treated as equal and keeps its
                            // relative order.
                            try {
                                result = lhs.getName().compareTo(rhs.getName());
                            } catch (Exception e) {
                            }
                            return result;
                        }
                    });
                }

                ArrayList<FileInfo> list = new ArrayList<FileInfo>();
                if (files != null) {
                    for (File file : files) {
                        // Hidden entries and the entry named "chuangyibao" are never listed.
                        if (file.isHidden() || "chuangyibao".equals(file.getName())) {
                            continue;
                        }
                        FileInfo item = new FileInfo();
                        item.setName(file.getName());
                        item.setUrl(file.getAbsolutePath());
                        if (file.isDirectory()) {
                            // Any directory gets 13 whatever its name. Files get a type from
                            // FileType based on the absolute path.
                            item.setType(13);
                        } else {
                            item.setType(FileType.getLocalFileType(file.getAbsolutePath()));
                        }

                        list.add(item);
                    }

                    return list;
                } else {
                    return list;
                }

            }

            @Override
            protected void onPostExecute(ArrayList<FileInfo> result) {
                // Results are applied only when the task was not cancelled, such as by onDestroy.
                if (!isCancelled()) {
                    mAdapter.addAllDataAndNorify(result);
                    mDefView.setStatus(DefaultView.Status.showData);
                }
            }
        };

        // The directory path is passed as the task's only parameter, read as params[0] in
        // doInBackground.
        TaskUtils.executeAsyncTask(mLoadTask, new String[]{pathSD});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child leaves this screen open at the same directory so browsing can
        // continue.
        if (resultCode == RESULT_OK) {
            String url = data.getStringExtra("url");
            Intent intent = new Intent();
            intent.putExtra("url", url);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadTask != null) {
            // cancel(true) may interrupt the background listing, and onPostExecute then skips the
            // UI update.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }
}
