/*
 * Tests the interaction board against TestServer: the hub CommunicationTabActivity with its three
 * tabs, the public feed, a post's comment screen, the publish screen, my posts and my messages.
 * Each test first signs in, or clears the token, through TestServer, then builds screens with
 * Robolectric. It waits on asynchronous loads with waitFor and reads started intents with
 * nextStarted. The prefs field reads the same preference file where the app keeps "token" and
 * "messageNum". A shadow geocoder stands in for Android's Geocoder, so the publish screen can fill
 * in an address from a position set with TestServer.locate.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miriria.TestServer;
import com.miriria.imgselect.ImageSelectorActivity;
import com.miriria.listview.CommMessageReminderActivity;
import com.miriria.listview.CommunicationTab1Activity;
import com.miriria.mode.CommunicationInfo;
import com.miriria.mode.ImageBean;
import com.miriria.view.ImageBrowserActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.miriria.TestServer.nextStarted;
import static com.miriria.TestServer.row;
import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interaction board: the hub, the public feed, a post's comments, publishing, my posts and my messages. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * Preference file "com.miriria" in private mode: tests write "token" here to sign out or spoil
	 * the sign-in, and read "messageNum" from it.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.miriria", 0);

	private static PullToRefreshListView list(Activity screen) {
		return screen.findViewById(R.id.pullDownView1);
	}

	/** Shows the hub's tab and returns the activity it runs. */
	private static Activity tab(CommunicationTabActivity hub, String tag) {
		// Switching first makes the tab's activity start, so getActivity(tag) then finds it.
		hub.getTabHost().setCurrentTabByTag(tag);
		return hub.getLocalActivityManager().getActivity(tag);
	}

	@Test
	public void hubTabsPublishAndMessagesButtonsAndRedDot() throws Exception {
		// An empty token counts as signed out, so the hub's third button starts LoginActivity
		// instead of switching the tab.
		prefs.edit().putString("token", "").commit();
		CommunicationTabActivity hub = Robolectric.buildActivity(CommunicationTabActivity.class).setup().get();
		hub.findViewById(R.id.radio_btn3).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		TestServer.signIn("13905701234");
		// A new hub is built after signing in, since the first one was made while signed out.
		hub = Robolectric.buildActivity(CommunicationTabActivity.class).setup().get();
		View dot = hub.findViewById(R.id.iv_alert);
		// The red dot shows once the unread count arrives, and that count "2" is stored in prefs.
		assertTrue(TestServer.waitFor(() -> dot.getVisibility() == View.VISIBLE));
		assertEquals("2", prefs.getString("messageNum", ""));

		hub.findViewById(R.id.radio_btn3).performClick();
		assertEquals("3", hub.getTabHost().getCurrentTabTag());
		assertEquals("我的互动", text(hub.getWindow().getDecorView(), R.id.title_text));
		// my posts loaded: no answer is left to reach this screen after the test
		assertTrue(TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		hub.findViewById(R.id.title_btn_right).performClick();
		assertEquals(CommMessageReminderActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening the message list hides the red dot.
		assertEquals(View.GONE, dot.getVisibility());

		// The middle button switches no tab: it starts the publish screen with extra "tab" 3 and
		// finishes the hub.
		hub.findViewById(R.id.radio_btn2).performClick();
		Intent publish = nextStarted();
		assertEquals(CitiyFeedBackActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(3, publish.getIntExtra("tab", 0));
		assertTrue(hub.isFinishing());
	}

	@Test
	public void feedIsPagedPraiseRaisesTheCountAndAPictureOpensTheBrowser() throws Exception {
		TestServer.signIn("13700000009");
		Activity feed = tab(Robolectric.buildActivity(CommunicationTabActivity.class).setup().get(), "1");
		ListView list = list(feed).getRefreshableView();
		// More than four rows means the first page of posts has arrived.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() > 4));
		// Starts at 1 to pass over row 0, the pull header, and walks on until the post with
		// feedbackId "3". An absent post runs past the adapter's end.
		int post3 = 1;
		while (!((CommunicationInfo) list.getAdapter().getItem(post3)).feedbackId.equals("3")) {
			post3++;
		}
		list.getAdapter().getView(post3, null, list).findViewById(R.id.iv_image2).performClick();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// Moving the main looper's clock one second lets the praise count's delayed update run.
		shadowOf(feed.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("+3", text(list.getAdapter().getView(post3, null, list), R.id.tv_praiseNum));
		// After a pull-to-reload the count is still "+3", so the praise came back from the server
		// and is not only a local change.
		assertTrue(list(feed).pullFromStart());
		assertTrue(TestServer.waitFor(() -> !list(feed).isRefreshing()));
		assertEquals("+3", text(list.getAdapter().getView(post3, null, list), R.id.tv_praiseNum));
		assertTrue(list(feed).pullFromEnd());
		// Pulling from the end when no further page exists shows the data_full toast.
		assertTrue(TestServer.waitFor(() -> feed.getString(R.string.data_full).equals(ShadowToast.getTextOfLatestToast())));

		// Fifth image view of the next post: the browser opens at position 1 in that post's image
		// list, and entry 1's url ends with the picture's name.
		list.getAdapter().getView(post3 + 1, null, list).findViewById(R.id.iv_image5).performClick();
		Intent browser = nextStarted();
		assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(1, browser.getIntExtra("position", 0));
		assertTrue(((List<ImageBean>) browser.getSerializableExtra("images")).get(1).url.endsWith("/wcity/app/file/image/post-2980b9.jpg"));
	}

	@Test
	public void commentShowsAfterTheReloadAndReportIsSent() throws Exception {
		TestServer.signIn("13700000010");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicationRelyActivity.class).putExtra("feedbackId", "3");
		Activity rely = Robolectric.buildActivity(CommunicationRelyActivity.class, intent).setup().get();
		// Row 0 of the comment screen shows the post itself; comments follow from row 1.
		row(list(rely), 0, R.id.tv_content, "府山街道社区卫生服务中心周六能否增加儿科门诊？");
		((EditText) rely.findViewById(R.id.editText1)).setText("附议，周六带孩子看病很不方便");
		rely.findViewById(R.id.bt_rely_send).performClick();
		// After sending, the screen reloads and the new comment appears at row 1, its author shown
		// as the masked phone.
		assertEquals("137****0010", text(row(list(rely), 1, R.id.tv_textview3, "附议，周六带孩子看病很不方便"), R.id.tv_textview1));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The input is cleared once the comment succeeds.
		assertEquals("", text(rely.getWindow().getDecorView(), R.id.editText1));

		// The report link is taken from the row whose tv_name matches, and the "已举报" toast
		// confirms the report.
		row(list(rely), 0, R.id.tv_name, "信安湖边").findViewById(R.id.report_textview).performClick();
		assertTrue(TestServer.waitFor(() -> "已举报".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Android's geocoder for the city: an address for a position in Quzhou. */
	@Implements(Geocoder.class)
	public static final class QuzhouGeocoder {
		/**
		 * Reporting the geocoder as present lets the app ask it for addresses.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setCountryName("中国");
			address.setAdminArea("浙江省");
			address.setLocality("衢州市");
			address.setSubLocality("柯城区");
			address.setThoroughfare("荷花中路");
			// Sum of absolute differences from 28.97, 118.87: for 28.9702, 118.8721 that is 0.0002
			// + 0.0021 = 0.0023 < 0.1, giving one address. A position off by 0.1 or more gets an
			// empty list.
			return Math.abs(latitude - 28.97) + Math.abs(longitude - 118.87) < 0.1 ? List.of(address) : List.of();
		}
	}

	@Test
	@Config(shadows = QuzhouGeocoder.class)
	public void publishedPostWithTypeTextPictureAndAddressShowsOnTheHubsMyTab() throws Exception {
		TestServer.signIn("13700000011");
		// This position lies within the shadow geocoder's range, so the screen can fill in an
		// address.
		TestServer.locate(28.9702, 118.8721, null);
		File picture = File.createTempFile("street", ".jpg");
		Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		TestServer.gallery(picture);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), CitiyFeedBackActivity.class).putExtra("tab", 1);
		ActivityController<CitiyFeedBackActivity> controller = Robolectric.buildActivity(CitiyFeedBackActivity.class, start).setup();
		Activity publish = controller.get();
		View screen = publish.getWindow().getDecorView();
		// Waits until the feedback types have loaded and the third cell reads "环境保护".
		assertTrue(TestServer.waitFor(() -> text(screen, R.id.tv_feedbackType3).equals("环境保护")));
		publish.findViewById(R.id.tv_feedbackType3).performClick();
		// The address joins admin area, locality, sub-locality and thoroughfare from the shadow
		// geocoder.
		assertEquals("浙江省衢州市柯城区荷花中路", text(screen, R.id.tv_addr));
		EditText content = publish.findViewById(R.id.et_feed_content);
		// 150 characters are cut to 140, and the counter then shows 0 left.
		content.setText("路".repeat(150));
		assertEquals(140, content.length());
		assertEquals("还可输入0字", text(screen, R.id.tv_number));
		content.setText("柯城区荷花中路人行道地砖松动，雨后积水，行人容易滑倒。");

		GridView pictures = publish.findViewById(R.id.gv_gridView);
		// Tapping the first grid cell starts the image selector, which is built from that intent.
		pictures.performItemClick(null, 0, 0);
		Intent pick = nextStarted();
		Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
		GridView gallery = selector.findViewById(R.id.image_selector_grid);
		// Only the one picture given to TestServer.gallery is listed.
		assertTrue(TestServer.waitFor(() -> gallery.getAdapter().getCount() == 1));
		gallery.performItemClick(null, 0, 0);
		selector.findViewById(R.id.title_btn_right).performClick();
		assertTrue(TestServer.waitFor(selector::isFinishing));
		// Pausing, stopping, restarting and resuming the publish screen is how it takes in the
		// selection; after that its grid counts two cells.
		controller.pause().stop().restart().resume();
		assertEquals(2, pictures.getAdapter().getCount());

		publish.findViewById(R.id.bt_send).performClick();
		assertTrue(TestServer.waitFor(publish::isFinishing));
		Intent back = nextStarted();
		// The hub is started with extra "Tab" (capital T) set to 3, which opens it on the "my
		// posts" tab.
		assertEquals(3, back.getIntExtra("Tab", 0));
		CommunicationTabActivity hub = Robolectric.buildActivity(CommunicationTabActivity.class, back).setup().get();
		assertEquals("3", hub.getTabHost().getCurrentTabTag());
		// The new post is row 0 of "my posts", pending, with the address. Its one picture makes
		// iv_image4 visible, while iv_image5 stays gone.
		View mine = row(list(tab(hub, "3")), 0, R.id.tv_content, "柯城区荷花中路人行道地砖松动，雨后积水，行人容易滑倒。");
		assertEquals("待处理", text(mine, R.id.tv_state));
		assertEquals("浙江省衢州市柯城区荷花中路", text(mine, R.id.tv_addr));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_image4).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.iv_image5).getVisibility());
	}

	@Test
	public void myPostsShowTheirStateAndTheReplyWhenHandled() throws Exception {
		TestServer.signIn("13905701234");
		CommunicationTabActivity hub = Robolectric.buildActivity(CommunicationTabActivity.class).setup().get();
		hub.findViewById(R.id.radio_btn3).performClick();
		// Row 0 is a handled post: its reply layout is shown with the reply text and a feedback
		// count of "+2".
		View mine = row(list(tab(hub, "3")), 0, R.id.tv_state, "已处理");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rely_isshow_layout).getVisibility());
		assertEquals("市政府：市公安局交警支队已于6月14日优化该路口早高峰信号配时，感谢您的建议。", text(mine, R.id.tv_relytitle));
		assertEquals("+2", text(mine, R.id.tv_feedbackNum));
	}

	@Test
	public void messagesAreTheCommentsOnMyPostsAndAreReadOnceListed() throws Exception {
		TestServer.signIn("13867008821");
		Activity messages = Robolectric.buildActivity(CommMessageReminderActivity.class).setup().get();
		// Each message row shows the comment, its author and the content of the post it was made
		// on.
		View message = row(list(messages), 0, R.id.tv_textview3, "南岸东段也有这个情况。");
		assertEquals("衢州老李", text(message, R.id.tv_textview1));
		assertEquals("信安湖南岸步道旁垃圾桶已满，周末游客多，希望增加清运次数。", text(message, R.id.tv_feedbackContent));
		// Opening the hub's feed tab marks the messages read: "messageNum" becomes "0".
		tab(Robolectric.buildActivity(CommunicationTabActivity.class).setup().get(), "1");
		assertTrue(TestServer.waitFor(() -> prefs.getString("messageNum", "").equals("0")));
	}

	@Test
	public void pullsAndSendsThatFailEndTheirWait() throws Exception {
		TestServer.signIn("13867008821");
		Activity messages = Robolectric.buildActivity(CommMessageReminderActivity.class).setup().get();
		Activity mine = Robolectric.buildActivity(CitiyAboutMeActivity.class).setup().get();
		// Waiting for row 0 on both lists ends their first loads before the network is changed.
		row(list(messages), 0);
		row(list(mine), 0);
		// offline() cuts the server off and returns the Runnable that reconnects it.
		Runnable online = TestServer.offline();
		assertTrue(list(messages).pullFromStart());
		online.run();
		// the sign-in has lapsed: the server refuses the token
		prefs.edit().putString("token", "lapsed").commit();
		assertTrue(list(messages).pullFromStart() && list(mine).pullFromStart());
		// An offline pull, then pulls with a refused token: both lists must still leave the
		// refreshing state.
		assertTrue(TestServer.waitFor(() -> !list(messages).isRefreshing() && !list(mine).isRefreshing()));

		Activity publish = Robolectric.buildActivity(CitiyFeedBackActivity.class).setup().get();
		assertTrue(TestServer.waitFor(() -> text(publish, R.id.tv_feedbackType3).equals("环境保护")));
		((EditText) publish.findViewById(R.id.et_feed_content)).setText("路灯不亮");
		View send = publish.findViewById(R.id.bt_send);
		send.performClick();
		// A send refused for the lapsed token must enable the send button again.
		assertTrue(TestServer.waitFor(send::isEnabled));
	}
}
