/*
 * Recolors the characters from start to end of a TextView's text with one foreground color.
 */
package com.miriria.widget;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class Colorspan {
	public static void textviewcolor(TextView v,int start,int end,int color){
		
		// toString() drops any spans the text already had, so earlier coloring is lost on each
		// call.
		SpannableStringBuilder style=new SpannableStringBuilder(v.getText().toString());		
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color); 
		style.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		v.setText(style);
	}
}
