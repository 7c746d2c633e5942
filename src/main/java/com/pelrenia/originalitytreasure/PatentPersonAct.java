/*
 * Screen for personal applicant details: it shows the activity_patent_person layout under a header
 * with a title and a save text action. Any touch that reaches the activity without being handled
 * by a child view hides the soft keyboard.
 */
package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelrenia.originalitytreasure.base.BaseActivity;

public class PatentPersonAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeaderRightText(R.string.application_per, R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Builds the intent that opens this screen; no extras are needed.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, PatentPersonAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_patent_person;
    }

    /**
     * Returns the result of the hide request, so the touch counts as consumed only when that
     * request succeeds.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager mIManager = (InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        return mIManager.hideSoftInputFromWindow(this.getWindow().getDecorView()
                .getWindowToken(), 0);
    }

}
