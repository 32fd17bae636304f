package com.miriria;

import android.app.TabActivity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own TabActivity and TabHost shadows keep tabs in a list and start no tab content;
 * these shadows take their place (robolectric.properties) and run the real ones, so the app's
 * TabActivity screens start their tabs' activities.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@RealObject
	private TabHost tabHost;

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		Shadow.invokeConstructor(TabHost.class, tabHost, ClassParameter.from(Context.class, context),
				ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr),
				ClassParameter.from(int.class, defStyleRes));
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** The real TabSpec, but a label indicator is a plain TextView: Robolectric can't load the framework's tab indicator layout. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {

		@RealObject
		private TabHost.TabSpec spec;

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label) {
			TabHost host = ReflectionHelpers.getField(spec, "this$0");
			TextView indicator = new TextView(host.getContext());
			indicator.setText(label);
			return spec.setIndicator(indicator);
		}
	}
}
