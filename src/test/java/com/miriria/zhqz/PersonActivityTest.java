/*
 * Tests the personal centre PersonActivity and the screens it starts for results: the nickname and
 * invitation-code editor, image selector, crop screen and logout popup. started() builds the
 * screen the parent asked for from the parent's recorded intent. handBack() returns a finished
 * screen's result code and intent to the parent between pause and resume. Signing in, galleries
 * and offline spells come from TestServer. The logout test then sends the old token through
 * RequestAsyncTask to check the server refuses it.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.miriria.TestServer;
import com.miriria.imgselect.ImageSelectorActivity;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.ImagesList;
import com.miriria.net.HttpUrl;
import com.miriria.net.RequestAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.miriria.TestServer.text;
import static com.miriria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre and what it starts: nickname, invitation code, avatar, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * Signs in and waits until the masked phone shows, so the account has loaded before a test
	 * acts.
	 */
	private static ActivityController<PersonActivity> personCentre(String mobile) throws Exception {
		TestServer.signIn(mobile);
		ActivityController<PersonActivity> person = Robolectric.buildActivity(PersonActivity.class).setup();
		assertTrue(waitFor(() -> text(person.get(), R.id.person_phone).contains("****")));
		return person;
	}

	/** Starts the screen the parent asked for (for a result), as the parent's intent says. */
	private static <T extends Activity> T started(Activity parent, Class<T> screen) {
		// Takes the parent's next start-for-result and checks it targets the expected class before
		// building that screen.
		ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, asked.intent).setup().get();
	}

	/** Hands a finished screen's result back to the parent, which then resumes. */
	private static void handBack(ActivityController<PersonActivity> parent, Activity child) {
		parent.pause();
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		parent.resume();
	}

	@Test
	public void showsTheAccount() throws Exception {
		PersonActivity person = personCentre("13905700011").get();
		assertEquals("139****0011", text(person, R.id.person_username));
		assertEquals("139****0011", text(person, R.id.person_phone));
		// A fresh account has no invitation code ("无"), no bound fund ("未绑定") and app version
		// "V1.0".
		assertEquals("无", text(person, R.id.person_yqm));
		assertEquals("未绑定", text(person, R.id.person_isbindingPFund));
		assertEquals("V1.0", text(person, R.id.person_appversion));
	}

	@Test
	public void changesNicknameAndInvitationCode() throws Exception {
		ActivityController<PersonActivity> person = personCentre("13905700012");
		person.get().findViewById(R.id.person_username).performClick();
		ChangeNickNameActivity nickname = started(person.get(), ChangeNickNameActivity.class);
		((EditText) nickname.findViewById(R.id.changenikename)).setText("衢州小李");
		nickname.findViewById(R.id.changeNike_btn).performClick();
		assertTrue(waitFor(nickname::isFinishing));
		handBack(person, nickname);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> "衢州小李".equals(text(person.get(), R.id.person_username))));

		person.get().findViewById(R.id.person_ll_yqm).performClick();
		ChangeNickNameActivity code = started(person.get(), ChangeNickNameActivity.class);
		EditText field = code.findViewById(R.id.changenikename);
		// An unknown invitation code keeps the editor open with the "邀请码不存在" toast. The test then
		// retries with a code the server knows, which finishes the editor.
		field.setText("999999");
		code.findViewById(R.id.changeNike_btn).performClick();
		assertTrue(waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast())));
		field.setText("100002");
		code.findViewById(R.id.changeNike_btn).performClick();
		assertTrue(waitFor(code::isFinishing));
		handBack(person, code);
		assertTrue(waitFor(() -> "100002".equals(text(person.get(), R.id.person_yqm))));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void changesTheAvatarWithAnUploadedCrop() throws Exception {
		// Mounting external storage lets the picture be written under its directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		picture.getParentFile().mkdirs();
		// A 400×300 black JPEG is written and given to TestServer.gallery, so the selector lists
		// it.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		TestServer.gallery(picture);

		ActivityController<PersonActivity> person = personCentre("13905700013");
		ImageView head = person.get().findViewById(R.id.person_userhead);
		Drawable before = head.getDrawable();
		head.performClick();
		ImageSelectorActivity selector = started(person.get(), ImageSelectorActivity.class);
		GridView grid = selector.findViewById(R.id.image_selector_grid);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
		// The real cell view is passed, since the selector's click works on the view it is given.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Handing the selector's result back makes the person screen start the crop screen.
		handBack(person, selector);

		CutPicActivity cut = started(person.get(), CutPicActivity.class);
		cut.findViewById(R.id.cutpic_btn_save).performClick();
		assertTrue(waitFor(cut::isFinishing));
		// Saving the crop finishes it with result code 2 and an "images" extra whose first entry
		// holds the uploaded fileUrl.
		assertEquals(2, shadowOf(cut).getResultCode());
		handBack(person, cut);
		assertTrue(waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast())));

		String fileUrl = ((List<ImagesList>) shadowOf(cut).getResultIntent().getSerializableExtra("images")).get(0).fileUrl;
		assertTrue(waitFor(() -> fileUrl.equals(person.get().getSharedPreferences("com.miriria", 0).getString("photoUrl", ""))));
		try (InputStream in = new URL(fileUrl).openStream()) {
			// PNG files start with one byte followed by "PNG", so the uploaded file is
			// PNG-encoded.
			assertTrue(new String(in.readNBytes(4), "ISO-8859-1").endsWith("PNG"));
		}
		assertTrue(waitFor(() -> head.getDrawable() != before));
	}

	@Test
	public void anAvatarCroppedBeforeTheAccountLoadedIsSaved() throws Exception {
		TestServer.signIn("13905700015");
		Runnable online = TestServer.offline();
		// Opened offline, so the account never loads before the crop is handed back.
		ActivityController<PersonActivity> person = Robolectric.buildActivity(PersonActivity.class).setup(); // opened offline: no account shown
		online.run();
		person.get().findViewById(R.id.person_userhead).performClick();
		person.pause();
		// Result from the image selector: RESULT_OK and one selected path under "select_result".
		shadowOf(person.get()).receiveResult(shadowOf(person.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of("/sdcard/DCIM/a.jpg"))));
		ImagesList crop = new ImagesList();
		crop.filePath = "uploads/1.png";
		// Result from the crop screen: code 2 with one ImagesList holding the uploaded filePath.
		// Saving it must still succeed with "成功".
		shadowOf(person.get()).receiveResult(shadowOf(person.get()).getNextStartedActivityForResult().intent, 2,
				new Intent().putExtra("images", new ArrayList<>(List.of(crop))));
		assertTrue(waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void logoutEndsTheSignInAndAsksForLoginAgain() throws Exception {
		ActivityController<PersonActivity> person = personCentre("13905700014");
		String token = person.get().getSharedPreferences("com.miriria", 0).getString("token", "");
		person.get().findViewById(R.id.person_ll_logout).performClick();
		// The logout confirmation is a popup window; exitBtn1 confirms it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exitBtn1).performClick();
		assertTrue(waitFor(person.get()::isFinishing));
		// The default "x" separates a token set to "" from a missing one: logout stores an empty
		// token.
		assertEquals("", person.get().getSharedPreferences("com.miriria", 0).getString("token", "x"));
		Intent login = shadowOf(person.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with extra "LOGOUT" set to -1.
		assertEquals(-1, login.getIntExtra("LOGOUT", 0));

		TestServer.Recorder answer = new TestServer.Recorder();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("token", token));
		// The old token is sent straight to user/personalCenter through RequestAsyncTask, and
		// Recorder captures the Message it hands back.
		new RequestAsyncTask(person.get(), answer, HttpUrl.BaseUrl + "user/personalCenter")
				.startAsyncTask(0, params, new BaseResponse());
		Message refused = answer.await();
		// A refused request comes back as what 1, with code 401 in its BaseResponse.
		assertEquals(1, refused.what);
		assertEquals(401, ((BaseResponse) refused.obj).code);
	}
}
