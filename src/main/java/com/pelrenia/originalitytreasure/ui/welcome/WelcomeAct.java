/*
 * Splash screen that starts a background call to Constants.Seller.getSeller and, independently,
 * opens MainAct after a fixed delay before closing itself.
 */
package com.pelrenia.originalitytreasure.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.uimodule.util.TaskUtils;

public class WelcomeAct extends BaseActivity {

    public WelcomeAct() {
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_welcome;
    }

    @Override
    protected void initData() {
        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                Constants.Seller.getSeller();
                return null;
            }
        });
        // The 1500 ms timer does not wait for the background task, so MainAct may open before
        // getSeller returns; finishing removes the splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(MainAct.newIntent(WelcomeAct.this));
                finish();
            }
        }, 1500);
    }

    @Override
    protected void showContent() {
        // Do nothing
    }

    @Override
    protected void findViews() {
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, WelcomeAct.class);
        return intent;
    }
}
