/*
 * Popup window that fills the parent both ways, takes focus and touches, closes on outside
 * touches, keeps the soft keyboard hidden, and has a transparent background.
 */
package com.jalmebex.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * popupwindow基类
 */
public class DanPopupWindow extends PopupWindow {

    public DanPopupWindow(View layout) {
        super(layout,WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);

        setTouchable(true);
        setFocusable(true);
        setClippingEnabled(true);

        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // A non-null background is needed so outside touches can close the window on older
        // platform versions.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(cd);
        update();

    }
}
