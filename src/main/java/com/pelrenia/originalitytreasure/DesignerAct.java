/*
 * Reads a designer name and an ID card string from the launching intent and sets a header titled
 * "designer" with a save text action on the right.
 */
package com.pelrenia.originalitytreasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrenia.originalitytreasure.base.BaseActivity;

public class DesignerAct extends BaseActivity {
    Intent intent;
    String designerName;
    String designerIdCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动 intent 只有在 onCreate 时才可用
        intent = getIntent();
        // getStringExtra returns null when the launching intent lacks that extra, so either field
        // can be null.
        designerName = intent.getStringExtra("designer");
        designerIdCard = intent.getStringExtra("designeridcard");
        initHeaderRightText(
                R.string.designer, R.string.save
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }
        );
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_designer;
    }


}
