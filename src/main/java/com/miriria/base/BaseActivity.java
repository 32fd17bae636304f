/*
 * Base activity giving subclasses three helpers: a network check delegated to NetWorkHelper,
 * status-bar tinting and a pop-in animator. setTranslucentStatus first makes the status bar
 * translucent so content can draw under it, then lays the color_43 tint over it.
 */
package com.miriria.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.miriria.net.NetWorkHelper;
import com.miriria.util.SystemBarTintManager;
import com.miriria.zhqz.R;

/**
 * 界面的基类：网络检查、透明状态栏着色和点赞时的弹出动画
 */
public class BaseActivity extends Activity {

	/**
	 * 网络是否可用
	 */
	public boolean hasNetWork() {
		return NetWorkHelper.isNetworkAvailable(this);
	}

	/**
	 * 设置顶部状态栏为透明背景，并着色为color_43；在setContentView之后调用
	 */
	public void setTranslucentStatus() {
		setTranslucentStatus(true);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.color_43);
	}

	// 子类（如HomeActivity2）有自己的private setTranslucentStatus(boolean)，所以这里也必须是private
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Only the translucent-status bit is set or cleared, and all other window flags keep their
		// values. The edited attributes take effect once they are passed back through
		// setAttributes.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 弹出动画：透明度和缩放从0.2到1，500毫秒
	 */
	public AnimatorSet getEnterAnimator(View target) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);
		// The three animators run together at a constant rate. The set is returned unstarted, so
		// the caller decides when to call start().
		AnimatorSet enter = new AnimatorSet();
		enter.setDuration(500);
		enter.setInterpolator(new LinearInterpolator());
		enter.playTogether(alpha, scaleX, scaleY);
		enter.setTarget(target);
		return enter;
	}
}
