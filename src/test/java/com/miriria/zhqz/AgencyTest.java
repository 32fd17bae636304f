/*
 * Exercises the agency screens: login and its routing by company type, the intermediary's bidding
 * lists, the project owner's tabbed biddings and detail screens, and both profiles with their
 * logout. The screens read the current agent from the "com.miriria" preferences, so each test
 * seeds agentUserId (and sometimes isAgentLogin) there before building a screen. The TestServer
 * helpers row and text read list rows and view texts, and pulls are driven through pullFromStart
 * and pullFromEnd on PullToRefreshListView. Loaded content is awaited with waitFor before plain
 * assertions read it.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miriria.TestServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.miriria.TestServer.nextStarted;
import static com.miriria.TestServer.row;
import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agency biddings: agent login, an intermediary's lists and profile, a project owner's biddings and profile. */
@RunWith(RobolectricTestRunner.class)
public class AgencyTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * The same preferences file the screens write the login state to; each read returns whatever
	 * the last screen stored.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.miriria", 0);

	/**
	 * The login screen is a parameter because more than one activity carries this form under the
	 * same view ids. The result is the next started intent, which is null when the server refuses
	 * the login.
	 */
	private static Intent login(Class<? extends Activity> screen, String name, String password) throws Exception {
		Activity login = Robolectric.buildActivity(screen).setup().get();
		((EditText) login.findViewById(R.id.agentlogin_username)).setText(name);
		((EditText) login.findViewById(R.id.agentlogin_password)).setText(password);
		login.findViewById(R.id.agentlogin_Button).performClick();
		// Waits for either outcome: a successful login finishes the screen, and a refusal shows a
		// toast. Waiting for only one of them would time out on the other path.
		TestServer.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return nextStarted();
	}

	@Test
	public void loginGoesByCompanyType() throws Exception {
		// Two accounts go through the same screen but land on different lists. The second login
		// overwrites the agentUserId stored by the first, which is why it is checked after each
		// login.
		assertEquals(AgentListActivity.class.getName(), login(AgentLoginActivity.class, "xdzx", "xd2024").getComponent().getClassName());
		assertEquals("A1001", prefs.getString("agentUserId", ""));
		assertEquals(Agency_OwnerListActivity.class.getName(), login(AgentLoginActivity.class, "衢州城投", "ct2024").getComponent().getClassName());
		assertEquals("企业法人", prefs.getString("companyType", ""));
		assertEquals("B2001", prefs.getString("agentUserId", ""));
	}

	@Test
	public void unreachedCopyLogsInToTheAgentList() throws Exception {
		// This other activity routes a successful login in the same way, here to the intermediary
		// list.
		assertEquals(AgentListActivity.class.getName(), login(AgencyDetaileActivity.class, "衢州华测", "hc8899").getComponent().getClassName());
		assertEquals("A1002", prefs.getString("agentUserId", ""));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		// A null result means the refused login started nothing. The empty agentUserId below shows
		// that nothing was stored either.
		assertNull(login(AgentLoginActivity.class, "xdzx", "xd2025"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("agentUserId", ""));
	}

	@Test
	public void intermediaryListsOpenAndQuotedBiddingsWithTheComputedClosingDate() throws Exception {
		prefs.edit().putString("agentUserId", "A1001").commit();
		AgentListActivity screen = Robolectric.buildActivity(AgentListActivity.class).setup().get();
		PullToRefreshListView pull = screen.findViewById(R.id.agent_list);
		View open = row(pull, 0);
		assertEquals("西区污水管网工程", text(open, R.id.agency_item_biddingname));
		assertEquals("衢州市城市建设投资集团有限公司", text(open, R.id.agency_item_unit));
		assertEquals("2025-06-10 14:30:00", text(open, R.id.agency_item_releasetime));

		// Switching to the quoted tab takes effect on the next pull from the start, which reloads
		// the list with quoted biddings and their closing date and count.
		screen.findViewById(R.id.agentlist_quoteditem).performClick();
		assertTrue(pull.pullFromStart());
		View quoted = row(pull, 0);
		assertEquals("荷花路道路改造工程", text(quoted, R.id.agency_item_biddingname));
		assertEquals("2025-06-08 09:00:00", text(quoted, R.id.agency_item_closingdate));
		assertEquals("2", text(quoted, R.id.agency_item_num));
		assertEquals("已结束", text(row(pull, 1), R.id.agency_item_state));
		// Pulling from the end asks for the next page. When the server has no more rows, the
		// screen toasts that loading is complete, and the empty cover stays hidden because the
		// rows already shown remain.
		assertTrue(pull.pullFromEnd());
		assertTrue(TestServer.waitFor(() -> "数据加载完毕".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, screen.findViewById(R.id.layoutEmpty).getVisibility());
	}

	@Test
	public void pullsTheServerRefusesEndTheirSpinner() throws Exception {
		// an agent the server does not know: it refuses every list
		prefs.edit().putString("agentUserId", "A0000").commit();
		// Both screens are built before any wait, so all of their first loads are refused in the
		// same window.
		Activity agents = Robolectric.buildActivity(AgentListActivity.class).setup().get();
		Agency_OwnerListActivity owner = Robolectric.buildActivity(Agency_OwnerListActivity.class).setup().get();
		// Idling the owner screen's looper lets pending fragment work run, so ownerPage can find
		// the tab pages by tag.
		shadowOf(owner.getMainLooper()).idle();
		List<PullToRefreshListView> lists = List.of(agents.findViewById(R.id.agent_list), ownerPage(owner, 0), ownerPage(owner, 1), ownerPage(owner, 2));
		// A list counts as refused only when its spinner has stopped and the layoutEmpty view in
		// its parent is visible; all four lists must meet both conditions.
		BooleanSupplier refused = () -> lists.stream().allMatch(list -> !list.isRefreshing()
				&& ((View) list.getParent()).findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
		assertTrue(TestServer.waitFor(refused));
		// A second round of pulls on two lists must also end with spinners stopped. The && means
		// the second pull only runs if the first returned true.
		assertTrue(lists.get(0).pullFromStart() && lists.get(1).pullFromStart());
		assertTrue(TestServer.waitFor(refused));
	}

	@Test
	public void intermediaryProfileShowsItsThreePagesAndLogsOut() throws Exception {
		prefs.edit().putString("agentUserId", "A1001").putString("isAgentLogin", "成功").commit();
		AgencyInformationActivity screen = Robolectric.buildActivity(AgencyInformationActivity.class).setup().get();
		// Waiting on the unit name ensures the profile request has filled the screen before the
		// plain assertions read other fields, such as the dash placeholder in mobile2.
		assertTrue(TestServer.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.basicinfo_unit_name).equals("衢州市信达工程咨询有限公司")));
		assertEquals("——", text(screen.getWindow().getDecorView(), R.id.basicinfo_mobile2));
		ListView business = screen.findViewById(R.id.mainbusiness_list);
		assertTrue(TestServer.waitFor(() -> business.getAdapter().getCount() == 3));
		assertEquals("建设工程造价咨询", text(business.getAdapter().getView(1, null, business), R.id.mainbusiness_item_matter));

		// The detailed-info tab has to be open before its rows are tapped. The profile row starts
		// a screen with title and content extras; the system row only toasts.
		screen.findViewById(R.id.agency_info_detailedinfo).performClick();
		screen.findViewById(R.id.detaileinfo_Companyprofile).performClick();
		Intent web = nextStarted();
		assertEquals("企业简介", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("content").contains("成立于2003年"));
		screen.findViewById(R.id.detaileinfo_Relevantsystem).performClick();
		assertEquals("用户未上传", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.agency_info_state).performClick();
		// The logout confirmation is shown in a popup window, reached through the application
		// shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exitBtn1).performClick();
		assertEquals(AgentLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Both keys use the default "x", so the concatenation equals "" only when both are stored
		// as empty strings.
		assertEquals("", prefs.getString("agentUserId", "x") + prefs.getString("isAgentLogin", "x"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void businessFailureCoverGoesWhenATapLoadsTheRows() throws Exception {
		prefs.edit().putString("agentUserId", "A1001").commit();
		// Going offline before the screen is built makes its first business load fail, which shows
		// the cover.
		Runnable online = TestServer.offline();
		AgencyInformationActivity screen = Robolectric.buildActivity(AgencyInformationActivity.class).setup().get();
		View cover = screen.findViewById(R.id.layoutEmpty);
		assertEquals(View.VISIBLE, cover.getVisibility());
		online.run();
		cover.performClick();
		ListView business = screen.findViewById(R.id.mainbusiness_list);
		assertTrue(TestServer.waitFor(() -> business.getAdapter().getCount() == 3));
		assertEquals(View.GONE, cover.getVisibility());
	}

	/**
	 * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so a tab's
	 * page can be found without a reference to the adapter. The lookup fails with a
	 * NullPointerException if that page has not been created yet.
	 */
	private static PullToRefreshListView ownerPage(FragmentActivity screen, int tab) {
		return (PullToRefreshListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.agent_page_vp + ":" + tab).getView().findViewById(R.id.agency_owmer_list);
	}

	@Test
	public void ownerBiddingsByStateOpenTheirDetail() throws Exception {
		prefs.edit().putString("agentUserId", "B2001").commit();
		Agency_OwnerListActivity screen = Robolectric.buildActivity(Agency_OwnerListActivity.class).setup().get();
		// Index i pairs tab view tabs[i] with the expected first-row title titles[i] and with
		// pager page i, so the pager has seven pages.
		int[] tabs = {R.id.textView1a, R.id.textView2a, R.id.textView3a, R.id.textView4a, R.id.textView5a, R.id.textView6a, R.id.textView7a};
		String[] titles = {"衢化路桥梁检测竞价公告", "西区污水管网工程环境影响报告表编制竞价公告", "智慧停车场建设项目造价咨询竞价公告",
				"南湖广场改造工程可行性研究报告编制", "府山公园提升工程造价咨询竞价公告", "老城区雨污分流工程环境影响报告表编制竞价公告",
				"礼贤路延伸工程可行性研究报告编制竞价公告"};
		for (int tab = 0; tab < tabs.length; tab++) {
			screen.findViewById(tabs[tab]).performClick();
			shadowOf(screen.getMainLooper()).idle();
			View first = row(ownerPage(screen, tab), 0);
			assertEquals(titles[tab], text(first, R.id.projectowner_item_title));
			// The state text in the first row equals the tab's own label, which shows that each
			// tab lists biddings of one state.
			assertEquals(text(screen.getWindow().getDecorView(), tabs[tab]), text(first, R.id.projectowner_item_state));
		}
		screen.findViewById(R.id.textView2a).performClick();
		// The refreshable ListView counts a header before its rows, so the second row (row index
		// 1) is clicked at list position 2.
		ownerPage(screen, 1).getRefreshableView().performItemClick(row(ownerPage(screen, 1), 1), 2, 0);
		Intent intent = nextStarted();
		assertEquals(Agency_OwnerDetaileActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(Agency_OwnerDetaileActivity.class, intent).setup().get();
		assertTrue(TestServer.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.agency_detaile_biddingname).equals("荷花路道路改造工程")));
		assertEquals("已发布", text(detail.getWindow().getDecorView(), R.id.agency_detaile_state));
		assertEquals("工期要求（日历天）", text(detail.getWindow().getDecorView(), R.id.agency_detaile_pTime));
		assertEquals("5", text(detail.getWindow().getDecorView(), R.id.agency_detaile_day));
	}

	@Test
	public void endedRowOpensTheResultOfTheRowShownAfterAnEmptyNextPage() throws Exception {
		prefs.edit().putString("agentUserId", "B2001").commit();
		Agency_OwnerListActivity screen = Robolectric.buildActivity(Agency_OwnerListActivity.class).setup().get();
		screen.findViewById(R.id.textView3a).performClick();
		PullToRefreshListView ended = ownerPage(screen, 2);
		// The second row's view is taken before the pull, so the click below uses the row that was
		// on screen before the empty next page arrived.
		View second = row(ended, 1);
		assertTrue(ended.pullFromEnd());
		assertTrue(TestServer.waitFor(() -> !ended.isRefreshing()));
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		// Position 2 again addresses the second row, after the header.
		ended.getRefreshableView().performItemClick(second, 2, 0);
		Intent intent = nextStarted();
		assertEquals(Agency_OwnerDetaile_1_Activity.class.getName(), intent.getComponent().getClassName());
		View result = Robolectric.buildActivity(Agency_OwnerDetaile_1_Activity.class, intent).setup().get().getWindow().getDecorView();
		assertTrue(TestServer.waitFor(() -> text(result, R.id.agency_detaile_1_agency_name).equals("衢州华测检测技术有限公司")));
		assertEquals("信安湖绿道工程竣工环境保护验收监测竞价公告", text(result, R.id.agency_detaile_1_agencytitle));
		assertEquals("13757012290", text(result, R.id.agency_detaile_1_linkman_moblie2));
		assertEquals("35000", text(result, R.id.agency_detaile_1_offer_amount));
		assertEquals("12工作日", text(result, R.id.agency_detaile_1_promise_time));
	}

	@Test
	public void ownerProfileShowsTheCompanyAndLogsOut() throws Exception {
		prefs.edit().putString("agentUserId", "B2001").commit();
		Agency_OwnerInformationActivity screen = Robolectric.buildActivity(Agency_OwnerInformationActivity.class).setup().get();
		// The contact field is the marker that the company request has filled the screen; the
		// telephone field then shows the dash placeholder.
		assertTrue(TestServer.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.ownerinfo_Contacts).equals("王海涛")));
		assertEquals("13905706612", text(screen.getWindow().getDecorView(), R.id.ownerinfo_phoneNumber));
		assertEquals("——", text(screen.getWindow().getDecorView(), R.id.ownerinfo_Telephone));
		screen.findViewById(R.id.ownerinfo_loginout_Button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exitBtn1).performClick();
		assertEquals(AgentLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Logging out from the owner profile stores agentUserId as empty, which the "x" default
		// would otherwise hide.
		assertEquals("", prefs.getString("agentUserId", "x"));
	}
}
