package com.pelrenia.originalitytreasure.ui.tesify;

import android.content.Context;
import android.content.Intent;

/**
 * 创建本地文件原创作品。PhoneFileShareAct started without a shared file is exactly this job: pick a
 * file (SelectFileAct), then certify it (OSS upload + addCreation) or save it as a draft; it returns
 * RESULT_OK when done.
 */
public class CreateDocumentOriginalityAct extends PhoneFileShareAct {

    public static Intent newIntent(Context context) {
        return new Intent(context, CreateDocumentOriginalityAct.class);
    }
}
