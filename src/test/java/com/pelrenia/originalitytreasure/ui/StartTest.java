/*
 * Checks the app's cold start end to end. A new user publishes a post through the API and logs
 * out. The app is then driven from its launcher to MainAct, and the test asserts that the four
 * bottom tabs and the discoveries list are on screen and that the list holds the post's
 * description.
 */
package com.pelrenia.originalitytreasure.ui;

import android.app.Activity;
import android.widget.ListView;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.model.PublishOriginality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

import static com.pelrenia.originalitytreasure.TestSupport.addWork;
import static com.pelrenia.originalitytreasure.TestSupport.call;
import static com.pelrenia.originalitytreasure.TestSupport.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: from the launcher the app reaches its main screen with the feed from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheMainScreenWithItsTabsAndThePublicFeed() throws Exception {
        loginNewUser("13900000061");
        PublishOriginality publish = new PublishOriginality();
        publish.setIds(addWork("公开的作品"));
        publish.setDescription("第一条动态");
        publish.setCreationType("1");
        publish.setPublicType("1");
        // The post is on the server before the app starts, so the feed can only show it by loading
        // it from the server.
        call(h -> APIClient.publishOriginality(publish, h));
        Constants.logout();

        // Writes the server's base URL into the app's preferences and follows the activities the
        // app starts, for up to 30 seconds. It then runs the main looper about 3 more seconds (30
        // rounds of 100 ms) so the first loads land.
        Activity main = AppHost.reachMainScreen(TestSupport.server());

        assertEquals(MainAct.class, main.getClass());
        for (int tab : new int[]{R.id.widget_bottom_tabs_discoveries, R.id.widget_bottom_tabs_originalities,
                R.id.widget_bottom_tabs_messages, R.id.widget_bottom_tabs_mine}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        ListView feed = (ListView) main.findViewById(R.id.lv_discoveries_list);
        assertTrue(feed.isShown());
        boolean shown = false;
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            // The instanceof check skips adapter items of other types instead of failing the cast,
            // and |= keeps a match once found.
            shown |= item instanceof DiscoveriesItem && "第一条动态".equals(((DiscoveriesItem) item).getDescription());
        }
        assertTrue(shown);
    }
}
