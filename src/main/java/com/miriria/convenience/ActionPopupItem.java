/*
 * One entry of a bottom popup menu: its text, whether it is selected (false until set) and whether
 * it is greyed out.
 */
package com.miriria.convenience;

/**
 * ButtomPopup 中的一项
 */
public class ActionPopupItem {

	/** 显示的文字 */
	public String mTitle;
	/** 是否为当前选中项 */
	public boolean mItemSelected;
	/** 置灰且不可点击的项 */
	public boolean isTopSpecial;

	public ActionPopupItem(String title, boolean isTopSpecial) {
		this.mTitle = title;
		this.isTopSpecial = isTopSpecial;
	}
}
