/*
 * Tests for the picking screens: the album, the gallery, the local-document picker and the
 * choose-a-work search. They check what each screen passes on. setUp resets the test server and
 * the session, and clears the static Bimp.tempSelectBitmap list that the album and gallery share.
 * Screens are chained by hand: the next started intent is read from one activity's shadow and used
 * to build the next activity, or its result is fed back with receiveResult. ActionSheet choices
 * are tapped through clickSheetItem.
 */
package com.pelrenia.originalitytreasure.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.Bimp;
import com.pelrenia.originalitytreasure.ui.album.GalleryActivity;
import com.pelrenia.originalitytreasure.ui.album.ImageItem;
import com.pelrenia.originalitytreasure.ui.main.originalities.SearchOriginalityAct;
import com.pelrenia.originalitytreasure.ui.service.ChooseOriginalitiesAct;
import com.pelrenia.originalitytreasure.ui.service.PatentApplicationAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreateDocumentOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.CreatePictureOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tesify.SelectFileAct;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;


import static com.pelrenia.originalitytreasure.TestSupport.await;
import static com.pelrenia.originalitytreasure.TestSupport.addWork;
import static com.pelrenia.originalitytreasure.TestSupport.call;
import static com.pelrenia.originalitytreasure.TestSupport.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picking screens: album, gallery, local document, choose a work. */
@RunWith(RobolectricTestRunner.class)
public class PickScreensTest {

    /**
     * Set in setUp and used by the tests and by clickSheetItem to reach the content resolver and
     * the latest popup window.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        Constants.logout();
        // Bimp.tempSelectBitmap is static and shared across tests. Clearing it keeps a previous
        // test's selection out of the size checks.
        Bimp.tempSelectBitmap.clear();
    }

    /** Taps item index of the ActionSheet that the screen has just opened. */
    private void clickSheetItem(int index) {
        // Idling the main looper for a second lets the sheet's posted work run, so the popup
        // window exists before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest popup window is taken to be the sheet the screen just opened. The buttons in
        // ly_btn are tapped by child index, with 0 as the first button.
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        ((LinearLayout) sheet.findViewById(R.id.ly_btn)).getChildAt(index).performClick();
    }

    @Test
    public void albumListsTheDeviceImagesAndHandsTheChosenOnToPictureCertification() {
        // The device's pictures, as the camera app would add them to MediaStore.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Each row is inserted into external MediaStore images, where the album reads from.
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // The two rows inserted above should make exactly two grid items, so other images in the
        // store would break the count.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, AlbumActivity.newIntent(app, 1)).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gv_album);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 selects the second image.
        grid.performItemClick(null, 1, 1);
        // The header's right button confirms the selection and moves on to the next screen.
        album.findViewById(R.id.widget_header_right_tv).performClick();

        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(CreatePictureOriginalityAct.class.getName(), next.getComponent().getClassName());
        // MainAct started the album for a result: the certification screen's result goes to it.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        assertEquals(1, Bimp.tempSelectBitmap.size());
        // The selection stores the same path string that the grid adapter returns for position 1.
        assertEquals(grid.getAdapter().getItem(1), Bimp.tempSelectBitmap.get(0).getImagePath());
    }

    @Test
    public void galleryDeletesThePictureFromTheSelection() {
        // The selection is pre-filled with two items, as if two pictures had already been picked.
        for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}) {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            Bimp.tempSelectBitmap.add(item);
        }
        // As CreatePictureOriginalityAct opens it for the tapped picture.
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("position", "1").putExtra("ID", 0);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // The header's right button deletes the picture and closes the gallery. With position "1"
        // in the intent, the selection must keep only b.jpg.
        gallery.findViewById(R.id.widget_header_right_tv).performClick();

        assertTrue(gallery.isFinishing());
        assertEquals(1, Bimp.tempSelectBitmap.size());
        assertEquals("/sdcard/DCIM/b.jpg", Bimp.tempSelectBitmap.get(0).getImagePath());
    }

    @Test
    public void documentScreenRegistersAChosenLocalFileAsAWork() throws Exception {
        loginNewUser("13900000051");
        // The file is written to external storage so that the phone-storage picker can list it.
        // Its content is written as UTF-8 bytes.
        File sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(sd, "合同草稿.txt"));
        out.write("第一稿".getBytes("UTF-8"));
        out.close();

        CreateDocumentOriginalityAct act = Robolectric.buildActivity(CreateDocumentOriginalityAct.class,
                CreateDocumentOriginalityAct.newIntent(app)).setup().get();
        act.findViewById(R.id.ly_upload_local_doc).performClick();
        clickSheetItem(0); // 手机存储
        // The sheet's first item must start SelectFileAct, whose intent is then used to build that
        // screen directly.
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(SelectFileAct.class.getName(), pick.getComponent().getClassName());

        SelectFileAct select = Robolectric.buildActivity(SelectFileAct.class, pick).setup().get();
        ListView files = (ListView) select.findViewById(R.id.lv_select_file);
        // The file list fills in asynchronously, so the test waits for at least one entry.
        await(() -> files.getAdapter().getCount() > 0);
        int position = 0;
        // The file is found by name, since the test does not control the order of the listing.
        while (!"合同草稿.txt".equals(((FileInfo) files.getAdapter().getItem(position)).getName())) {
            position++;
        }
        files.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result intent is handed to the document screen by hand.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        act.findViewById(R.id.widget_header_right_tv).performClick();
        // After the header button, the sheet's first item starts the certification upload.
        clickSheetItem(0); // 认证
        // The upload-success dialog (the loading view is an AlertDialog too).
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok) != null);
        // The server search must find the uploaded work under its file name, which confirms it was
        // registered.
        assertTrue(call(h -> APIClient.searchOri("合同草稿", 1, 10, null, h)).contains("合同草稿.txt"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.findViewById(R.id.tv_ok).performClick();
        // Tapping OK on the success dialog must close the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void chooseWorksOpensTheSearchInBusinessModeThatGoesOnToTheApplication() {
        loginNewUser("13900000052");
        addWork("一种折叠伞");

        // The intent from ChooseOriginalitiesAct's factory, with "patent", is used to build
        // SearchOriginalityAct directly.
        Intent intent = ChooseOriginalitiesAct.newIntent(app, "patent");
        SearchOriginalityAct search = Robolectric.buildActivity(SearchOriginalityAct.class, intent).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("折叠伞");
        // The IME search action starts the search for the keyword typed in.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PullRefreshListView list = (PullRefreshListView) search.findViewById(R.id.lv_pull_refresh);
        // The test waits until the adapter holds rows beyond the headers and footers, meaning at
        // least one result arrived.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Position 1 is taken as the first result past the list's header. A real row view is built
        // so the click has one to pass to the listeners.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        search.findViewById(R.id.btn_choose_ori_next).performClick();

        // After a work is chosen in patent mode, the next button must start the patent application
        // screen.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PatentApplicationAct.class.getName(), next.getComponent().getClassName());
    }
}
