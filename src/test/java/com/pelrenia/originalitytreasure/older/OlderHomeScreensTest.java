/*
 * Tests for the older home, works-list, new-text and folder screens with a logged-in user. The
 * first test prepares a work and a label through APIClient, then opens each screen from a table
 * and checks that it stays open and contains a known view. The second test opens the works list
 * twice. The first opening, with the server reachable, writes a JSON cache entry. The second
 * opening, with the stored URL pointing nowhere, must still show that saved page. setUp resets the
 * test server and the session before each test.
 */
package com.pelrenia.originalitytreasure.older;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.OriginalityFolderAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.ui.folder.FoldersAct;
import com.pelrenia.originalitytreasure.ui.main.MainMenuAct2;
import com.pelrenia.originalitytreasure.ui.main.MyOriginalityAct;
import com.pelrenia.originalitytreasure.ui.main.NewTextAct;
import com.pelrenia.originalitytreasure.ui.originality.EditTextOriginalityNameAct;
import com.pelrenia.originalitytreasure.ui.originality.OriginalityListAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pelrenia.originalitytreasure.TestSupport.addWork;
import static com.pelrenia.originalitytreasure.TestSupport.call;
import static com.pelrenia.originalitytreasure.TestSupport.loginNewUser;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The older home screen, its works lists, the new-text screen and the folder screens open for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeScreensTest {

    /**
     * Runs before each test, so every test starts logged out against the test server.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        Constants.logout();
    }

    @Test
    public void olderHomeScreensOpen() {
        loginNewUser("13900001801");
        // The returned work id is passed to the rename screen below.
        String work = addWork("作品一");
        // The TypeToken subclass keeps the generic type BaseResponse<Label> for Gson at run time.
        // The label's folder id and name are then used to open the folder screen.
        Label label = new Gson().<BaseResponse<Label>>fromJson(call(h -> APIClient.addlabel("标签一", h)),
                new TypeToken<BaseResponse<Label>>() {}.getType()).getData();

        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the activity class, its intent and the id of a view that must be found.
        Object[][] screens = {
                {MainMenuAct2.class, MainMenuAct2.newIntent(app), R.id.list_view},
                {MyOriginalityAct.class, MyOriginalityAct.newIntent(app), R.id.ly_business},
                {NewTextAct.class, NewTextAct.newIntent(app), R.id.new_text_content},
                {OriginalityListAct.class, OriginalityListAct.newIntent(app), R.id.tv_all},
                {EditTextOriginalityNameAct.class, EditTextOriginalityNameAct.newIntent(app, "作品一", work), R.id.et_text},
                {FoldersAct.class, FoldersAct.newIntent(app), R.id.folders_list_view},
                {OriginalityFolderAct.class, OriginalityFolderAct.newFolderIntent(app, label.getFolderid(), label.getFoldername(), 1),
                        R.id.no_originality},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            assertNotNull(a.getClass().getSimpleName(), a.findViewById((Integer) screen[2]));
        }
    }

    @Test
    public void olderWorksListShowsItsSavedFirstPageWhenTheServerIsUnreachable() {
        loginNewUser("13900001802");
        // Exactly one work exists for this new user, so the cached first page should hold one row.
        addWork("离线作品");
        Application app = RuntimeEnvironment.getApplication();
        // The first opening, with the server reachable, fills the cache. The test waits until the
        // "originalitycontent" entry is in the database.
        Robolectric.buildActivity(MyOriginalityAct.class, MyOriginalityAct.newIntent(app)).setup();
        TestSupport.await(() -> DBManager.getInstance(app).findJsonCache("originalitycontent") != null);

        // The stored test URL is set to localhost port 1, where no server is expected to answer.
        // commit() writes synchronously, so the value is in place before the second activity is
        // built.
        app.getSharedPreferences("test_url", Context.MODE_PRIVATE).edit().putString("url", "http://localhost:1").commit();
        ListView list = Robolectric.buildActivity(MyOriginalityAct.class, MyOriginalityAct.newIntent(app)).setup().get()
                .findViewById(R.id.list_view);
        // The data row count is the list count minus its header and footer views. It must be 1,
        // the saved work, and the list must be visible.
        TestSupport.await(() -> list.getVisibility() == View.VISIBLE
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }
}
