package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;

import com.pelrenia.originalitytreasure.ui.main.originalities.SearchOriginalityAct;

/**
 * 选择作品去申请版权、专利或商标：SearchOriginalityAct's business mode, which goes on to the
 * copyright, patent or trademark screen. Not an activity of its own.
 */
public class ChooseOriginalitiesAct {

    /**
     * @param businessType "copyright", "patent" or "trademark"
     */
    public static Intent newIntent(Context context, String businessType) {
        return SearchOriginalityAct.newIntent2(context, businessType);
    }
}
