/*
 * A dialog confirm listener that sets RESULT_OK on the activity and finishes it, doing the same as
 * the inline listener in addCreation.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.app.Activity;

import com.pelrenia.originalitytreasure.util.AlertDialogUtil;

class UploadConfirmListener implements AlertDialogUtil.ConfirmListener {
    final CreatePictureOriginalityAct activity;

    UploadConfirmListener(CreatePictureOriginalityAct activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void success()
    {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
