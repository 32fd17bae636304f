package com.jalmebex.activity.adapter;

/**
 * 列表项的ViewHolder，子类按需持有控件
 */
public class UniversalViewHolder {
}
