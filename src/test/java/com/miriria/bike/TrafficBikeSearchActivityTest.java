/*
 * Checks the bike-station keyword screen in both activity copies. One helper is run against each
 * class: a blank entry must leave the screen open, and a padded name must finish it with RESULT_OK
 * and the trimmed name under the "mStation" extra.
 */
package com.miriria.bike;

import android.app.Activity;
import android.widget.EditText;

import com.miriria.zhqz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bike station keyword entry (both copies): the trimmed name goes back as "mStation"; blank input stays. */
@RunWith(RobolectricTestRunner.class)
public class TrafficBikeSearchActivityTest {

	/**
	 * Takes any Activity class that uses the same layout ids, so one body of checks covers both
	 * copies.
	 */
	private static void typedNameGoesBack(Class<? extends Activity> screen) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		EditText edit = activity.findViewById(R.id.trafficsearch_edit);
		// Input made only of spaces counts as blank: the tap must not finish the activity.
		edit.setText("   ");
		activity.findViewById(R.id.trafficsearch_btn).performClick();
		assertFalse(activity.isFinishing());

		// Leading and trailing spaces must be trimmed before the name is returned, while the name
		// itself stays as typed.
		edit.setText("  府山公园 ");
		activity.findViewById(R.id.trafficsearch_btn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("府山公园", shadow.getResultIntent().getStringExtra("mStation"));
	}

	@Test
	public void typedNameIsReturnedByBothCopies() {
		typedNameGoesBack(TrafficBikeSearchActivity.class);
		typedNameGoesBack(com.miriria.zhqz.TrafficBikeSearchActivity.class);
	}
}
