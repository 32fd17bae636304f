package com.miriria.adapter;

import android.content.Context;

import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of a project owner's biddings (getAllBiddByUserId): the bidding title and its state. The
 * caller opens the detail from the row's unid. The same two-text rows as {@link MainBusinessAdapter}.
 */
public class ProjectOwnerAdapter extends MainBusinessAdapter {

	public ProjectOwnerAdapter(Context context, ArrayList<Map<String, String>> list) {
		super(context, list, R.layout.projectowner_item, R.id.projectowner_item_title, "title",
				R.id.projectowner_item_state, "states");
	}
}
