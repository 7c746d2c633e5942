/*
 * Robolectric tests for the public feed and the messages tab: each test seeds a test server
 * through APIClient, drives the app's screens with Driver, then reads the server back to check
 * that the taps reached it. APIClient calls act as whichever user Constants holds at the moment.
 * So user() must come before publish(), and feed() or orderMessages() return what that user sees.
 * Several tests switch the stored user back and forth to act for two people. Every test starts
 * logged out, and reaches a logged-in app through login(), which goes through LoginAct.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.jpush.PushMessageReceiver;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OrderMessage;
import com.pelrenia.originalitytreasure.model.PublishOriginality;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.discoveries.DiscoveryImageShowAct;
import com.pelrenia.originalitytreasure.ui.main.discoveries.MyDiscoveriesAct;
import com.pelrenia.originalitytreasure.ui.main.discoveries.PersonalDiscoveryAct;
import com.pelrenia.originalitytreasure.ui.main.discoveries.ReportAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesOrderAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesOrderCheckAct;
import com.pelrenia.originalitytreasure.ui.main.messages.MessagesPraiseAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static com.pelrenia.originalitytreasure.TestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public feed and messages. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * TestSupport.server() comes first so the test server exists before any APIClient call, and
     * the logout then makes each test start as a guest whatever the previous test left behind.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        Constants.logout();
    }

    /** A new user with this nickname, logged in (through APIClient) as the one who seeds the server. */
    private static void user(String phone, String nickname) {
        // Creates and logs in a fresh account, so every later helper call acts as this user until
        // another user() or logout; the nickname is the author name the feed shows and searches.
        TestSupport.loginNewUser(phone);
        call(h -> APIClient.editNickName(nickname, h));
    }

    /** The logged-in user publishes a new work of this type to the feed under this description and kind. */
    private static void publish(String description, String type, String publicType) {
        // addWork stores the work under the currently logged-in user, so the published item's
        // author is whoever user() set last.
        PublishOriginality publish = new PublishOriginality();
        publish.setIds(TestSupport.addWork(description, type));
        publish.setDescription(description);
        publish.setCreationType(type);
        publish.setPublicType(publicType);
        call(h -> APIClient.publishOriginality(publish, h));
    }

    /** The feed items whose description or author holds the keyword, as the logged-in user (or a guest) gets them. */
    private static List<DiscoveriesItem> feed(String keyword) {
        // Asks for page 1 with up to 50 items and leaves the other two filters null. The TypeToken
        // carries the nested generic type past erasure so Gson can build the DiscoveriesItem list;
        // only the data field is returned.
        return new Gson().<BaseResponse<List<DiscoveriesItem>>>fromJson(
                call(h -> APIClient.getDiscoveries(1, 50, null, null, keyword, h)),
                new TypeToken<BaseResponse<List<DiscoveriesItem>>>() {}.getType()).getData();
    }

    /** The user logs in through LoginAct, reached by tapping this view (the feed header's avatar, a tab). */
    private static Driver login(String phone, int view) {
        // Logging out first makes the tapped view lead to LoginAct instead of its usual screen.
        // The typed password must be the one the account was created with.
        Constants.logout();
        Driver d = Driver.startMain();
        d.click(view).until(LoginAct.class);
        d.type(R.id.et_login_name, phone).type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        d.until(MainAct.class);
        return d;
    }

    /** The logged-in user's order messages on the server. */
    private static List<OrderMessage> orderMessages() {
        // Reads only page 1 with up to 10 messages, so a size check here sees at most 10.
        return new Gson().<BaseResponse<List<OrderMessage>>>fromJson(call(h -> APIClient.getOrderMessage(1, 10, "2", null, null, h)),
                new TypeToken<BaseResponse<List<OrderMessage>>>() {}.getType()).getData();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The descriptions of the items the list holds now, in its order. */
    private static List<String> rows(Driver d, int listId) {
        // Header and footer rows sit in the same positions as data rows, so they are skipped. For
        // example, 1 header, 12 items and 1 footer give getCount() 14, and the loop reads
        // positions 1 to 12. Every data row must hold a DiscoveriesItem or the cast fails.
        ListView list = (ListView) d.view(listId);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(((DiscoveriesItem) list.getItemAtPosition(i)).getDescription());
        }
        return rows;
    }

    /** The count the badge next to this view shows, 0 when it is hidden. */
    private static int badge(Driver d, int id) {
        // Returns the first BadgeView among the view's siblings. A visible badge must hold a
        // number or parseInt throws, while a hidden badge or no badge at all counts as 0.
        ViewGroup parent = (ViewGroup) d.view(id).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView) {
                View badge = parent.getChildAt(i);
                return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(text(badge)) : 0;
            }
        }
        return 0;
    }

    @Test
    public void feedLoadsMoreFiltersByTypeSortsAndSearches() {
        // Eleven items of one type and one newer item of another are published. 动态5 is then
        // praised by two different users, so it is the only item with praises and must lead the
        // "most praised" sort.
        user("13700000011", "小雨");
        for (int i = 1; i <= 11; i++) {
            publish("动态" + i, "6", "01");
        }
        publish("雨后风景", "2", "02");
        String liked = feed("动态5").get(0).getId();
        call(h -> APIClient.praiseDiscoveryItem(liked, "小雨", "动态5", "0", h));
        user("13700000012", "小风");
        call(h -> APIClient.praiseDiscoveryItem(liked, "小风", "动态5", "0", h));
        // Logging out makes the app load the feed as a guest.
        Constants.logout();

        Driver d = Driver.startMain();
        d.until(() -> d.shows("雨后风景"));
        // 动态1 is the oldest item, and it is absent until more are loaded, so the first page cannot
        // hold all twelve.
        assertFalse(rows(d, R.id.lv_discoveries_list).contains("动态1"));
        d.scrollToEnd(R.id.lv_discoveries_list).clickText("加载更多");
        d.until(() -> rows(d, R.id.lv_discoveries_list).contains("动态1"));

        // The 摄影 filter drops the type "6" items and keeps the type "2" one.
        d.click(R.id.widget_header_middle_ll).clickText("摄影");
        d.until(() -> !rows(d, R.id.lv_discoveries_list).contains("动态11"));
        assertTrue(rows(d, R.id.lv_discoveries_list).contains("雨后风景"));
        d.click(R.id.widget_header_middle_ll).clickText("全部");

        d.click(R.id.widget_header_right_iv).clickRow("点赞最多");
        // Only 动态5 has praises (two), so it moves to the top under 点赞最多.
        d.until(() -> rows(d, R.id.lv_discoveries_list).get(0).equals("动态5"));

        d.click(R.id.widget_header_right_iv).clickRow("搜索");
        d.type(R.id.widget_header_search_keyword, "动态1").click(R.id.widget_header_search_icon);
        // The keyword matches by substring: 动态1, 动态10 and 动态11 contain "动态1", and they are listed
        // newest first.
        d.until(() -> rows(d, R.id.lv_discoveries_list).size() == 3);
        assertEquals(List.of("动态11", "动态10", "动态1"), rows(d, R.id.lv_discoveries_list));
    }

    @Test
    public void feedShowsPicturesPlaysAudioAndAVideo() throws Exception {
        user("13700000013", "阿光");
        publish("湖边", "2", "02");
        publish("晚风", "3", "03");
        publish("街景", "4", "04");
        Constants.logout();
        // The create listener collects each player's shadow so the test can check playback later.
        // The info provider gives every data source 60000 ms of media and no preparation delay, so
        // the shadow player accepts the source and can start.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Driver d = Driver.startMain();
        d.until(() -> d.shows("街景"));

        d.scrollTo(R.id.lv_discoveries_list, "湖边").clickInRow("湖边", R.id.iv_item_published_ori_image).until(DiscoveryImageShowAct.class);
        // One picture was published with 湖边, so the pager holds exactly one page.
        assertEquals(1, ((ViewPager) d.view(R.id.vp_discovery_image_show)).getAdapter().getCount());
        d.back().until(MainAct.class);

        d.scrollTo(R.id.lv_discoveries_list, "晚风").clickInRow("晚风", R.id.iv_item_published_ori_audio_play);
        // The audio play icon must start the first player that gets created, and its drawable must
        // switch to the playing icon.
        d.until(() -> !players.isEmpty() && players.get(0).isReallyPlaying());
        assertEquals(R.mipmap.icon_document_audio_playing, shadowOf(((ImageView)
                d.inRow("晚风", R.id.iv_item_published_ori_audio_play)).getDrawable()).getCreatedFromResId());

        d.scrollTo(R.id.lv_discoveries_list, "街景").clickInRow("街景", R.id.iv_item_published_ori_video_thumbnail).until(VideoPlayerAct.class);
        VideoView video = (VideoView) d.view(R.id.video_view);
        d.until(() -> shadowOf(video).getVideoPath() != null);
        // The video path is a URL on the test server, and reading it must return the work's stored
        // bytes, here 1, 2, 3.
        try (InputStream in = new URL(shadowOf(video).getVideoPath()).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void itemIsPraisedCollectedAndShared() {
        user("13700000014", "阿木");
        publish("一首小诗", "6", "01");
        // The viewer's account is created through the API first, because login() only signs in to
        // an account that already exists.
        TestSupport.loginNewUser("13700000015");
        Driver d = login("13700000015", R.id.widget_header_left_ll);
        d.until(() -> d.shows("一首小诗"));

        d.clickInRow("一首小诗", R.id.ll_discoveries_item_footer_praise);
        // Each count is waited for because it updates only after the server answers the tap.
        d.until(() -> text(d.inRow("一首小诗", R.id.tv_discoveries_item_footer_praise)).equals("1"));
        d.clickInRow("一首小诗", R.id.ll_discoveries_item_footer_collect);
        d.until(() -> text(d.inRow("一首小诗", R.id.tv_discoveries_item_footer_collect)).equals("1"));
        d.clickInRow("一首小诗", R.id.ll_discoveries_item_footer_share).clickText("微信好友");
        d.until(() -> text(d.inRow("一首小诗", R.id.tv_discoveries_item_footer_share)).equals("1"));

        // The server must agree with the screen: one praise, one collect and one share, with the
        // praised and collected flags set to "1" for this viewer.
        DiscoveriesItem item = feed("一首小诗").get(0);
        assertEquals(1, item.getPraisecount());
        assertEquals("1", item.getPraised());
        assertEquals(1, item.getCollectcount());
        assertEquals("1", item.getCollected());
        assertEquals(1, item.getSharecount());
    }

    @Test
    public void someonesItemIsReportedAndMyOwnItemIsDeleted() {
        // 老周 owns the item to report and 小林 owns the item to delete; 小林 is the one who then logs
        // in.
        user("13700000016", "老周");
        publish("可疑的内容", "6", "06");
        user("13700000017", "小林");
        publish("我发过的", "6", "01");
        Driver d = login("13700000017", R.id.widget_header_left_ll);
        d.until(() -> d.shows("可疑的内容"));

        d.clickInRow("可疑的内容", R.id.iv_discoveries_item_header_menu).clickText("举报").until(ReportAct.class);
        d.until(() -> d.shows("侵犯版权"));
        d.clickText("侵犯版权").click(R.id.btn_report_submit).until(MainAct.class);
        assertEquals("举报成功，我们会尽快处理", Driver.toast());
        // Choosing 侵犯版权 must be stored on the server as reason code "02" for that item.
        assertEquals(Collections.singletonList("02"), TestSupport.server().reportCodes(feed("可疑的内容").get(0).getId()));

        // 删除 is tapped twice, once in the item menu and once in the prompt that follows.
        d.clickInRow("我发过的", R.id.iv_discoveries_item_header_menu).clickText("删除").clickText("删除");
        d.until(() -> !d.shows("我发过的"));
        assertTrue(feed("我发过的").isEmpty());
        // Deleting one item must leave the other user's item on screen.
        assertTrue(d.shows("可疑的内容"));
    }

    @Test
    public void oneUsersPublishedWorksAreListedAndOneIsPraised() {
        user("13700000018", "画家");
        publish("第一幅", "6", "05");
        publish("第二幅", "6", "05");
        TestSupport.loginNewUser("13700000019");
        Driver d = login("13700000019", R.id.widget_header_left_ll);
        d.until(() -> d.shows("第二幅"));

        // Tapping an author's avatar opens that author's own list of works.
        d.clickInRow("第二幅", R.id.iv_discoveries_item_header_avatar).until(MyDiscoveriesAct.class);
        d.until(() -> d.shows("第一幅"));
        assertTrue(d.shows("画家") && d.shows("第二幅"));
        d.clickRow("第一幅").until(PersonalDiscoveryAct.class);
        assertTrue(d.shows("第一幅"));
        d.click(R.id.ll_published_originality_praise);
        d.until(() -> text(d.view(R.id.tv_published_originality_praise)).equals("1"));
        // Sharing to QQ好友 must leave PersonalDiscoveryAct on top.
        d.click(R.id.ll_published_originality_share).clickText("QQ好友").top(PersonalDiscoveryAct.class);
        assertEquals(1, feed("第一幅").get(0).getPraisecount());
    }

    @Test
    public void messagesShowUnreadCountsAreReadAndDeleted() throws Exception {
        user("13700000020", "作者");
        publish("我的画", "6", "05");
        // The service order is marked paid so the server has an order message for 作者; 粉丝's praise
        // then gives 作者 one praise message.
        String orderNo = new JSONObject(call(h -> APIClient.getServiceOrder("2", "50", h))).getString("orderNo");
        TestSupport.server().markPaid(orderNo);
        String item = feed("我的画").get(0).getId();
        user("13700000021", "粉丝");
        call(h -> APIClient.praiseDiscoveryItem(item, "粉丝", "我的画", "0", h));

        Driver d = login("13700000020", R.id.widget_bottom_tabs_messages);
        // login() ends on MainAct, so the messages tab is tapped again to open it.
        d.click(R.id.widget_bottom_tabs_messages).until(() -> badge(d, R.id.tv_frag_messages_praise_num) == 1);
        assertEquals(1, badge(d, R.id.tv_frag_messages_order_num));

        d.click(R.id.rl_messages_praise).until(MessagesPraiseAct.class);
        d.until(() -> d.shows("粉丝") && d.shows("我的画"));
        d.back().until(MainAct.class);
        // Viewing the praise list must clear its badge once MainAct shows again.
        d.until(() -> badge(d, R.id.tv_frag_messages_praise_num) == 0);

        d.click(R.id.rl_messages_order).until(MessagesOrderAct.class);
        // The message text is built from the real order number, so it matches only this test's
        // order.
        String content = "订单" + orderNo + "（作品保密服务）支付成功";
        d.until(() -> d.shows(content));
        d.clickRow(content).until(MessagesOrderCheckAct.class);
        assertTrue(d.shows(content));
        d.back().until(MessagesOrderAct.class);
        // After a message is opened, its unread icon must no longer be visible in the list.
        d.until(() -> d.inRow(content, R.id.iv_messages_order_item_icon).getVisibility() != View.VISIBLE);
        // The header's right text switches the list into edit mode, where a row tap ticks a
        // message before the delete button removes it.
        d.click(R.id.widget_header_right_tv).clickRow(content).click(R.id.btn_order_message_delete);
        d.until(() -> !d.shows(content));
        assertTrue(orderMessages().isEmpty());
        d.back().until(MainAct.class);
        d.until(() -> badge(d, R.id.tv_frag_messages_order_num) == 0);
    }

    @Test
    public void pushedMessageMarksTheMessagesTabAndItsCount() {
        user("13700000022", "阿青");
        publish("雪景", "6", "02");
        String item = feed("雪景").get(0).getId();
        user("13700000023", "阿白");
        call(h -> APIClient.praiseDiscoveryItem(item, "阿白", "雪景", "0", h));
        Driver d = login("13700000022", R.id.widget_header_left_ll);
        d.until(() -> d.shows("雪景"));

        // JPush hands a custom message to the app's receiver declared in the manifest
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE_RECEIVED)
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "有人赞了你的作品");
        // settle() lets the receiver run before the tab icon is read; the icon is the tab's first
        // child.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        d.settle();
        ImageView tabIcon = (ImageView) ((ViewGroup) d.view(R.id.widget_bottom_tabs_messages)).getChildAt(0);
        assertEquals(R.mipmap.main_bottom_tabs_messages_pushed, shadowOf(tabIcon.getDrawable()).getCreatedFromResId());
        d.click(R.id.widget_bottom_tabs_messages).until(() -> badge(d, R.id.tv_frag_messages_praise_num) == 1);

        // a later push: the tab, opened again, loads the new count
        d.click(R.id.widget_bottom_tabs_discoveries);
        // The current user is kept so 阿黑's praise can be made through user(), and Constants is
        // then set back to 阿青, whom the app is still showing.
        LoginUser me = Constants.getUserInfo();
        user("13700000028", "阿黑");
        call(h -> APIClient.praiseDiscoveryItem(item, "阿黑", "雪景", "0", h));
        Constants.saveUserInfo(me);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        d.settle();
        // Re-opening the tab must fetch the new total: two praises, from 阿白 and 阿黑.
        d.click(R.id.widget_bottom_tabs_messages).until(() -> badge(d, R.id.tv_frag_messages_praise_num) == 2);
    }

    // ---- the rules and error paths these jobs rest on ----

    @Test
    public void guestIsAskedToLogInToPraiseCollectShareOrReport() {
        user("13700000024", "路人");
        publish("路边的花", "6", "05");
        Constants.logout();
        Driver d = Driver.startMain();
        d.until(() -> d.shows("路边的花"));

        // A guest is stopped before any request: each tap only shows a toast, and the toast is
        // read at once without waiting.
        d.clickInRow("路边的花", R.id.ll_discoveries_item_footer_praise);
        assertEquals("登录后才能点赞", Driver.toast());
        d.clickInRow("路边的花", R.id.ll_discoveries_item_footer_collect);
        assertEquals("登录后才能收藏", Driver.toast());
        d.clickInRow("路边的花", R.id.ll_discoveries_item_footer_share);
        assertEquals("登录后才能分享", Driver.toast());
        d.clickInRow("路边的花", R.id.iv_discoveries_item_header_menu).clickText("举报");
        assertEquals("登录后才能举报", Driver.toast());

        DiscoveriesItem item = feed("路边的花").get(0);
        // Nothing reached the server: all three counts add up to 0, and there is no report.
        assertEquals(0, item.getPraisecount() + item.getCollectcount() + item.getSharecount());
        assertTrue(TestSupport.server().reportCodes(item.getId()).isEmpty());
    }

    @Test
    public void reportNeedsAReasonAndTheServerRefusesAnItemDeletedMeanwhile() {
        user("13700000025", "阿强");
        LoginUser author = Constants.getUserInfo();
        publish("马上删除的", "6", "06");
        String item = feed("马上删除的").get(0).getId();
        TestSupport.loginNewUser("13700000026");
        Driver d = login("13700000026", R.id.widget_header_left_ll);
        d.until(() -> d.shows("马上删除的"));
        d.clickInRow("马上删除的", R.id.iv_discoveries_item_header_menu).clickText("举报").until(ReportAct.class);
        d.until(() -> d.shows("广告营销"));
        // The submit button stays hidden until a reason is chosen.
        assertFalse(d.view(R.id.btn_report_submit).isShown());

        // the author deletes the item from another phone meanwhile
        LoginUser viewer = Constants.getUserInfo();
        // Swapping the stored user lets the author's delete go out through APIClient, and the
        // viewer is put back before the app sends the report.
        Constants.saveUserInfo(author);
        call(h -> APIClient.deletePublishedOriginality(item, h));
        Constants.saveUserInfo(viewer);
        d.clickText("广告营销").click(R.id.btn_report_submit);
        // The server refuses the report because the item is gone: the app stays on ReportAct and
        // no report is recorded.
        d.until(() -> "作品不存在或已删除".equals(Driver.toast()));
        d.top(ReportAct.class);
        assertTrue(TestSupport.server().reportCodes(item).isEmpty());
    }

    @Test
    public void deletingMessagesNeedsOneChosen() throws Exception {
        TestSupport.loginNewUser("13700000027");
        // Two paid orders give this account two order messages, and their texts are built from the
        // order numbers.
        String orderNo = new JSONObject(call(h -> APIClient.getServiceOrder("2", "50", h))).getString("orderNo");
        TestSupport.server().markPaid(orderNo);
        String otherNo = new JSONObject(call(h -> APIClient.getServiceOrder("1", "100", h))).getString("orderNo");
        TestSupport.server().markPaid(otherNo);
        String first = "订单" + orderNo + "（作品保密服务）支付成功";
        String other = "订单" + otherNo + "（扩充存储空间（每10GB/年））支付成功";
        Driver d = login("13700000027", R.id.widget_bottom_tabs_messages);
        d.click(R.id.widget_bottom_tabs_messages).click(R.id.rl_messages_order).until(MessagesOrderAct.class);
        d.until(() -> d.shows(first) && d.shows(other));
        // Delete with nothing ticked must only show a toast and leave both messages on the server.
        d.click(R.id.widget_header_right_tv).click(R.id.btn_order_message_delete);
        assertEquals("请选择要删除的消息", Driver.toast());
        assertEquals(2, orderMessages().size());

        // a message ticked, then edit mode left and opened again: only the one ticked now goes
        d.clickRow(first).click(R.id.widget_header_left_ll);
        d.click(R.id.widget_header_right_tv).clickRow(other).click(R.id.btn_order_message_delete);
        d.until(() -> !d.shows(other));
        assertEquals(Collections.singletonList(first), orderMessages().stream().map(OrderMessage::getContent).collect(Collectors.toList()));
    }
}
