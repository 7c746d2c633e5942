package com.pelrenia.originalitytreasure.ui.tesify;

import com.pelrenia.originalitytreasure.util.AlertDialogUtil;

/**
 * Confirm action for the upload-success dialog: it finishes the screen with a result.
 */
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
        // -1 is Activity.RESULT_OK.
        activity.setResult(-1);
        activity.finish();
    }
}
