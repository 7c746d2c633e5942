/*
 * Robolectric tests that drive the app's screens through Driver to create text, picture, audio,
 * video and document works from the "+" menu, save them, and then check what the server recorded.
 * Each test starts from setUp's state: the server from TestSupport, no logged-in user, mounted
 * storage, camera and microphone granted, and a media provider that forwards to Robolectric's.
 * Helpers first seed what the device would hold, such as MediaStore rows with their files, decoder
 * metadata for videos and a share intent. Then works() and stored() read back the user's work list
 * and each work's uploaded bytes. Failure paths point the server setting at an unreachable address
 * with unreachableServer() and call TestSupport.server() again before anything must succeed.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.GalleryActivity;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.localvideo.LocalVideoListAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateAudioOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateDocumentOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreatePictureOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateTextOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateVideoOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.NoCertListAct;
import com.pelrenia.originalitytreasure.ui.tesify.PhoneFileShareAct;
import com.pelrenia.originalitytreasure.ui.tesify.SelectFileAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.pelrenia.originalitytreasure.TestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating text, picture, audio, video and document works, and re-uploading failed ones. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorksJobsTest {

    /** A video file's bytes, as a local video or the recorder leaves it. */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

    @Before
    public void setUp() {
        // Runs before every test so each test starts with the server helper set up and, after
        // logout, with no user; loginFromPlus relies on the app asking for a login.
        TestSupport.server();
        Constants.logout();
        // the device: storage mounted, camera and microphone allowed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both permissions are granted up front, so the photo and recording flows run with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Installs MediaProvider under the MediaStore authority so that calls the app makes
        // through the resolver reach this class and its call() method.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider: Robolectric's, which here also scans a file, as Android does with
     * the camera intent's file:// output for apps that target an SDK below 30.
     */
    private static final class MediaProvider extends ContentProvider {
        /**
         * Robolectric's own provider for the external images URI; query, getType, insert, delete
         * and update forward to it unchanged, so rows inserted by media() are the ones the app
         * later queries.
         */
        private final ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        @Override
        public boolean onCreate() {
            // Nothing to set up here because all state lives in the delegate; returning true
            // reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return media.query(uri, projection, selection, args, order);
        }

        @Override
        public String getType(Uri uri) {
            return media.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return media.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return media.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return media.update(uri, values, selection, args);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
    }

    /** A registered user logs in through the "+" menu, which then opens. */
    private Driver loginFromPlus(String phone) {
        // Registering also logs in, so logging out afterwards is what makes the "+" tap go to
        // LoginAct first; each test passes its own phone number so accounts never repeat.
        TestSupport.registerAndLogin(phone, "secret1");
        Constants.logout();
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_menu);
        d.until(LoginAct.class);
        d.type(R.id.et_login_name, phone).type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        d.until(MainAct.class);
        // After the login the app is back on MainAct with the menu closed, so "+" is tapped again
        // and the returned driver is on the open menu, ready for clickText of a work kind.
        return d.click(R.id.widget_bottom_tabs_menu);
    }

    /** The app's server setting names a server that can't be reached (TestSupport.server() points it back). */
    private static void unreachableServer() {
        // commit() writes synchronously, so the very next request already uses port 1 on localhost
        // and fails to connect.
        RuntimeEnvironment.getApplication().getSharedPreferences("test_url", Context.MODE_PRIVATE)
                .edit().putString("url", "http://localhost:1").commit();
    }

    /** A small JPEG, as the camera takes it. */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 blank bitmap at JPEG quality 90 only needs to be a decodable picture; tests
        // compare the uploaded bytes against exactly these bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A new MediaStore row and its file, as the camera app adds them; returns the row. */
    private static Uri media(Uri table, String name, String type, byte[] bytes) throws Exception {
        // The row is inserted first because the file's path is not chosen here: the provider
        // assigns the DATA path under DCIM/, which dataOf then reads back to know where to write
        // the bytes.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, type);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        write(new File(dataOf(uri)), bytes);
        return uri;
    }

    /** The file path of a MediaStore row. */
    private static String dataOf(Uri row) {
        // Queries only the DATA column, so column 0 of the first row is the path.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // Creates missing parent directories, such as DCIM/ or the app's temp folder on fresh
        // storage, and then Files.write creates or replaces the file.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), bytes).toFile();
    }

    /** A local video: its MediaStore row, its file and what the device's decoder reads from it. */
    private static void video(String name) throws Exception {
        // The retriever shadow answers by path, so the metadata is keyed to the exact file path of
        // the new row: 2000 ms long, 320x240, and one 320x240 frame at time 1000000, one second
        // into the clip.
        String path = dataOf(media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "video/mp4", VIDEO));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /** The gallery app shares a picture: Android picks the app's share target from the manifest. */
    private static Intent share(Uri picture) {
        // ClipData carries the same Uri as EXTRA_STREAM, as the gallery app's share intent would.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture);
        share.setClipData(ClipData.newRawUri("", picture));
        // Resolves the implicit intent against the manifest and asserts it lands on
        // PhoneFileShareAct; the class name is then set explicitly so Driver.start opens exactly
        // that target.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo;
        assertEquals(PhoneFileShareAct.class.getName(), target.name);
        return share.setClassName(target.packageName, target.name);
    }

    /** The user's works on the server, as the works tab parses them. */
    private static List<OriginalityListItem> works() {
        // The TypeToken keeps the generic list type that erasure would otherwise lose, so Gson
        // builds OriginalityListItem objects rather than maps.
        BaseResponse<List<OriginalityListItem>> response = new Gson().fromJson(
                call(h -> APIClient.getCreations(1, 50, -1, "3", null, h)),
                new TypeToken<BaseResponse<List<OriginalityListItem>>>() {}.getType());
        return response.getData();
    }

    /** The file the OSS stand-in stored for a work. */
    private static byte[] stored(OriginalityListItem work) throws Exception {
        // Fetches the work's getLocationAll URL and returns the whole body, so tests can compare
        // it byte for byte with what the device held.
        try (InputStream in = new URL(work.getLocationAll()).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps "保存" and then a choice of the sheet. */
    private static void save(Driver d, String choice) {
        // The sheet offers choices such as "存证" to register the work and "存草稿" to keep a local
        // draft.
        d.click(R.id.widget_header_right_tv).clickText(choice);
    }

    /** Waits for the upload-success dialog and taps its OK. */
    private static void successShown(Driver d) {
        // Waits for a dialog that has a tv_ok view, not just any dialog, so an earlier dialog
        // without that button is not mistaken for the success one.
        d.until(() -> d.alert() != null && d.alert().findViewById(R.id.tv_ok) != null);
    }

    private static void confirmSuccess(Driver d) {
        successShown(d);
        // Tests that need the dialog's text call successShown alone; this variant also dismisses
        // it, after which the app returns to MainAct.
        d.alert().findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void textWorkIsUploadedRegisteredAndShownInTheWorksTab() throws Exception {
        Driver d = loginFromPlus("13600000001");
        // The label is created through the API before the label screen opens, so LabelListAct can
        // list it; its folder id is compared with the work's later.
        BaseResponse<Label> label = new Gson().fromJson(call(h -> APIClient.addlabel("散文", h)),
                new TypeToken<BaseResponse<Label>>() {}.getType());
        d.clickText("文字").until(CreateTextOriginalityAct.class);
        d.type(R.id.et_name_text, "春天").type(R.id.et_content_text, "春眠不觉晓");
        d.click(R.id.iv_select_label_text).until(LabelListAct.class);
        // Waits until the list has loaded "散文", picks that row, and confirms with the header
        // button, which returns to the text screen.
        d.until(() -> d.shows("散文")).clickRow("散文").click(R.id.widget_header_right_tv).until(CreateTextOriginalityAct.class);
        assertTrue(d.shows("散文"));
        save(d, "存证");
        confirmSuccess(d);
        d.until(MainAct.class);
        d.until(() -> d.shows("春天"));

        // The account is new and this is its only work, so the first item is the text just saved.
        OriginalityListItem work = works().get(0);
        assertEquals("春天", work.getName());
        assertEquals(label.getData().getFolderid(), work.getFolderid());
        // The text work's stored file holds the typed content, read back as UTF-8.
        assertEquals("春眠不觉晓", new String(stored(work), "UTF-8"));
    }

    @Test
    public void textDraftIsKeptLocallyAndComesBackWhenTheScreenReopens() {
        Driver d = loginFromPlus("13600000003");
        d.clickText("文字").until(CreateTextOriginalityAct.class);
        d.type(R.id.et_name_text, "草稿").type(R.id.et_content_text, "未写完的诗");
        save(d, "存草稿");
        assertEquals("已保存到未存证原创", Driver.toast());
        // Leaving with "取消" closes the screen, so reopening it next is a fresh start that must
        // reload the draft.
        d.clickText("取消").until(MainAct.class);

        d.click(R.id.widget_bottom_tabs_menu).clickText("文字").until(CreateTextOriginalityAct.class);
        assertEquals("草稿", ((EditText) d.view(R.id.et_name_text)).getText().toString());
        assertEquals("未写完的诗", ((EditText) d.view(R.id.et_content_text)).getText().toString());
        // A draft stays on the device; the server still has no works for this user.
        assertTrue(works().isEmpty());
    }

    @Test
    public void pictureWorkFromTheCameraAndTheAlbumRegistersEachPicture() throws Exception {
        // Two pictures are seeded before launch so the album screen lists them as its first two
        // cells.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "flower.jpg", "image/jpeg", jpeg());
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "tree.jpg", "image/jpeg", jpeg());
        Driver d = loginFromPlus("13600000002");
        d.clickText("图片").clickText("拍照");
        // the camera app writes the photo where MainAct asked, then answers OK
        write(new File(Constants.Directorys.TEMP, "takePhotoTemp.jpg"), jpeg());
        // The result goes to the current top activity with RESULT_OK and no data intent, so the
        // app must take the photo from the file rather than from the result.
        shadowOf(d.top()).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        d.until(AlbumActivity.class);
        GridView album = (GridView) d.view(R.id.gv_album);
        album.performItemClick(null, 0, 0);
        // Album cells 0 and 1 are selected; together with the camera photo that makes three
        // pictures.
        album.performItemClick(null, 1, 1);
        d.click(R.id.widget_header_right_tv).until(CreatePictureOriginalityAct.class);
        GridView pictures = (GridView) d.view(R.id.gv_picture_tesify);
        assertEquals(3, pictures.getAdapter().getCount() - 1); // and the "add" cell
        // Tapping the third picture opens GalleryActivity, and its header button there takes it
        // out: the count drops from 3 to 2.
        pictures.performItemClick(null, 2, 2);
        d.until(GalleryActivity.class);
        d.click(R.id.widget_header_right_tv).until(CreatePictureOriginalityAct.class);
        assertEquals(2, pictures.getAdapter().getCount() - 1);
        d.type(R.id.et_name_tesify_picture, "花");
        save(d, "存证");
        confirmSuccess(d);
        d.until(MainAct.class);
        d.until(() -> d.shows("花"));

        List<OriginalityListItem> works = works();
        // Each remaining picture becomes its own work, so two works share the name "花" and type
        // "2".
        assertEquals(2, works.size());
        for (OriginalityListItem work : works) {
            assertEquals("花", work.getName());
            assertEquals("2", work.getType());
            assertTrue(stored(work).length > 0);
        }
    }

    @Test
    public void audioWorkIsRecordedPlayedBackAndRegistered() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates, so the test can inspect the
        // playback player later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Any data source reports 2000 ms duration and zero preparation delay, so playback of the
        // recording can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Driver d = loginFromPlus("13600000004");
        // the screen starts recording at once; the user stops after two seconds
        d.clickText("音频").until(CreateAudioOriginalityAct.class);
        long start = System.currentTimeMillis();
        // Waits 2.2 s of wall-clock time, a margin over two seconds; stopping at once instead only
        // gives "请长按录音", as a later test shows.
        d.until(() -> System.currentTimeMillis() - start > 2200);
        d.clickText("确定");
        d.until(() -> d.view(R.id.iv_create_audio_play).isShown());
        // The recording's path is the temp directory string followed directly by voicetmp.mp3.
        File recording = new File(Constants.Directorys.TEMP + "voicetmp.mp3");

        d.click(R.id.iv_create_audio_play);
        // Waits until the first created player is actually playing, then checks it was given the
        // recording file.
        d.until(() -> !players.isEmpty() && players.get(0).isReallyPlaying());
        assertEquals(DataSource.toDataSource(recording.getPath()), players.get(0).getDataSource());

        d.type(R.id.et_name_tesify_audio, "鸟鸣");
        save(d, "存证");
        confirmSuccess(d);
        d.until(MainAct.class);
        d.until(() -> d.shows("鸟鸣"));

        OriginalityListItem work = works().get(0);
        assertEquals("3", work.getType());
        // The uploaded audio is byte-identical to the recorded file.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), stored(work));
    }

    @Test
    public void videoWorkPickedFromTheLocalVideosIsRegistered() throws Exception {
        // The clip is seeded before the app starts so the local video list finds it at position 0.
        video("clip.mp4");
        Driver d = loginFromPlus("13600000005");
        d.clickText("视频").clickText("本地视频").until(LocalVideoListAct.class);
        ((GridView) d.view(R.id.gv_video_local)).performItemClick(null, 0, 0);
        d.until(CreateVideoOriginalityAct.class);
        d.type(R.id.et_name_tensify_video, "海浪");
        save(d, "存证");
        confirmSuccess(d);
        d.until(MainAct.class);
        d.until(() -> d.shows("海浪"));

        OriginalityListItem work = works().get(0);
        assertEquals("4", work.getType());
        // The stored video matches the seeded bytes exactly, and the work's type is "4".
        assertArrayEquals(VIDEO, stored(work));
    }

    @Test
    public void localVideosSayWhenTheDeviceHasNone() {
        Driver d = loginFromPlus("13600000011");
        d.clickText("视频").clickText("本地视频").until(LocalVideoListAct.class);
        // With no video rows seeded, the local video list shows its empty text.
        d.until(() -> d.shows("暂无数据"));
    }

    @Test
    public void documentWorkChosenFromThePhoneStorageIsRegistered() throws Exception {
        byte[] text = "甲方：……".getBytes("UTF-8");
        // The file is put at the root of external storage, where SelectFileAct's phone-storage
        // listing finds it.
        write(new File(Environment.getExternalStorageDirectory(), "合同.txt"), text);
        Driver d = loginFromPlus("13600000006");
        d.clickText("本地文件").until(CreateDocumentOriginalityAct.class);
        d.click(R.id.ly_upload_local_doc).clickText("手机存储").until(SelectFileAct.class);
        d.until(() -> d.shows("合同.txt")).clickRow("合同.txt").until(CreateDocumentOriginalityAct.class);
        save(d, "存证");
        confirmSuccess(d);
        d.until(MainAct.class);
        // A document work takes the file's name, so MainAct shows "合同.txt" once the work is
        // listed.
        d.until(() -> d.shows("合同.txt"));

        OriginalityListItem work = works().get(0);
        assertEquals("1", work.getType());
        assertArrayEquals(text, stored(work));
    }

    @Test
    public void fileSharedFromAnotherAppBecomesAWorkAfterLoggingIn() throws Exception {
        // The account exists but is logged out, so opening the share target must first go through
        // LoginAct.
        TestSupport.registerAndLogin("13600000007", "secret1");
        Constants.logout();
        byte[] picture = jpeg();
        Uri shared = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "sunset.jpg", "image/jpeg", picture);
        Driver d = Driver.start(share(shared));
        d.until(LoginAct.class);
        d.type(R.id.et_login_name, "13600000007").type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        // After logging in, the app returns to the share screen with the shared picture still
        // pending.
        d.until(PhoneFileShareAct.class);
        String name = ((EditText) d.view(R.id.et_storage_file_share_name)).getText().toString();
        // The suggested name comes from the shared file's name, so it starts with "sunset" and is
        // shown on screen.
        assertTrue(name, name.startsWith("sunset") && d.shows(name));
        save(d, "存证");
        successShown(d);
        // The dialog is not dismissed here, so its text can be checked: it quotes the work's name.
        assertTrue(d.shows("作品“" + name + "”存证成功"));

        OriginalityListItem work = works().get(0);
        assertEquals("2", work.getType());
        assertArrayEquals(picture, stored(work));
    }

    @Test
    public void workWhoseRegistrationFailedIsReUploadedFromTheWorksTab() throws Exception {
        video("wave.mp4");
        Driver d = loginFromPlus("13600000008");
        TestSupport.addWork("旧作"); // the works tab shows its list (and the failed count) once there are works
        d.clickText("视频").clickText("本地视频").until(LocalVideoListAct.class);
        ((GridView) d.view(R.id.gv_video_local)).performItemClick(null, 0, 0);
        d.until(CreateVideoOriginalityAct.class);
        d.type(R.id.et_name_tensify_video, "浪花");
        // The server is broken only after the form is filled, so only the upload itself fails.
        unreachableServer();
        save(d, "存证");
        // A failed registration lands on NoCertListAct with a toast, and the work is listed there
        // to retry.
        d.until(NoCertListAct.class);
        assertEquals("存证失败", Driver.toast());
        assertTrue(d.shows("浪花"));

        // Restores the reachable server before the retry.
        TestSupport.server();
        d.click(R.id.widget_header_left_ll).until(MainAct.class);
        // The banner counts one unregistered work; tapping it reopens the list where "浪花" waits.
        d.until(() -> d.shows("您有1个创意未存证")).click(R.id.ry_no_cert).until(NoCertListAct.class);
        d.clickRow("浪花").clickText("存证");
        confirmSuccess(d);
        d.until(MainAct.class);
        d.until(() -> d.shows("浪花"));
        // After the retry succeeds, the banner no longer shows one unregistered work.
        assertFalse(d.shows("您有1个创意未存证"));

        OriginalityListItem work = works().get(0);
        assertEquals("浪花", work.getName());
        assertArrayEquals(VIDEO, stored(work));
    }

    // ---- the rules and error paths these jobs rest on ----

    @Test
    public void emptyTextIsRefusedAndTextThatFailedToUploadComesBackWhenTheScreenReopens() {
        Driver d = loginFromPlus("13600000009");
        d.clickText("文字").until(CreateTextOriginalityAct.class);
        d.type(R.id.et_name_text, "断网");
        // A name without content is refused before any upload.
        save(d, "存证");
        assertEquals("内容不能为空", Driver.toast());

        d.type(R.id.et_content_text, "断网时写的诗");
        unreachableServer();
        save(d, "存证");
        // The failed upload reports its toast asynchronously, so the test waits for it rather than
        // reading it at once.
        d.until(() -> "数据格式错误".equals(Driver.toast()));
        TestSupport.server();
        d.clickText("取消").until(MainAct.class);
        d.click(R.id.widget_bottom_tabs_menu).clickText("文字").until(CreateTextOriginalityAct.class);
        // Text whose upload failed is restored when the screen opens again, and nothing reached
        // the server.
        assertEquals("断网时写的诗", ((EditText) d.view(R.id.et_content_text)).getText().toString());
        assertTrue(works().isEmpty());
    }

    @Test
    public void audioAndDocumentScreensRefuseToSaveWithoutARecordingOrAFile() {
        Driver d = loginFromPlus("13600000010");
        d.clickText("音频").until(CreateAudioOriginalityAct.class);
        // The screen starts recording on open, and this stops it immediately, too short to keep.
        d.clickText("确定"); // the recording is stopped at once
        assertEquals("请长按录音", Driver.toast());
        d.click(R.id.widget_header_right_tv);
        // Without a kept recording the header save button is refused.
        assertEquals("请先录制音频", Driver.toast());

        d.clickText("取消").until(MainAct.class);
        d.click(R.id.widget_bottom_tabs_menu).clickText("本地文件").until(CreateDocumentOriginalityAct.class);
        d.click(R.id.widget_header_right_tv);
        // Saving a document with no file chosen is refused the same way, and no work is created on
        // the server.
        assertEquals("请选择文件", Driver.toast());
        assertTrue(works().isEmpty());
    }

    @Test
    public void sharedFileIsNotSavedWithoutALogin() throws Exception {
        // No account is logged in here; setUp's logout holds.
        Driver d = Driver.start(share(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "note.jpg", "image/jpeg", jpeg())));
        d.until(LoginAct.class);
        // Backing out of the login returns to the share screen, and saving from there sends the
        // user to LoginAct again.
        d.back().until(PhoneFileShareAct.class);
        d.click(R.id.widget_header_right_tv).until(LoginAct.class);
    }
}
