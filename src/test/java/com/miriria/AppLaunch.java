package com.miriria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.miriria.welcome.AppStartActivity;
import com.miriria.zhqz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by the README's start command (mvn test -Dtest=AppLaunch): the server
 * replacement, then the launcher with the real application, the main looper run through the
 * splash and the first-run guide to the home frame, and a screenshot of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

	@Test
	public void launch() throws Exception {
		TestServer.get();
		Activity screen = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		screen = handOver(screen);
		save(screen, "start-guide.png");
		screen.findViewById(R.id.welcome_skip).performClick();
		screen = handOver(screen);
		save(screen, "start-home.png");
	}

	/** Runs the main looper until the screen starts the next one, and starts that one. */
	private static Activity handOver(Activity from) throws Exception {
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return screen;
	}

	private static void save(Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot of " + screen.getClass().getSimpleName() + ": " + file.getAbsolutePath());
	}
}
