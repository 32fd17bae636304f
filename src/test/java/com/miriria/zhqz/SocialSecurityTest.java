/*
 * Runs the social security screens under Robolectric against TestServer: binding a card, refusing
 * a bad ID card, showing my social security with a picked month's detail, listing a month's
 * records, and unbinding. bind signs in, fills the two fields of SocialSecurityActivity and
 * presses query. bound then waits for the started screen and returns its intent, which later tests
 * build SocialDetailActivity from. The bound number is read straight from the app's shared
 * preferences, and each test signs in with its own mobile number.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miriria.TestServer;
import com.miriria.listview.SocialDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.miriria.TestServer.text;
import static com.miriria.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Social security: bind a card, my social security with a month's detail, the records of a month, unbind. */
@RunWith(RobolectricTestRunner.class)
public class SocialSecurityTest {

	private static final String ID_CARD = "330802198503121234";
	/**
	 * SSF_NO is typed into the second field and is expected back in the ssfNo preference after a
	 * bind.
	 */
	private static final String SSF_NO = "330800100234561";

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	private static String ssfNoPref() {
		// The file is opened in private mode; a number that was never stored, or was cleared,
		// reads as empty.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.miriria", 0).getString("ssfNo", "");
	}

	/** The bind screen with the ID card and number typed in, its query button pressed. */
	private static SocialSecurityActivity bind(String mobile, String idCard) {
		TestServer.signIn(mobile);
		SocialSecurityActivity screen = Robolectric.buildActivity(SocialSecurityActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_social_card)).setText(idCard);
		((EditText) screen.findViewById(R.id.et_social_idcard)).setText(SSF_NO);
		View query = screen.findViewById(R.id.social_query_bth);
		// The query button must already be enabled once both fields hold text.
		assertTrue(query.isEnabled());
		// bind does not wait, so its callers decide whether a screen, a toast or nothing should
		// follow.
		query.performClick();
		return screen;
	}

	/** A signed-in user with the card bound, on the screen the bind screen opens. */
	private static Intent bound(String mobile) throws Exception {
		SocialSecurityActivity screen = bind(mobile, ID_CARD);
		// assertTrue fails the test if waitFor reports that no screen was started.
		assertTrue(TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Picks a year and month in the screen's date picker. */
	private static void pick(int year, int month) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are passed 1-based and converted for DatePicker, whose months start at zero:
		// pick(2026, 6) sets month 5.
		picker.updateDate(year, month - 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void bindingStoresSsfNoAndOpensMySocialSecurity() throws Exception {
		Intent opened = bound("13905700101");
		assertEquals(SocialDetailActivity.class.getName(), opened.getComponent().getClassName());
		// A dialog was shown while binding, and it must have closed by the time the screen opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(SSF_NO, ssfNoPref());
	}

	@Test
	public void anIdCardFailingTheCheckIsRefusedBeforeAnyRequest() throws Exception {
		// This ID card differs from ID_CARD only in its last digit.
		SocialSecurityActivity screen = bind("13905700102", "330802198503121235");
		assertEquals("身份证信息有误", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// No dialog was ever shown and no screen was started, so the card was rejected on the
		// device.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void mySocialSecurityShowsTheHolderBalancesAndTheMonthPicked() throws Exception {
		// The detail screen is built from the intent the bind screen started.
		SocialDetailActivity detail = Robolectric.buildActivity(SocialDetailActivity.class, bound("13905700103")).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.SclistView1);
		// The adapter is set only after the data arrives.
		assertTrue(TestServer.waitFor(() -> list.getAdapter() != null));
		// Position 0 is the header row, with the holder and the balances; texts joins the named
		// fields with "|".
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("叶志华|330*****4561|A09384725|2265.80|38652.00|0.00", texts(head,
				R.id.tv_name, R.id.tv_ssfNo, R.id.tv_cardNo, R.id.tv_Account1, R.id.tv_Account2, R.id.tv_Account3));

		head.findViewById(R.id.lV_settime).performClick();
		// The picker opens from the header's month field. The test then waits until row 1's title
		// names the picked month.
		pick(2026, 6);
		assertTrue(TestServer.waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.money_title1)
				.equals("6月社保缴纳状态")));
		// Company 1294.80 plus personal 546.00 makes the 1840.80 total.
		assertEquals("已缴纳|¥1294.80|¥546.00|¥1840.80", texts(list.getAdapter().getView(1, null, list),
				R.id.tv_status, R.id.tv_total_company, R.id.tv_toatl_personal, R.id.tv_total));
		// Row 3 holds one insurance's amounts for the month: company 390.00 plus personal 104.00
		// gives the 494.00 total.
		assertEquals("¥494.00|¥390.00|¥104.00", texts(list.getAdapter().getView(3, null, list),
				R.id.tv_month_mA, R.id.tv_company_mA, R.id.tv_personal_mA));
	}

	@Test
	public void expenseRecordsAreThoseOfTheMonthPicked() throws Exception {
		bound("13905700104");
		// The records screen is built without extras and relies on the binding that bound made.
		SocialExpenseRecordActivity records = Robolectric.buildActivity(SocialExpenseRecordActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.myListView_ser);
		records.findViewById(R.id.ser_right).performClick();
		pick(2026, 11);
		// One header row plus three records is expected for November 2026.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 1 + 3));
		int[] row = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
		assertEquals("医疗保险|2026-11-18|-213.20|余额：2265.80", texts(list.getAdapter().getView(1, null, list), row));
		assertEquals("养老保险|2026-11-06|+416.00|余额：38652.00", texts(list.getAdapter().getView(3, null, list), row));

		// a month without records empties the list, and a pull that finds none folds its header again
		records.findViewById(R.id.ser_right).performClick();
		pick(2026, 9);
		assertTrue(TestServer.waitFor(() -> records.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE));
		// With no records, only the header row remains.
		assertEquals(1, list.getAdapter().getCount());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// A down at y 0, then a move and an up at y 2000, is a long pull down fed straight to
			// onTouchEvent.
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 2000, 0));
		}
		TextView head = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals("正在刷新...", head.getText().toString());
		assertTrue(TestServer.waitFor(() -> head.getText().toString().equals("下拉刷新")));
	}

	@Test
	public void unbindingGoesBackToTheBindScreenAndClearsSsfNo() throws Exception {
		Intent opened = bound("13905700105");
		SocialDetailActivity detail = Robolectric.buildActivity(SocialDetailActivity.class, opened).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.SclistView1);
		assertTrue(TestServer.waitFor(() -> list.getAdapter() != null));
		// The unbind control sits in the header row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bind).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.exitBtn1).performClick();

		// After confirming, the detail screen finishes and starts the bind screen.
		assertTrue(TestServer.waitFor(detail::isFinishing));
		assertEquals(SocialSecurityActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ssfNoPref());
		// A second detail screen built from the same intent must toast that no card is bound,
		// since the server no longer holds the binding.
		Activity again = Robolectric.buildActivity(SocialDetailActivity.class, opened).setup().get();
		assertTrue(TestServer.waitFor(() -> "尚未绑定社保卡".equals(ShadowToast.getTextOfLatestToast())));
		// finish ends this extra screen once the toast has been seen.
		again.finish();
	}
}
