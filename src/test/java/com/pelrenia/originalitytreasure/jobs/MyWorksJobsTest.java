/*
 * End-to-end Robolectric tests of a user's own works as the app shows them. They list, page,
 * refresh and search works; play a picture, audio and video; rename, tag, publish and delete one
 * work; manage tags; and publish a work to the feed. Each test seeds a fresh user and works
 * through TestSupport, logs in through LoginAct with the Driver, and acts on the screens. It then
 * checks the server's state through APIClient calls, parsed with Gson as the app parses them. The
 * static helpers only read from the server and depend on whichever user is logged in at the time.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.model.OriginalityDetail;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.personal.EditNickNameAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.PublishOriginalityAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.PublishOriginalityNextAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.SearchOriginalityAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.SeclectPublishOriTypeAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static com.pelrenia.originalitytreasure.TestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My works in the works tab, managing one work, tags, publishing to the feed. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksJobsTest {

    @Before
    public void setUp() {
        // The test server is reached before logging out, so every test starts with no session and
        // must log in itself.
        TestSupport.server();
        Constants.logout();
    }

    /**
     * Reads a served file's whole body. The try-with-resources closes the connection even when the
     * read fails.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The user logs in through LoginAct from this tab, which then opens. */
    private static Driver login(String phone, int tab) {
        // Logging out first makes the tab click go to LoginAct instead of the tab itself.
        Constants.logout();
        Driver d = Driver.startMain();
        d.click(tab).until(LoginAct.class);
        // The password matches the one used by the other login helper in this package.
        d.type(R.id.et_login_name, phone).type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        // A successful login brings MainAct back. The tab is clicked once more so the caller lands
        // on it.
        d.until(MainAct.class);
        return d.click(tab);
    }

    /** Types into the open input dialog and confirms it. */
    private static void answer(Driver d, String text) {
        ((EditText) d.alert().findViewById(R.id.et_dialog_custom)).setText(text);
        // Settling after the click lets the dialog's handler and any request it starts finish
        // before the caller asserts.
        d.alert().findViewById(R.id.btn_dialog_confirm).performClick();
        d.settle();
    }

    /** The user's works on the server, as the works tab parses them. */
    private static List<OriginalityListItem> works() {
        // Type "3" lists works of both secret states, as the last test shows, so this returns
        // every work on the first page.
        BaseResponse<List<OriginalityListItem>> response = new Gson().fromJson(
                call(h -> APIClient.getCreations(1, 50, -1, "3", null, null, h)),
                new TypeToken<BaseResponse<List<OriginalityListItem>>>() {}.getType());
        return response.getData();
    }

    /** The user's work of this name on the server, as its details screen parses it. */
    private static OriginalityDetail work(String name) {
        // The search walks the list in server order and returns the first work whose name is
        // equal. It returns null when no name matches.
        for (OriginalityListItem w : works()) {
            if (w.getName().equals(name)) {
                // A second call fetches the full detail by id, because the list items lack fields
                // such as the tag and the secret state.
                return new Gson().<BaseResponse<OriginalityDetail>>fromJson(call(h -> APIClient.getOriDetail(w.getId(), h)),
                        new TypeToken<BaseResponse<OriginalityDetail>>() {}.getType()).getData();
            }
        }
        return null;
    }

    /** The names of the works a list call answers, in its order. */
    private static List<String> names(Consumer<TextHttpResponseHandler> request) {
        // Keeping the server's order lets callers compare whole lists with List.of, so the order
        // is part of the assertion.
        List<String> names = new ArrayList<>();
        for (OriginalityListItem w : new Gson().<BaseResponse<List<OriginalityListItem>>>fromJson(call(request),
                new TypeToken<BaseResponse<List<OriginalityListItem>>>() {}.getType()).getData()) {
            names.add(w.getName());
        }
        return names;
    }

    /**
     * Reads the first page of the logged-in user's tags.
     */
    private static List<Label> labels() {
        return new Gson().<BaseResponse<List<Label>>>fromJson(call(h -> APIClient.getLabels(1, 15, h)),
                new TypeToken<BaseResponse<List<Label>>>() {}.getType()).getData();
    }

    /** What the logged-in user has published to the feed. */
    private static List<DiscoveriesItem> published() {
        // The user id comes from Constants, so this needs a logged-in user; otherwise getUserInfo
        // has nothing to give.
        return new Gson().<BaseResponse<List<DiscoveriesItem>>>fromJson(
                call(h -> APIClient.getPublishedOriginalities(1, 10, Constants.getUserInfo().getId(), h)),
                new TypeToken<BaseResponse<List<DiscoveriesItem>>>() {}.getType()).getData();
    }

    @Test
    public void worksTabLoadsMoreRefreshesAndSearches() {
        // The new user stays logged in, so the works below are seeded under this account.
        TestSupport.loginNewUser("13700000001");
        for (int i = 1; i <= 11; i++) {
            TestSupport.addWork("作品" + i);
        }
        Driver d = login("13700000001", R.id.widget_bottom_tabs_originalities);
        // Eleven works are seeded, and the newest, 作品11, is on the first page.
        d.until(() -> d.shows("作品11"));
        assertTrue(d.shows("全部原创11"));
        // 作品1 is absent while 作品11 shows, so shows matches a whole text, not a substring. The
        // oldest work lies beyond the first page.
        assertFalse(d.shows("作品1"));

        // Loading more at the end of the list fetches the next page, which holds 作品1.
        d.scrollToEnd(R.id.lv_pull_refresh).clickText("加载更多");
        d.until(() -> d.shows("作品1"));

        TestSupport.addWork("新作品");
        // Pull-to-refresh reloads from the server, so the work added after the screen opened
        // appears and the count goes from 11 to 12.
        d.pull(R.id.lv_pull_refresh).until(() -> d.shows("新作品"));
        assertTrue(d.shows("全部原创12"));

        d.click(R.id.widget_header_right_iv).type(R.id.widget_header_search_keyword, "作品1").click(R.id.widget_header_search_icon);
        // The search matches by substring. Of the 12 names, 作品1, 作品10 and 作品11 contain "作品1"; 新作品
        // and 作品2–作品9 do not, which gives 3 results.
        d.until(() -> d.shows("搜索结果3"));
        assertTrue(d.shows("作品10") && d.shows("作品11") && d.shows("作品1") && !d.shows("作品2"));
    }

    @Test
    public void worksTabShowsAPicturePlaysAudioAndAVideo() throws Exception {
        TestSupport.loginNewUser("13700000002");
        // The second argument to addWork sets the work type. Each work's thumbnail opens a
        // different player below.
        TestSupport.addWork("风景", "2");
        TestSupport.addWork("歌", "3");
        TestSupport.addWork("短片", "4");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the app creates is recorded through its shadow, so the test can check
        // that playback really started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source is given a 60-second duration with no preparation delay, so the shadow
        // player can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Driver d = login("13700000002", R.id.widget_bottom_tabs_originalities);
        d.until(() -> d.shows("短片"));

        d.clickInRow("风景", R.id.iv_originality_item_thumb).until(PictureShowAct.class);
        d.back().until(MainAct.class);

        d.clickInRow("歌", R.id.iv_originality_item_thumb);
        // The emptiness check guards get(0) until the app has created its first player.
        d.until(() -> !players.isEmpty() && players.get(0).isReallyPlaying());
        // While audio plays, the row's thumbnail switches to the playing icon, checked by the
        // resource it was created from.
        assertEquals(R.mipmap.icon_document_audio_playing,
                shadowOf(((ImageView) d.inRow("歌", R.id.iv_originality_item_thumb)).getDrawable()).getCreatedFromResId());

        d.clickInRow("短片", R.id.iv_originality_item_thumb).until(VideoPlayerAct.class);
        VideoView video = (VideoView) d.view(R.id.video_view);
        d.until(() -> shadowOf(video).getVideoPath() != null);
        // The video path is a URL on the test server. Its bytes must be the seeded video's {1, 2,
        // 3}.
        assertArrayEquals(new byte[]{1, 2, 3}, get(shadowOf(video).getVideoPath()));

        // from the work's details, a local copy found by its md5 plays in place of the server's
        File local = new File(Util.getLocalUrl("md5" + "短片".hashCode()));
        // mkdirs creates the local cache folder, which may not exist in a fresh test environment.
        local.getParentFile().mkdirs();
        // One byte, {4}, differs from the server's content, so the path check below can only pass
        // if the local copy was chosen.
        Files.write(local.toPath(), new byte[]{4});
        d.back().until(MainAct.class);
        d.clickRow("短片").until(OriginalityDetailsAct.class);
        d.click(R.id.iv_originality_display_video_thumbnail).until(VideoPlayerAct.class);
        VideoView localVideo = (VideoView) d.view(R.id.video_view);
        d.until(() -> shadowOf(localVideo).getVideoPath() != null);
        // The player must get the local file's own path, not a server URL.
        assertEquals(local.getPath(), shadowOf(localVideo).getVideoPath());
    }

    @Test
    public void oneWorkIsRenamedTaggedMadePublicAndDeleted() {
        TestSupport.loginNewUser("13700000003");
        // The tag exists before the app opens, so LabelListAct lists it right away.
        call(h -> APIClient.addlabel("诗歌", h));
        TestSupport.addWork("留下的");
        TestSupport.addWork("旧名字");
        Driver d = login("13700000003", R.id.widget_bottom_tabs_originalities);
        d.until(() -> d.shows("旧名字"));

        d.clickRow("旧名字").until(OriginalityDetailsAct.class);
        d.until(() -> d.shows("旧名字"));
        d.click(R.id.widget_header_right_iv).clickText("重命名");
        // Renaming goes through the shared input dialog, and the details screen shows the new name
        // once the server accepts it.
        answer(d, "新名字");
        d.until(() -> d.shows("新名字"));
        d.click(R.id.widget_header_right_iv).clickText("设置标签").until(LabelListAct.class);
        d.until(() -> d.shows("诗歌"));
        // Picking the row and then the header's right text confirms the tag choice and returns to
        // the details screen.
        d.clickRow("诗歌").click(R.id.widget_header_right_tv).until(OriginalityDetailsAct.class);
        d.until(() -> d.shows("诗歌"));
        // Switching from secret to public needs the menu choice and then a confirmation. The
        // detail's secret state then reads "1".
        d.clickText("保密").clickText("我要公开").clickText("确认公开");
        d.until(() -> d.shows("公开"));
        OriginalityDetail renamed = work("新名字");
        // The work's tag is stored in its foldername field.
        assertEquals("诗歌", renamed.getFoldername());
        assertEquals("1", renamed.getSecretstate());

        d.back().until(MainAct.class);
        d.until(() -> d.shows("新名字"));
        // Going back to the list reloads it, so the row's public label reflects the change made on
        // the details screen.
        assertEquals("公开", ((TextView) d.inRow("新名字", R.id.tv_originality_item_public)).getText().toString());
        d.clickRow("新名字").until(OriginalityDetailsAct.class);
        d.click(R.id.widget_header_right_iv).clickText("删除").clickText("确定");
        // Deleting asks twice: a menu confirmation, then a separate alert whose confirm button is
        // pressed directly.
        d.alert().findViewById(R.id.btn_alert_dialog_confirm).performClick();
        d.until(MainAct.class);
        d.until(() -> !d.shows("新名字"));
        assertTrue(d.shows("留下的"));
        // Only 留下的 remains on the server.
        assertEquals(1, works().size());
    }

    @Test
    public void tagsAreAddedRenamedDeletedInTheMineTabAndChosenForAWork() {
        TestSupport.loginNewUser("13700000004");
        TestSupport.addWork("散文集");
        Driver d = login("13700000004", R.id.widget_bottom_tabs_mine);
        // Tags are also reachable from the Mine tab, without first opening a work.
        d.clickText("标签").until(LabelListAct.class);
        d.click(R.id.ly_add_data);
        answer(d, "草稿");
        d.until(() -> d.shows("草稿"));
        d.click(R.id.ly_add_data);
        answer(d, "小说");
        d.until(() -> d.shows("小说"));
        // Tapping an existing tag opens the rename dialog, so 草稿 becomes 随笔.
        d.clickRow("草稿");
        answer(d, "随笔");
        d.until(() -> d.shows("随笔"));
        // A long press offers deletion, which removes 小说.
        d.longClickRow("小说").clickText("删除");
        d.until(() -> !d.shows("小说"));
        d.back().until(MainAct.class);

        d.click(R.id.widget_bottom_tabs_originalities).until(() -> d.shows("散文集"));
        // A long press on a work in the list offers the same tag setting as the details screen.
        d.longClickRow("散文集").clickText("设置标签").until(LabelListAct.class);
        d.until(() -> d.shows("随笔"));
        // Confirming returns to MainAct, not to a details screen, because the list started this
        // flow.
        d.clickRow("随笔").click(R.id.widget_header_right_tv).until(MainAct.class);
        assertEquals("随笔", work("散文集").getFoldername());
        // One rename and one delete leave exactly one tag out of the two added.
        assertEquals(1, labels().size());
        assertEquals("随笔", labels().get(0).getFoldername());
    }

    @Test
    public void workIsPublishedToTheFeedAfterTheNicknameIsSet() {
        TestSupport.loginNewUser("13700000005");
        TestSupport.addWork("晨曦", "2");
        TestSupport.addWork("晚霞", "2");
        Driver d = login("13700000005", R.id.widget_bottom_tabs_originalities);
        // The header's left area opens the nickname editor. The publishing flow runs only after a
        // nickname is saved.
        d.click(R.id.widget_header_left_ll).until(EditNickNameAct.class);
        d.type(R.id.et_edit_nick_name, "晨光").click(R.id.btn_submit_eidt).until(MainAct.class);
        d.clickText("图片").until(PublishOriginalityAct.class);
        d.click(R.id.rl_search_publish).until(SearchOriginalityAct.class);
        // Typing alone does not search. The keyboard's search action sent next starts the query.
        d.type(R.id.et_search, "晨");
        ((EditText) d.view(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        d.until(() -> d.shows("晨曦"));
        // The search for "晨" returns 晨曦 and leaves out 晚霞.
        assertFalse(d.shows("晚霞"));
        d.clickRow("晨曦").click(R.id.btn_choose_ori_next).until(PublishOriginalityNextAct.class);
        d.type(R.id.et_description_publish, "清晨的第一缕光");
        d.click(R.id.rl_select_ori_type).until(SeclectPublishOriTypeAct.class);
        d.until(() -> d.shows("摄影"));
        // The publish kind is picked in its own screen and confirmed through a dialog button.
        d.clickRow("摄影").click(R.id.tv_confirm_dialog).until(PublishOriginalityNextAct.class);
        d.click(R.id.widget_header_right_tv).clickText("确认发布").until(MainAct.class);
        d.until(() -> d.shows("清晨的第一缕光"));
        // The feed item shows the publisher's new nickname next to the description.
        assertTrue(d.shows("晨光"));

        assertEquals("清晨的第一缕光", published().get(0).getDescription());
        // The feed item keeps the work's type, "2", as seeded.
        assertEquals("2", published().get(0).getCreationtype());
    }

    // ---- the rules and error paths these jobs rest on ----

    @Test
    public void emptySearchNameAndTagAreRefusedAndTheServerRefusesADuplicateTag() {
        // A second user number keeps this test's data apart from the others in this class.
        TestSupport.loginNewUser("13700000006");
        TestSupport.addWork("原名");
        call(h -> APIClient.addlabel("旅行", h));
        Driver d = login("13700000006", R.id.widget_bottom_tabs_originalities);
        d.until(() -> d.shows("原名"));
        d.click(R.id.widget_header_right_iv).click(R.id.widget_header_search_icon);
        // The empty-search check happens on the device, so the toast is there at once, without
        // waiting.
        assertEquals("请输入搜索内容", Driver.toast());
        d.click(R.id.widget_header_search_cancel);

        d.clickRow("原名").until(OriginalityDetailsAct.class);
        d.until(() -> d.shows("原名"));
        d.click(R.id.widget_header_right_iv).clickText("重命名");
        // An empty rename is refused before any request, and the name stays 原名.
        answer(d, "");
        assertEquals("名称不能为空", Driver.toast());
        d.click(R.id.widget_header_right_iv).clickText("设置标签").until(LabelListAct.class);
        d.until(() -> d.shows("旅行"));
        d.click(R.id.ly_add_data);
        // An empty tag name is refused on the device.
        answer(d, "");
        assertEquals("请输入标签名称", Driver.toast());
        d.click(R.id.ly_add_data);
        // The name 旅行 passes the device check. The server then refuses it as a duplicate.
        answer(d, "旅行");
        // The duplicate refusal comes from the server's answer, so the test waits for the toast
        // instead of reading it at once.
        d.until(() -> "标签已存在".equals(Driver.toast()));

        assertEquals("原名", works().get(0).getName());
        // Still one tag: the duplicate was not stored.
        assertEquals(1, labels().size());
    }

    @Test
    public void publishingNeedsAFreeNicknameAWorkOfTheTypeADescriptionAndAKind() {
        TestSupport.loginNewUser("13700000007");
        // A first user takes the nickname 夜行者, so the second user's attempt below runs into it.
        call(h -> APIClient.editNickName("夜行者", h));
        // Logging in the second user moves the session, so the works below belong to 13700000008.
        TestSupport.loginNewUser("13700000008");
        TestSupport.addWork("夜色", "2");
        TestSupport.addWork("一段话", "6");
        Driver d = login("13700000008", R.id.widget_bottom_tabs_originalities);
        d.click(R.id.widget_header_left_ll).until(EditNickNameAct.class);
        d.click(R.id.btn_submit_eidt);
        // An empty nickname is refused before the server is asked.
        assertEquals("内容不能为空", Driver.toast());
        d.type(R.id.et_edit_nick_name, "夜行者").click(R.id.btn_submit_eidt);
        assertEquals("昵称已存在", Driver.toast());
        d.type(R.id.et_edit_nick_name, "观星人").click(R.id.btn_submit_eidt).until(MainAct.class);

        d.clickText("图片").until(PublishOriginalityAct.class);
        d.until(() -> d.shows("夜色"));
        // Only works of the picture type, "2", are offered for picture publishing, so the type-"6"
        // work is hidden.
        assertFalse(d.shows("一段话"));
        d.click(R.id.widget_header_right_tv);
        // Going on without a chosen work is refused.
        assertEquals("请先选择作品", Driver.toast());
        d.clickRow("夜色").click(R.id.widget_header_right_tv).until(PublishOriginalityNextAct.class);
        d.click(R.id.widget_header_right_tv).clickText("确认发布");
        // Each missing field has its own message, checked in the order the app checks them:
        // description first, then kind.
        assertEquals("请输入作品描述", Driver.toast());
        d.type(R.id.et_description_publish, "夜色很美").click(R.id.widget_header_right_tv).clickText("确认发布");
        assertEquals("请选择作品类型", Driver.toast());

        assertEquals("观星人", Constants.getUserInfo().getNickName());
        // The refused publishes leave the feed empty, though the nickname change was kept.
        assertTrue(published().isEmpty());
    }

    @Test
    public void serverListsWorksByTypeAndSecretState() {
        TestSupport.loginNewUser("13700000009");
        TestSupport.addWork("照片", "2");
        // addWork returns the new work's id, used here to update it.
        String article = TestSupport.addWork("文章", "6");
        // The article's secret state is set to "1", the value a work has once made public; the
        // photo keeps its default.
        call(h -> APIClient.updateCreation(article, null, "1", null, h));

        // The last argument filters by type: only the type-"2" photo comes back.
        assertEquals(List.of("照片"), names(h -> APIClient.getCreations(1, 10, -1, "3", null, "2", h)));
        // Secret-state filter "1" returns only the article changed above. Filter "2" returns the
        // untouched photo, and "3" returns both, newest first.
        assertEquals(List.of("文章"), names(h -> APIClient.getCreations(1, 10, -1, "1", null, null, h)));
        assertEquals(List.of("照片"), names(h -> APIClient.getCreations(1, 10, -1, "2", null, null, h)));
        assertEquals(List.of("文章", "照片"), names(h -> APIClient.getCreations(1, 10, -1, "3", null, null, h)));
    }
}
