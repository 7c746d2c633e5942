/*
 * Stores and reads typed values through SpUtil, either in a common store (file name null) or in a
 * store named after the logged-in user's id. The Context comes from the constructor or, when none
 * was given, from App.getAppContext on first use, and is then kept for later calls.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.uimodule.util.SpUtil;

/**
 * 本地保存
 */
public class PreferencesManager {

	//app context
    private Context context;

    public PreferencesManager(){
    }
    
    public PreferencesManager(Context con){
        context = con;
    }

    public <T> void commonSave(String key, T t){
        save(null,key,t);
    }

    public <T> void userSave(String key, T t){
        // With no logged-in user the value is dropped silently and nothing is written.
        if(Constants.getUserInfo()!=null){
            String userFileName = Constants.getUserInfo().getId();
            save(userFileName,key,t);
        }
    }

    private <T> void save(String fileName,String key, T t){
        if(context == null){
            context = App.getAppContext();
        }
        SpUtil.saveToLocal(context,fileName,key,t);
    }


    public <T> T commonGet(String key,T defaultValue){
        return get(null,key,defaultValue);
    }

    public <T> T userGet(String key,T defaultValue){
        if(Constants.getUserInfo()!=null){
            String userFileName = Constants.getUserInfo().getId();
            return get(userFileName,key,defaultValue);
        }
        // With no logged-in user the caller's default comes back, as if the key were unset.
        return defaultValue;
    }

    private <T> T get(String fileName, String key, T t){
        if(context == null){
            context = App.getAppContext();
        }
        return SpUtil.getFromLocal(context,fileName,key,t);
    }
}
