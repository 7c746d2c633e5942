/*
 * Handles a successful OSS upload. It writes the object key and the size into the OriginalityInfo,
 * then posts that info to the activity's mHandler as RESULT_CODE_CERT_SUCCESS, where addCreation
 * takes it up. Its body matches UploadResultListener.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.os.Message;

import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class OssUploadListener implements OSSUtil.Listener
   {
       final CreatePictureOriginalityAct activity;
       final OriginalityInfo info;

       @Override
       public void onSuccess(int totalSize, String objectkey)
       {
           Message msg = new Message();
           // The handler calls addCreation with this info.
           msg.what = CreatePictureOriginalityAct.RESULT_CODE_CERT_SUCCESS;
           info.ossObjectkey = objectkey;
           // Bytes to megabytes: 524288 bytes gives "0.5".
           info.size = String.valueOf(((double)totalSize / 1024D) / 1024D);
           msg.obj = info;
           activity.mHandler.sendMessage(msg);
       }

       OssUploadListener(CreatePictureOriginalityAct activity, OriginalityInfo info)
       {
           super();
           this.activity = activity;
           this.info = info;
       }
   }
