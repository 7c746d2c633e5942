/*
 * A settings screen that picks the server base URL, stored under key "url" in the private
 * "test_url" SharedPreferences file. findViews looks up both text views and wires four buttons.
 * Three preset buttons each write a fixed address, commit it, read it back, and on a match show it
 * in both the label and the input. The submit button stores the typed text with all spaces removed
 * and, after the same read-back check, opens the main screen two seconds later. showContent fills
 * the views found in findViews with the stored value.
 */
package com.pelrenia.originalitytreasure.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.MainAct;

public class BaseUrlSetActivity extends BaseActivity {

    /**
     * The editable field holding the candidate URL; base_url_set_content below shows the value
     * currently stored.
     */
    EditText base_url_set_input;
    TextView base_url_set_content;
    private Button submitBtn,aliyunBtn,localBtn,devBtn;

    /**
     * Builds the explicit intent that callers use to open this screen.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, BaseUrlSetActivity.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_base_url_set;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        base_url_set_content = (TextView) findViewById(R.id.base_url_set_content);
        base_url_set_input = (EditText) findViewById(R.id.base_url_set_input);
        aliyunBtn = (Button) findViewById(R.id.button_testact_aliyun);
        // First preset: it overwrites "url" with a fixed address and mirrors it into both views,
        // without leaving the screen.
        aliyunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // 获得SharedPreferences对象，MODE_PRIVATE表示参数的存储模式
                SharedPreferences sp = getSharedPreferences("test_url", MODE_PRIVATE);

                // 获取Editor对象，用于向文件写数据
                SharedPreferences.Editor editor = sp.edit();

                // 存入数据
                String urlWZQ = "https://www.appserver.example";
                editor.putString("url", urlWZQ);

                // 提交写入数据
                editor.commit();
                // Success is judged by reading the value back and comparing it with what was
                // written, not by commit's return value. The default text only comes back if the
                // key is missing.
                String url = sp.getString("url", "There is no test url!");
                // 判断SharedPreferences是否成功写入
                if (url.equals(urlWZQ)) {
                    base_url_set_content.setText(urlWZQ);
                    base_url_set_input.setText(urlWZQ);
                    showToast("更改成功！");
                } else {
                    // The toast reports that the change failed and asks the user to submit again.
                    showToast("更改失败，请重新提交！");
                }

            }
        });
        // Second preset, with the same write, read-back and display steps but a different fixed
        // address.
        devBtn = (Button) findViewById(R.id.button_testact_dev);
        devBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // 获得SharedPreferences对象，MODE_PRIVATE表示参数的存储模式
                SharedPreferences sp = getSharedPreferences("test_url", MODE_PRIVATE);

                // 获取Editor对象，用于向文件写数据
                SharedPreferences.Editor editor = sp.edit();

                // 存入数据
                String urlWZQ = "https://test.appserver.example";
                editor.putString("url", urlWZQ);

                // 提交写入数据
                editor.commit();
                String url = sp.getString("url", "There is no test url!");
                // 判断SharedPreferences是否成功写入
                if (url.equals(urlWZQ)) {
                    base_url_set_content.setText(urlWZQ);
                    base_url_set_input.setText(urlWZQ);
                    showToast("更改成功！");
                } else {
                    showToast("更改失败，请重新提交！");
                }

            }
        });
        // Third preset, with the same steps and another fixed address.
        localBtn = (Button) findViewById(R.id.button_testact_local);
        localBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // 获得SharedPreferences对象，MODE_PRIVATE表示参数的存储模式
                SharedPreferences sp = getSharedPreferences("test_url", MODE_PRIVATE);

                // 获取Editor对象，用于向文件写数据
                SharedPreferences.Editor editor = sp.edit();

                // 存入数据
                String urlWZQ = "https://192.168.1.";
                editor.putString("url", urlWZQ);

                // 提交写入数据
                editor.commit();
                String url = sp.getString("url", "There is no test url!");
                // 判断SharedPreferences是否成功写入
                if (url.equals(urlWZQ)) {
                    base_url_set_content.setText(urlWZQ);
                    base_url_set_input.setText(urlWZQ);
                    showToast("更改成功！");
                } else {
                    showToast("更改失败，请重新提交！");
                }

            }
        });
        submitBtn = (Button) findViewById(R.id.base_url_set_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Removes every space, including inner ones, not only leading and trailing ones. A
                // blank input therefore stores an empty string.
                String tempUrl = base_url_set_input.getText().toString().replace(" ","");
                // 获得SharedPreferences对象，MODE_PRIVATE表示参数的存储模式
                SharedPreferences sp = getSharedPreferences("test_url", MODE_PRIVATE);

                // 获取Editor对象，用于向文件写数据
                SharedPreferences.Editor editor = sp.edit();

                // 存入数据
                editor.putString("url", tempUrl);

                // 提交写入数据
                editor.commit();
                // 读取数据
                String url = sp.getString("url", "There is no test url!");
                // 判断SharedPreferences是否成功写入
                if (url.equals(tempUrl)) {
                    // Only the label is updated, because the input already holds the text that was
                    // submitted.
                    base_url_set_content.setText(tempUrl);
                    showToast("更改成功！");
                    // The delayed task opens the main screen, then finishes this activity so Back
                    // does not return here.
                    Handler handler = new Handler();
                    // 延时2秒后进入主页
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(MainAct.newIntent(BaseUrlSetActivity.this));
                                    finish();
                                }

                            },
                            2000);
                } else {
                    showToast("更改失败，请重新提交！");
                }

            }
        });

    }

    @Override
    protected void showContent() {
        showURL();
    }

    /**
     * Holds the value read in showURL, which is its only use in this class.
     */
    private String oldUrl;

    private void showURL() {
        // 获得SharedPreferences对象，MODE_PRIVATE表示参数的存储模式
        SharedPreferences sp = getSharedPreferences("test_url", MODE_PRIVATE);
        // With no key stored the placeholder text appears, which is non-empty. The check below
        // therefore only skips the views when an empty string was saved, such as after submitting
        // a blank input.
        oldUrl = sp.getString("url", "There is no test url!");
        if(!TextUtils.isEmpty(oldUrl)){
            base_url_set_content.setText(oldUrl);
            base_url_set_input.setText(oldUrl);
        }
    }
}
