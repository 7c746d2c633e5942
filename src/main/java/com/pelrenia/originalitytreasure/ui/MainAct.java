/*
 * Hosts four tab fragments that the bottom tab bar swaps in and out, and a plus menu that launches
 * the creation, album, camera and recorder screens; their results come back through
 * onActivityResult, which usually switches to tab 1 and refreshes it. On creation it starts JPush,
 * registers the user's id as push tags through mHandler, and listens for broadcast messages that
 * make the tab bar show a pushed-message mark. showContent selects the default tab and asks the
 * server for a newer APK, which updateVersion later hands to a download service. A login result,
 * or a new intent flagged as a login success, refreshes the first two tabs.
 */
package com.pelrenia.originalitytreasure.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.jpush.JPushUtil;
import com.pelrenia.originalitytreasure.model.AppUpdate;
import com.pelrenia.originalitytreasure.model.MessageObserver;
import com.pelrenia.originalitytreasure.multimedia.FFmpegRecorderActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.service.UpdateVersionService;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.Bimp;
import com.pelrenia.originalitytreasure.ui.album.ImageItem;
import com.pelrenia.originalitytreasure.ui.localvideo.LocalVideoListAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureVerifyAct;
import com.pelrenia.originalitytreasure.ui.main.discoveries.DiscoveriesFrag;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesFrag;
import com.pelrenia.originalitytreasure.ui.main.mine.MineFrag;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalitiesFrag;
import com.pelrenia.originalitytreasure.ui.service.ChooseOriginalitiesAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateAudioOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateDocumentOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateTextOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateVideoOriginalityAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.MainBottomTabsView;
import com.pelrenia.originalitytreasure.widget.pop.MainPlusPopView;
import com.pelrenia.originalitytreasure.widget.pop.UpdateVersionPop;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.ImageUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.PermissionCheck;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the callbacks of the bottom tab bar, the plus menu pop-up and the update prompt, so
 * those views call back into this activity.
 */
public class MainAct extends BaseActivity implements
        MainBottomTabsView.MainTabOption, MainPlusPopView.PlusMenuOption,
        UpdateVersionPop.UpdateVersionOption {
    private static final int DEFAULT_FRAGMENT_INDEX = 0;

    /**
     * Static and public, so other classes can reach the tab bar without holding this activity; it
     * is assigned in findViews and remains until the next findViews.
     */
    public static MainBottomTabsView bottomTabsView;
    /**
     * Filled in initData in a fixed order (discoveries, originalities, messages, mine); code below
     * casts indexes 0 and 1 and treats index 2 as the messages tab, so that order must stay.
     */
    public static List<BaseFragment> fragments;
    /**
     * Index into fragments of the tab now shown; it is static, so its value outlives a single
     * instance of this activity.
     */
    private static int currentFragmentId = DEFAULT_FRAGMENT_INDEX;
    private MainPlusPopView mainPlusPopView;
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_VIDEOS = 2;
    private static final int REQUEST_CODE_LOGIN = 3;
    /**
     * what code for a message the handler receives after a broadcast, distinct from MSG_SET_TAGS
     * so both can share mHandler.
     */
    private static final int HANDLE_MESSAGE = 0;

    /**
     * Public request code that every creation screen started from here returns with; a RESULT_OK
     * under this code switches to tab 1 and refreshes it.
     */
    public static final int REQUEST_CODE_CERT_SUCCESS = 1002;

    private MessageObserver messageObserver;

    /**
     * Set by the first back press and cleared by a timer two seconds later; a second press while
     * it is true quits the app.
     */
    private static boolean isExit = false;
    /**
     * Public flag that is true only between onResume and onPause.
     */
    public static boolean isForeground = false;

    private UpdateVersionPop updateVersionPop;
    /**
     * Download address from the last update check, later passed to UpdateVersionService by
     * updateVersion.
     */
    private String appUrl;
    /**
     * The update request in flight, kept so a newer request or onDestroy can cancel it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Set by onNewIntent and consumed in onResume, so the refresh after a login runs once the
     * activity is back in front.
     */
    private boolean isFromLoginSuccess;

    private static final int MSG_SET_TAGS = 1001;
    /**
     * Runs on the thread that created the activity, so both the message check and the JPush tag
     * call run there, whichever thread posted the message.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MESSAGE:
                    checkMessage();
                    break;
                case MSG_SET_TAGS:
                    LogUtils.d("Set tags in handler.");
                    // msg.obj is the tag set built in setJPushTag or passed back by mTagsCallback;
                    // the alias argument is null.
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null, (Set<String>) msg.obj,
                            mTagsCallback);
                    break;

                default:
                    LogUtils.i("Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Result of setAliasAndTags: 0 is logged as success, 6002 is retried once the delay passes,
     * and any other code is only logged.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtils.i(logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.i(logs);
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        // The retry posts the same tags back through MSG_SET_TAGS after 1000 * 60
                        // = 60000 ms, so it repeats every minute while timeouts keep coming and
                        // the network is connected; offline, the tags are not sent again.
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        LogUtils.i("No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                      LogUtils.e(logs);
            }
        }
    };

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainAct.class);
        return intent;
    }

    /**
     * The "data" extra is read by onNewIntent; the value "login_success" marks a finished login.
     */
    public static Intent newIntent(Context context, String data) {
        Intent intent = new Intent(context, MainAct.class);
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // JPush is started before any tags are set; if a user is already logged in, their id
        // becomes the tag set right away.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(App.getAppContext());
        if(Constants.hashLogin()){
            setJPushTag(Constants.getUserInfo().getId());
        }

        // Each broadcast message is passed to handleReceivedMessage, which forwards it to
        // mHandler; the receiver is unregistered in onDestroy.
        messageObserver = new MessageObserver(this);
        messageObserver.registerMessageBroadcastReceiver(new MessageObserver.OnReceiveMessageListener() {
            @Override
            public void onReceive(String message) {
                handleReceivedMessage(message);
            }
        });

        // A non-empty stored gesture password opens the verify screen on top of this one at every
        // creation.
        String gesturePassword  = App.getPreferencesManager().userGet("gesture_password", "");
        if(!TextUtils.isEmpty(gesturePassword)){
            startActivity(GestureVerifyAct.newIntent(MainAct.this));
        }
    }

    /**
     * Empty and without a call to super, so the base class writes no view or fragment state into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground =  true;
        JPushInterface.onResume(this);
        // The flag is cleared before loginSuccess runs, so a later resume does not refresh the
        // tabs again.
        if(isFromLoginSuccess){
            isFromLoginSuccess = false;
            loginSuccess();
        }
    }

    /**
     * Re-registers push tags for the new user, refreshes the discoveries and originalities tabs
     * through their fixed indexes 0 and 1, and sets Constants.HAS_pushed to true.
     */
    private void loginSuccess(){
        setJpushTag();
        DiscoveriesFrag discoveriesFrag = (DiscoveriesFrag)fragments.get(0);
        discoveriesFrag.refreshFragment();

        OriginalitiesFrag originalitiesFrag = (OriginalitiesFrag)fragments.get(1);
        originalitiesFrag.refreshFragment();

        Constants.HAS_pushed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground =  false;
        JPushInterface.onPause(this);
    }

    @Override
    protected void initData() {
        // Built fresh each time and stored in the static list; an index in the list is the same id
        // the tab bar passes to showTab.
        fragments = new ArrayList<>();
        fragments.add(new DiscoveriesFrag());
        fragments.add(new OriginalitiesFrag());
        fragments.add(new MessagesFrag());
        fragments.add(new MineFrag());
    }

    @Override
    protected void findViews() {
        bottomTabsView = (MainBottomTabsView) findViewById(R.id.main_bottom_tabs);
        bottomTabsView.setMainTabOption(this);
    }

    @Override
    protected void showContent() {
        // Asks the tab bar to select tab 0 and then starts the update check; with no network, no
        // request is sent.
        bottomTabsView.chooseTabById(DEFAULT_FRAGMENT_INDEX);
        checkUpdate();
    }

    @Override
    public void showTab(int tabId) {
        checkFragment(tabId);
    }

    @Override
    public void needLogin() {
        login();
    }

    @Override
    public void showExpandMenu() {
        // The plus menu is only for logged-in users; otherwise login opens for a result.
        if (!Constants.hashLogin()) {
            login();
        }else{
            // The pop-up is built on first use and reused after that, with this activity as its
            // item listener.
            if (mainPlusPopView == null) {
                mainPlusPopView = MainPlusPopView.getInstance(MainAct.this);
                mainPlusPopView.setPlusMenuOption(this);
            }
            mainPlusPopView.show();
        }
    }

    /**
     * The order matters: the old fragment gets onPause, then the new one is either resumed by hand
     * if already added or added to the container, and one transaction hides the old fragment,
     * shows the new one and commits. If the chosen id equals currentFragmentId, the same fragment
     * is paused, resumed, hidden and shown again. At first start both ids are 0, so fragment 0 is
     * added and shown.
     */
    public void checkFragment(int checkedFragmentId) {
        BaseFragment checkedFragment = fragments.get(checkedFragmentId);
        // fragments.get throws for an id outside 0 to 3, so tab ids must match the list indexes.
        BaseFragment currentFragment = fragments.get(currentFragmentId);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentFragment.onPause();
        if (checkedFragment.isAdded()) {
            checkedFragment.onResume();
        } else {
            fragmentTransaction.add(R.id.main_fragment_container, checkedFragment);
        }
        fragmentTransaction.hide(currentFragment);
        fragmentTransaction.show(checkedFragment);
        fragmentTransaction.commit();
        currentFragmentId = checkedFragmentId;
    }

    @Override
    public void clickPlusMenuItem(int id) {
        switch (id) {
            case R.id.main_menu_text:
                mainPlusPopView.dismiss();
                startActivityForResult(CreateTextOriginalityAct.newIntent(this), REQUEST_CODE_CERT_SUCCESS);
                break;
            case R.id.main_menu_image:
                showImageResourcePop();
                break;
            case R.id.main_menu_audio:
                mainPlusPopView.dismiss();
                startActivityForResult(CreateAudioOriginalityAct.newIntent(this), REQUEST_CODE_CERT_SUCCESS);
                break;
            case R.id.main_menu_video:
                showVideoResourcePop();
                break;
            case R.id.main_menu_local:
                mainPlusPopView.dismiss();
                startActivityForResult(CreateDocumentOriginalityAct.newIntent(this), REQUEST_CODE_CERT_SUCCESS);
                break;
            case R.id.main_menu_trademark:
                mainPlusPopView.dismiss();
                startActivity(ChooseOriginalitiesAct.newIntent(this, "trademark"));
                break;
            case R.id.main_menu_patent:
                mainPlusPopView.dismiss();
                startActivity(ChooseOriginalitiesAct.newIntent(this, "patent"));
                break;
            case R.id.main_menu_copyright:
                mainPlusPopView.dismiss();
                startActivity(ChooseOriginalitiesAct.newIntent(this, "copyright"));
                break;
            default:
                mainPlusPopView.dismiss();
                break;
        }
    }

    /**
     * Index 0 takes a photo, index 1 opens the album for a REQUEST_CODE_CERT_SUCCESS result, and
     * cancel at index 2 leaves the plus pop-up open.
     */
    private void showImageResourcePop() {
        ActionSheet actionSheet = ActionSheet.getInstance(this);
        actionSheet.setItems(
                new int[]{
                        R.string.tensity_take_photo,
                        R.string.tensity_select_from_album,
                        R.string.cancel});
        actionSheet.setListener(new ActionSheet.IListener() {
            @Override
            public void onItemClicked(int index, int item) {
                switch (index) {
                    case 0:
                        mainPlusPopView.dismiss();
                        photo();
                        break;
                    case 1:
                        mainPlusPopView.dismiss();
                        startActivityForResult(AlbumActivity.newIntent(MainAct.this, 1), REQUEST_CODE_CERT_SUCCESS);
                        break;
                    default:
                        break;
                }

            }
        });
        actionSheet.showWithNoCover();
    }

    /**
     * Index 0 records a new video after the storage and permission checks, index 1 lists local
     * videos, and cancel leaves the plus pop-up open.
     */
    private void showVideoResourcePop() {
        ActionSheet videoSheet = ActionSheet.getInstance(this);
        videoSheet.setItems(
                new int[]{
                        R.string.tensity_video,
                        R.string.tensity_video_local,
                        R.string.cancel});
        videoSheet.setListener(new ActionSheet.IListener() {
            @Override
            public void onItemClicked(int index, int item) {
                switch (index) {
                    case 0:
                        mainPlusPopView.dismiss();
                        checkRecordVideo();
                        break;
                    case 1:
                        mainPlusPopView.dismiss();
                        startActivityForResult(LocalVideoListAct.newIntent(MainAct.this, 1), REQUEST_CODE_CERT_SUCCESS);
                        break;
                    default:
                        break;
                }
            }
        });
        videoSheet.showWithNoCover();
    }

    /**
     * The text of the message is only logged; each broadcast posts the same HANDLE_MESSAGE so the
     * tab bar check runs through mHandler.
     */
    private void handleReceivedMessage(String msg) {
        LogUtils.d(msg);
        Message message = Message.obtain();
        message.what = HANDLE_MESSAGE;
        mHandler.sendMessage(message);
    }

    /**
     * Splits the text on commas into an ordered set without duplicates, so "7,7,9" gives
     * {"7","9"}. If any piece fails JPushUtil.isValidTagAndAlias the method returns without
     * sending anything, so no part of the list is registered.
     */
    public void setJPushTag(String msg){
        String[] s = msg.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : s) {
            if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    private void checkUpdate(){
        if (HttpStateUtil.isConnect(getApplicationContext())) {
            // Sends the current version code and platform; the handler below keeps itself in
            // mHttpHandler while it runs.
            APIClient.androidAPKDownLoad(Constants.AppInfo.getVsersionCode(), Constants.AppInfo.getPlatform(),
                    new TextHttpResponseHandler() {
                        @Override
                        protected void onPreExecute() {
                            // Cancels any earlier update request before this one becomes the
                            // tracked handler, so only the latest can show a prompt.
                            HttpHanderUtil.cancel(mHttpHandler);
                            mHttpHandler = this;
                        }

                        @Override
                        public void onFinish() {
                            mHttpHandler = null;
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            BaseResponse<AppUpdate> response;
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<BaseResponse<AppUpdate>>() {}.getType();
                                // A parse error or an exception from ResponseUtil.checkResponse is
                                // logged and ends the handler with no prompt.
                                response = gson.fromJson(content, type);
                                ResponseUtil.checkResponse(response);
                            } catch (Exception e) {
                                LogUtils.w(e);
                                return;
                            }
                            if (!response.isSuccess()) {
                                return;
                            }

                            // The prompt shows only when data is present, its URL is non-empty and
                            // its version code is strictly greater than the installed one; a
                            // server 12 against a local 11 prompts, 11 against 11 does not.
                            if(response.getData() != null
                                    && !TextUtils.isEmpty(response.getData().getUrl())
                                    && response.getData().getVersioncode()>Constants.AppInfo.getVsersionCode()){
                                String message = response.getData().getContent();
                                updateVersionPop = UpdateVersionPop.getInstance(MainAct.this, message);
                                updateVersionPop.setUpdateVersionOption(MainAct.this);
                                updateVersionPop.show();
                                // appUrl is stored after the pop-up is shown; updateVersion reads
                                // it only when the user confirms.
                                appUrl = response.getData().getUrl();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                        }
                    });
        }
    }

    /**
     * Re-registers push tags only for a logged-in user, using the same path as onCreate.
     */
    public void setJpushTag(){
        if(Constants.hashLogin()){
            setJPushTag(Constants.getUserInfo().getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    if (data != null) {
                        String loginType = data.getStringExtra("data");
                        // The toast shows only when the extra equals "login_success", but any
                        // RESULT_OK from login still runs loginSuccess.
                        if ("login_success".equals(loginType)) {
                            showToast(R.string.common_login_success);
                        }
                    }
                    loginSuccess();
                    break;
                case REQUEST_CODE_CERT_SUCCESS:
                    bottomTabsView.chooseTabById(1);
                    OriginalitiesFrag originalitiesFrag = (OriginalitiesFrag)fragments.get(1);
                    originalitiesFrag.refreshFragment();
                    break;
                case REQUEST_CODE_TAKE_PICTURE :
                    // Taking a photo adds one item only while fewer than 10 are held in
                    // Bimp.tempSelectBitmap; at 10 or more the photo is ignored.
                    if (Bimp.tempSelectBitmap.size() < 10 && resultCode == Activity.RESULT_OK) {
                        // The same fixed file name that photo() gave the camera as its output.
                        String path = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            // If the image needs turning, a rotated copy is written under a
                            // millisecond timestamp name and used as the source after that.
                            if (ImageUtil.needRotate(path)) {
                                String tmpPath = Constants.Directorys.TEMP + new Date().getTime() + ".jpg";
                                ImageUtil.rotatedBitmap(this, path, tmpPath);
                                path = tmpPath;
                            }
                            final String sourcePath = path;
                            showLoadingView(R.string.is_handling_picture);
                            final String tmpPic = Constants.Directorys.TEMP + Util.getUploadName() + ".jpg";
                            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                                // Starts as the uncompressed path, so if compression throws, the
                                // item still points at a usable file.
                                private String compressedPath = sourcePath;

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        // Scales the image into a bound of 1024 by 1024 and writes
                                        // it to tmpPic under a fresh upload name.
                                        ImageUtil.compressAccordingResolution(sourcePath, 1024, 1024, tmpPic);
                                        compressedPath = tmpPic;
                                    } catch (Exception e) {
                                        LogUtils.w(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    hideLoadingView();
                                    ImageItem takePhoto = new ImageItem();
                                    // imagePath keeps the original or rotated file, while
                                    // sourcePath gets the compressed copy when compression worked.
                                    takePhoto.imagePath = sourcePath;
                                    takePhoto.sourcePath = compressedPath;
                                    takePhoto.isShowAdd = false;
                                    Bimp.tempSelectBitmap.add(takePhoto);
                                    // The album opens with argument 2 here, while the image sheet
                                    // opens it with 1; its result also comes back as
                                    // REQUEST_CODE_CERT_SUCCESS.
                                    startActivityForResult(AlbumActivity.newIntent(MainAct.this, 2), REQUEST_CODE_CERT_SUCCESS);
                                }
                            });
                        } else {
                            showToast(R.string.tensity_failure_take_photo);
                        }
                    }
                    break;
                case REQUEST_CODE_VIDEOS:
                    // Reads the "path" extra the recorder returned; an empty path starts nothing.
                    String videoPath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(videoPath)) {
                        startActivityForResult(CreateVideoOriginalityAct.newIntent(this, videoPath), REQUEST_CODE_CERT_SUCCESS);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns to the default tab before logging out, then opens the login screen for a result.
     */
    public void exit(){
        if(bottomTabsView != null){
            bottomTabsView.chooseTabById(DEFAULT_FRAGMENT_INDEX);
        }
        // Runs after the tab reset and before login, so the login screen opens with no user
        // stored.
        Constants.logout();
        login();
    }

    /**
     * While the messages tab at index 2 is shown the pushed flag is cleared; on any other tab it
     * is set and the tab bar marks the new message.
     */
    private void checkMessage(){
        if(currentFragmentId == 2){
            Constants.HAS_pushed = false;
        }else{
            Constants.HAS_pushed = true;
            bottomTabsView.handlePushedMsg();
        }
    }

    public void photo() {
        // Camera permission is checked first; with permission but no mounted external storage
        // nothing happens and no toast shows.
        if (!PermissionCheck.canUseCamera(this)) {
            showToast(R.string.tensity_no_permission_video);
        } else if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File tmp = new File(Constants.Directorys.TEMP);
            if (!tmp.exists()) {
                // Creates the temp directory if it is missing, before the camera is told to write
                // into it.
                Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            }
            String tempPath = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
            File file = new File(tempPath);
            Uri u = Uri.fromFile(file);
            intent.putExtra("orientation", 0);
            // The camera writes its full image to the fixed temp file, which onActivityResult
            // reads back under REQUEST_CODE_TAKE_PICTURE.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

        }
    }

    /**
     * Checks run in order: storage, then audio permission, then camera; the first failure shows
     * its toast and the recorder does not start.
     */
    private void checkRecordVideo(){
        if (!Environment.getExternalStorageDirectory().exists()) {
            showToast(R.string.tensity_no_sdcard);
        } else if (!PermissionCheck.canRecordAudio(this)) {
            showToast(R.string.tensity_no_record_permission);
        } else if (!PermissionCheck.canUseCamera(this)) {
            showToast(R.string.tensity_no_permission_video);
        } else {
            startActivityForResult(new Intent(this, FFmpegRecorderActivity.class), REQUEST_CODE_VIDEOS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * 连续按两次返回键退出
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            showToast(R.string.exit_after_double_click);
            // A new Timer clears the flag after 2000 ms on its own thread; a second back press
            // inside that window finishes the activity and ends the process with System.exit(0).
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration from onCreate and cancels any pending update request so
        // its handler cannot show a prompt after the activity is gone.
        messageObserver.unRegisterMessageBroadcastReceiver();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        App.getPreferencesManager().userSave("hasClickHome", false);
    }

    /**
     * 更新版本
     */
    @Override
    public void updateVersion(){
        // Passes the app name and the download URL stored by checkUpdate to UpdateVersionService,
        // which is started as a service.
        Intent intent = new Intent(this, UpdateVersionService.class);
        intent.putExtra("Key_App_Name", this.getString(R.string.app_name));
        intent.putExtra("Key_Down_Url", appUrl);
        startService(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent; the login flag is only recorded
        // here and handled in onResume.
        setIntent(intent);
        if(isLoginSuccess(intent)){
            isFromLoginSuccess = true;
        }
    }

    private boolean isLoginSuccess(Intent intent){
        String data = intent.getStringExtra("data");
        return "login_success".equals(data);
    }

    /**
     * The "main_act_login" extra goes to the login screen, and its result returns under
     * REQUEST_CODE_LOGIN.
     */
    public void login() {
        startActivityForResult(
                LoginAct.newIntent(this, "main_act_login"), REQUEST_CODE_LOGIN);
    }
}
