/*
 * Drives the provident-fund screens end to end under Robolectric, talking to TestServer, with one
 * test per job: binding, registering, resetting the password, showing the fund and its loan,
 * listing a year's records, and unbinding. The helpers chain the screens. bindScreen builds the
 * bind activity. bind types into its fields, clicks, and polls TestServer.waitFor until a next
 * activity starts or a toast appears. next turns the recorded start intent into a built activity
 * of the expected class. Requests finish asynchronously, so each step waits on a visible effect or
 * on settle before it asserts. Each test signs in with its own mobile number.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.TestServer;
import com.miriria.base.SettingPreferences;
import com.miriria.listview.ProvidentDentActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The provident-fund jobs: bind, register, reset the password, my fund, records by year, unbind. */
@RunWith(RobolectricTestRunner.class)
public class ProvidentFundTest {

	/** Funds of provident.json, one per job that changes or reads it. */
	private static final String LI = "330803199007250054", LI_PWD = "lxy202405";
	/**
	 * Only the my-fund and records tests use ZHANG, and both only bind it and read the results.
	 */
	private static final String ZHANG = "330802198503120012", ZHANG_PWD = "qz123456";
	/**
	 * WANG_PHONE is the number the reset flow sends its code to, and the key that lastPrfCode is
	 * asked with.
	 */
	private static final String WANG = "330881198802140035", WANG_PHONE = "13867009988";
	/**
	 * The register test registers CHEN and then binds it with the password it registered.
	 */
	private static final String CHEN = "330822199205080040";

	@BeforeClass
	public static void server() {
		// The server is obtained once per class, before any screen sends a request; the returned
		// value is not needed here.
		TestServer.get();
	}

	/** The bind screen as the home grid starts it. */
	private static ActivityController<ProvidentFundActivity> bindScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvidentFundActivity.class);
		// setup() takes the activity through create, start and resume, so findViewById works on
		// the returned controller's activity at once.
		return Robolectric.buildActivity(ProvidentFundActivity.class, intent.putExtra("IsPersonActivity", false)).setup();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the ID card and password and taps the button; waits for the next screen or a toast. */
	private static void bind(ProvidentFundActivity screen, String idcard, String password) throws InterruptedException {
		type(screen, R.id.et_idcard, idcard);
		type(screen, R.id.et_prfPwd, password);
		// The count is taken before the click, so only a toast from this attempt ends the wait; a
		// toast from an earlier step in the same test would not.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.provident_query_bth).performClick();
		// peekNextStartedActivity leaves the intent in place, so next() or getNextStartedActivity
		// can still consume it afterwards.
		TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
	}

	/** The screen {@code from} started, built from the intent it started it with. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so each started screen can be consumed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the very intent that was started, so the extras the app put
		// in reach the new screen unchanged.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the requests started so far are answered and their answers handled. */
	private static void settle() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in submission order. This marker task therefore
		// runs only after every task queued before it, which holds only for work sent through that
		// executor.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestServer.waitFor(done::get);
	}

	/** A signed-in user binds the fund; my fund opens from the bind screen. */
	private static ProvidentDentActivity myFund(String mobile, String idcard, String password) throws InterruptedException {
		// Signing in first skips the login gate that the first test goes through.
		TestServer.signIn(mobile);
		ProvidentFundActivity screen = bindScreen().get();
		bind(screen, idcard, password);
		ProvidentDentActivity fund = next(screen, ProvidentDentActivity.class);
		// The name field is filled only once the fund's data has arrived, so waiting on it hands
		// back a screen that is ready to be asserted on.
		TestServer.waitFor(() -> text(fund.getWindow().getDecorView(), R.id.tv_name).length() > 0);
		return fund;
	}

	@Test
	public void bindBehindTheLoginGateStoresPrfNoAndOpensMyFund() throws Exception {
		ProvidentFundActivity screen = bindScreen().get();
		bind(screen, LI, LI_PWD);
		// With no one signed in, the click starts LoginActivity instead of sending the bind
		// request.
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		TestServer.signIn("13800000101");
		// Signing in first makes the server accept the retried bind. receiveResult then hands the
		// bind screen result code 1 with an intent that has no extras.
		shadowOf(screen).receiveResult(login, 1, new Intent());
		// The ID card typed before the login round trip is still in its field.
		assertEquals(LI, text(screen.getWindow().getDecorView(), R.id.et_idcard));

		// A second click is needed, because the first one only led to the login screen.
		screen.findViewById(R.id.provident_query_bth).performClick();
		next(screen, ProvidentDentActivity.class);
		// A successful bind stores a non-empty fund number in SettingPreferences, and the bind
		// screen finishes once my fund is started.
		assertTrue(new SettingPreferences(screen).getPrfNo().length() > 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		TestServer.signIn("13800000102");
		ProvidentFundActivity screen = bindScreen().get();
		bind(screen, LI, "lxy000000");
		assertEquals("公积金密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).peekNextStartedActivity());
		// After a refused bind, no screen is started and the stored fund number stays empty.
		assertEquals("", new SettingPreferences(screen).getPrfNo());
	}

	@Test
	public void registerIsConfirmedByTheSentCodeAndTheIdComesBack() throws Exception {
		TestServer.signIn("13800000103");
		ProvidentFundActivity screen = bindScreen().get();
		// The title's right button opens the registration screen.
		screen.findViewById(R.id.title_btn_right).performClick();
		// The start intent is peeked before next() consumes it, because receiveResult later needs
		// that same request intent.
		Intent request = shadowOf(screen).peekNextStartedActivity();
		ProvidentFundRegisterActivity register = next(screen, ProvidentFundRegisterActivity.class);
		type(register, R.id.et_pf_name, "陈丽");
		type(register, R.id.et_pfid, CHEN);
		type(register, R.id.et_pf_pwd, "chenli2026");
		type(register, R.id.et_pftel, "13511223344");
		register.findViewById(R.id.bt_getCode).performClick();
		// The code is entered in a popup that only appears after the code request is answered, so
		// the test polls for it.
		TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_getcode)).setText(TestServer.get().lastPrfCode("13511223344"));
		popup.findViewById(R.id.exitBtn1).performClick();
		TestServer.waitFor(register::isFinishing);
		// The two activities were built separately, so the register screen's result code and
		// intent are passed back to the bind screen by hand.
		shadowOf(screen).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		// The returned result fills the registered ID card into the bind screen.
		assertEquals(CHEN, text(screen.getWindow().getDecorView(), R.id.et_idcard));

		// Binding with the registration password shows that the registered account works.
		bind(screen, CHEN, "chenli2026");
		next(screen, ProvidentDentActivity.class);
	}

	@Test
	public void resetPasswordThenTheNewOneBindsAndTheOldOneNot() throws Exception {
		TestServer.signIn("13800000104");
		// The controller is kept so that newIntent can later deliver the back intent to this same
		// bind screen.
		ActivityController<ProvidentFundActivity> controller = bindScreen();
		ProvidentFundActivity screen = controller.get();
		screen.findViewById(R.id.provident_findpassword).performClick();
		ProvidentFindActivity find = next(screen, ProvidentFindActivity.class);
		type(find, R.id.et_pf_name, "王志强");
		type(find, R.id.et_pfid, WANG);
		type(find, R.id.et_pftel, WANG_PHONE);
		find.findViewById(R.id.bt_getCode).performClick();

		ProvidentFindGetCodeActivity getCode = next(find, ProvidentFindGetCodeActivity.class);
		String code = TestServer.get().lastPrfCode(WANG_PHONE);
		// The first guess must never equal the issued code. If the code is 000000 the test types
		// 111111, otherwise 000000; an issued 123456, for example, gets 000000.
		type(getCode, R.id.et_getcode, code.equals("000000") ? "111111" : "000000");
		getCode.findViewById(R.id.bt_getCode).performClick();
		// settle lets the verify request finish before the toast is read.
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(getCode, R.id.et_getcode, code);
		// With the correct code, the click starts the new-password screen.
		getCode.findViewById(R.id.bt_getCode).performClick();

		ProvidentFindGetPSWActivity newPassword = next(getCode, ProvidentFindGetPSWActivity.class);
		type(newPassword, R.id.et_findpsw1, "wzq2026new");
		type(newPassword, R.id.et_findpsw2, "wzq2026new");
		newPassword.findViewById(R.id.bt_getCode).performClick();
		TestServer.waitFor(() -> shadowOf(newPassword).peekNextStartedActivity() != null);
		Intent back = shadowOf(newPassword).getNextStartedActivity();
		ActivityInfo info = screen.getPackageManager().getActivityInfo(new ComponentName(screen, ProvidentFundActivity.class), 0);
		// The bind screen must be declared singleTask. That is why the back intent reaches the
		// existing instance through onNewIntent, which controller.newIntent imitates here.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		controller.newIntent(back);
		// Handling the new intent refills the ID card.
		assertEquals(WANG, text(screen.getWindow().getDecorView(), R.id.et_idcard));

		// A password other than the new one is refused, and then the new one binds.
		bind(screen, WANG, "wzq888888");
		assertEquals("公积金密码错误", ShadowToast.getTextOfLatestToast());
		bind(screen, WANG, "wzq2026new");
		next(screen, ProvidentDentActivity.class);
	}

	@Test
	public void resentCodeStaysOnTheCodeScreen() throws Exception {
		// The code screen is built directly, with the name, tel and idcard extras it reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvidentFindGetCodeActivity.class)
				.putExtra("name", "王志强").putExtra("tel", WANG_PHONE).putExtra("idcard", WANG);
		ProvidentFindGetCodeActivity getCode = Robolectric.buildActivity(ProvidentFindGetCodeActivity.class, intent).setup().get();
		// The main looper's clock is moved 61 seconds ahead so that every delayed message due in
		// that span runs; the resend button must be enabled afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		View resend = getCode.findViewById(R.id.provident_getAuthCode_btn);
		assertTrue(resend.isEnabled());
		resend.performClick();
		settle();
		// A resend only asks for a new code: once its request is settled, no next screen may have
		// been started.
		assertNull(shadowOf(getCode).peekNextStartedActivity());
	}

	@Test
	public void myFundShowsTheAccountAndItsLoan() throws Exception {
		ProvidentDentActivity fund = myFund("13800000105", ZHANG, ZHANG_PWD);
		View view = fund.getWindow().getDecorView();
		assertEquals("¥52876.40", text(view, R.id.tv_totalMoney));
		assertEquals("正常缴存", text(view, R.id.tv_status));
		assertEquals("张建华", text(view, R.id.tv_name));
		// Only the last four characters of the ID card are shown.
		assertEquals("**** **** ****0012", text(view, R.id.tv_idcard));
		assertEquals("衢州市水业集团有限公司", text(view, R.id.tv_company));
		assertEquals("¥7200.00", text(view, R.id.tv_wagebase));
		assertEquals("¥864.00", text(view, R.id.tv_unitpay));
		assertEquals("¥864.00", text(view, R.id.tv_personpay));

		// The loan block turns visible later than the account fields, so the test waits for it
		// separately.
		TestServer.waitFor(() -> fund.findViewById(R.id.creditrecord_layout).getVisibility() == View.VISIBLE);
		assertEquals("QZGJJ-DK-2019-0318", text(view, R.id.tv_contractNO));
		assertEquals("¥400000.00", text(view, R.id.tv_loanamount));
		assertEquals("240", text(view, R.id.tv_loantime));
		assertEquals("等额本息", text(view, R.id.tv_repayMode));
		// 等额本息: this month's principal and interest make the fixed installment
		double principal = Double.parseDouble(text(view, R.id.tv_principal).substring(1));
		// substring(1) drops the leading yen sign before parsing.
		double interest = Double.parseDouble(text(view, R.id.tv_interest).substring(1));
		// The delta 0.011 allows for each of the two shown values having been rounded to cents.
		assertEquals(2268.78, principal + interest, 0.011);
	}

	@Test
	public void expenseShowsTheRecordsOfThePickedYear() throws Exception {
		ProvidentDentActivity fund = myFund("13800000106", ZHANG, ZHANG_PWD);
		// The title's right button on my fund opens the records screen.
		fund.findViewById(R.id.title_btn_right).performClick();
		ProvidentExpenseActivity expense = next(fund, ProvidentExpenseActivity.class);
		settle();
		expense.findViewById(R.id.check_year).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 5 is June; only the year is used here.
		picker.updateDate(2025, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the main looper's pending work, so the year button shows the picked year
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2025", text(expense.getWindow().getDecorView(), R.id.bt_check_year));

		ListView list = (ListView) expense.findViewById(R.id.myListView1);
		// The adapter also counts the pull-to-refresh header views, so these are subtracted: 2025
		// must yield four record rows.
		TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
		ListAdapter rows = list.getAdapter();
		// The first row after the headers is expected to be the newest record, and the last
		// adapter position the oldest.
		View newest = rows.getView(list.getHeaderViewsCount(), null, list);
		assertEquals("提取偿还公积金贷款", text(newest, R.id.textView1));
		assertEquals("2025-09-20", text(newest, R.id.textView2));
		assertEquals("-9600.00", text(newest, R.id.textView3));
		assertEquals("48984.22", text(newest, R.id.textView4));
		assertEquals("+1728.00", text(rows.getView(rows.getCount() - 1, null, list), R.id.textView3));

		// a year without records empties the list, and a pull that finds none folds its header again
		expense.findViewById(R.id.check_year).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitFor returns whether the condition came true, and assertTrue checks that result.
		assertTrue(TestServer.waitFor(() -> expense.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE));
		// With no records, the adapter holds only the header views.
		assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// A down at y 0, followed by a move and an up at y 2000, is a long pull down fed
			// straight to onTouchEvent, and it starts a refresh.
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 2000, 0));
		}
		// The header's first child is the text view that shows the refresh state.
		TextView head = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals("正在刷新...", head.getText().toString());
		// It shows the refreshing text right after the pull, and must return to the idle pull text
		// once the empty answer has been handled.
		assertTrue(TestServer.waitFor(() -> head.getText().toString().equals("下拉刷新")));
	}

	@Test
	public void unbindGoesBackToTheBindScreenAndClearsPrfNo() throws Exception {
		ProvidentDentActivity fund = myFund("13800000107", LI, LI_PWD);
		// settle lets the loan request be answered before the loan block is checked; for this fund
		// the block stays hidden.
		settle();
		assertEquals(View.GONE, fund.findViewById(R.id.creditrecord_layout).getVisibility());
		fund.findViewById(R.id.provident_bind_bth).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Unbinding asks for confirmation in a popup, and exitBtn1 confirms it.
		popup.findViewById(R.id.exitBtn1).performClick();
		next(fund, ProvidentFundActivity.class);
		// After unbinding, the stored fund number is empty again.
		assertEquals("", new SettingPreferences(fund).getPrfNo());

		// the server no longer holds the fund bound: my fund sends the user to the bind screen
		ProvidentDentActivity again = Robolectric.buildActivity(ProvidentDentActivity.class).setup().get();
		next(again, ProvidentFundActivity.class);
		assertEquals("您尚未绑定公积金账户", ShadowToast.getTextOfLatestToast());
	}
}
