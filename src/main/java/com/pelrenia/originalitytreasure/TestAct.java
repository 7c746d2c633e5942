/*
 * Lets a tester pick the server base URL, kept in the private SharedPreferences file "test_url"
 * under the key "url". One button saves the text typed in et_url and three others save fixed URLs.
 * Every handler writes the value with commit, reads it back, and only on a match updates the label
 * (and, for the fixed ones, the input) and reports success. showURL runs once in onCreate to show
 * the stored value, after getWidgets has looked up the buttons and attached their handlers.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.base.BaseActivity;

/**
 * 选择服务器Url
 *
 */
public class TestAct extends BaseActivity {

    private Button baseBtn;
    private Button localBtn;
    private Button aliyunBtn;
    private Button devBtn;
    @ViewInject(R.id.test_url_input)
    EditText et_url;
    @ViewInject(R.id.test_url_content)
    TextView tv_url;
    private String baseUrl = "https://203.0.113.10/";

    public static Intent newIntent(Context context) {
        return new Intent(context, TestAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader(R.string.change_url);

        getWidgets();

        showURL();
    }

    /**
     * 控件初始化
     */
    private void getWidgets() {

        baseBtn = (Button) findViewById(R.id.button_testact);
        baseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the read-back below sees the new value; the
                // fallback text is returned only when the key is absent. An empty input is saved
                // as an empty string, matches, and reports success with a blank label.
                SharedPreferences preferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String url = et_url.getText().toString();
                editor.putString("url", url);
                editor.commit();

                String urlSP = preferences.getString("url", "There is no test url!");
                // A mismatch leaves the label unchanged and asks the user to submit again.
                if (urlSP.equals(url)) {
                    tv_url.setText(url);
                    showMessage("更改成功！");
                }
                else
                    showMessage("更改失败，请重新提交！");
            }
        });

        aliyunBtn = (Button) findViewById(R.id.button_testact_aliyun);
        aliyunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Same write-and-verify steps as the typed-URL button, with a fixed value that is
                // also copied into the input field so it can be edited and saved again through the
                // first button.
                String urlWZQ = "https://www.service.example";
                editor.putString("url", urlWZQ);
                editor.commit();

                String urlSP = preferences.getString("url", "There is no test url!");
                if (urlSP.equals(urlWZQ)) {
                    tv_url.setText(urlWZQ);
                    et_url.setText(urlWZQ);
                    showMessage("更改成功！");
                }
                else
                    showMessage("更改失败，请重新提交！");
            }
        });

        // Another fixed preset, saved and verified the same way.
        devBtn = (Button) findViewById(R.id.button_testact_dev);
        devBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String urlWZQ = "https://test.service.example";
                editor.putString("url", urlWZQ);
                editor.commit();

                String urlSP = preferences.getString("url", "There is no test url!");
                if (urlSP.equals(urlWZQ)) {
                    tv_url.setText(urlWZQ);
                    et_url.setText(urlWZQ);
                    showMessage("更改成功！");
                }
                else
                    showMessage("更改失败，请重新提交！");
            }
        });

        // Also a fixed preset with the same write, read-back and display steps.
        localBtn = (Button) findViewById(R.id.button_testact_local);
        localBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String urlWZQ = "https://192.168.1./cybWeb";
                editor.putString("url", urlWZQ);
                editor.commit();

                String urlSP = preferences.getString("url", "There is no test url!");
                if (urlSP.equals(urlWZQ)) {
                    tv_url.setText(urlWZQ);
                    et_url.setText(urlWZQ);
                    showMessage("更改成功！");
                }
                else
                    showMessage("更改失败，请重新提交！");
            }
        });
    }

    /**
     * 显示已保存的新的Url
     */
    private void showURL() {
        // Before anything is saved, the getString fallback is non-empty, so the label shows "There
        // is no test url!"; only a saved empty string leaves the label's layout text in place.
        SharedPreferences preferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
        String url = preferences.getString("url", "There is no test url!");
        if (!TextUtils.isEmpty(url)) {
            tv_url.setText(url);
        }
    }

}
