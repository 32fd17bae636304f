/*
 * A popup that lays out ActionPopupItem entries in a grid and reports taps to a listener. Entries
 * are added or cleared first, which marks the popup dirty. show rebuilds the grid adapter only
 * when it is dirty, then places the popup at the bottom of the anchor's window. When a listener is
 * set, a tap on an enabled entry marks that entry as the only selected one, rebuilds the adapter
 * and calls the listener; the popup dismisses either way, and a tap on the empty area also
 * dismisses it. Entries flagged isTopSpecial are drawn grey and reported as disabled to the grid.
 */
package com.miriria.convenience;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miriria.zhqz.R;

import java.util.ArrayList;

public class ButtomPopup extends PopupWindow {

    private OnPopupItemOnClickListener mItemOnClickListener;
    protected final int LIST_PADDING = 10;
    private GridView gridView;
    /**
     * Set by addAction and cleanAction and cleared by populateActions; tells show whether the
     * adapter must be rebuilt from mActionItems.
     */
    private boolean mIsDirty;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private int popupGravity = Gravity.BOTTOM;
    private View.OnClickListener dismissClickListener;

    /**
     * Backing list for the grid adapter; indexes here match grid positions.
     */
    private ArrayList<ActionPopupItem> mActionItems = new ArrayList<ActionPopupItem>();
    private Context mContext;

    /**
     * Width and height go straight to the PopupWindow; the inflated layout must contain gridView
     * and ly_empty, which initUI looks up.
     */
    public ButtomPopup(Context context, int width, int height, OnPopupItemOnClickListener itemListener) {
        super(context);

        mContext = context;
        mItemOnClickListener = itemListener;
        View root = LayoutInflater.from(context)
                .inflate(R.layout.actionsheet_popup, null);
        setContentView(root);
        setWidth(width);
        setHeight(height);
        // Not focusable, so the popup does not take key focus from the activity; outside touches
        // dismiss it, which relies on the background drawable set below.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        update();
        initUI();
    }

    private void initUI() {
        gridView = (GridView) getContentView().findViewById(R.id.gridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalScrollBarEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Selection and the listener call happen only when a listener was given, but
                // dismiss runs regardless.
                if (mItemOnClickListener != null) {
                    // Selection is updated before the listener runs, so the listener sees the item
                    // already marked as selected.
                    controlPopSelect(position);
                    mItemOnClickListener.onPopupItemClick(mActionItems
                            .get(position), position);
                }
                dismiss();
            }
        });

        // A tap on ly_empty closes the popup without notifying the listener.
        getContentView().findViewById(R.id.ly_empty).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    public View.OnClickListener getDismissClickListener() {
        return dismissClickListener;
    }

    public void setDismissClickListener(View.OnClickListener dismissClickListener) {
        this.dismissClickListener = dismissClickListener;
    }

    /**
     * Exactly one item ends up selected; position must be a valid index, or get throws
     * IndexOutOfBoundsException. populateActions then rebuilds the adapter and clears the dirty
     * flag.
     */
    private void controlPopSelect(int position) {
        for (ActionPopupItem item : mActionItems) {
            item.mItemSelected = false;
        }

        mActionItems.get(position).mItemSelected = true;
        populateActions();
    }

    /**
     * Clears every selection flag but neither rebuilds the adapter nor sets mIsDirty.
     */
    public void resetPopSelect() {
        for (ActionPopupItem item : mActionItems) {
            item.mItemSelected = false;
        }
    }

    class PopHolder {
        TextView actionInfo;
    }

    /**
     * Replaces the grid's adapter with a new one that reads mActionItems live, and clears
     * mIsDirty.
     */
    private void populateActions() {
        mIsDirty = false;
        gridView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                PopHolder popHolder = null;
                // Recycled rows are reused through the PopHolder stored as the view's tag;
                // item_pop_action is inflated only for new rows.
                if (convertView == null) {
                    popHolder = new PopHolder();
                    convertView = View.inflate(mContext, R.layout.item_pop_action, null);
                    popHolder.actionInfo = (TextView) convertView.findViewById(R.id.action_info);
                    convertView.setTag(popHolder);
                } else {
                    popHolder = (PopHolder) convertView.getTag();
                }

                // Picks a background by item count and position; every branch applies
                // btn_dialog_special.
                if (1 == getCount()) {
                    popHolder.actionInfo.setBackgroundResource(R.drawable.btn_dialog_special);
                } else if (2 == getCount()) {
                    if (position == 0) {
                        popHolder.actionInfo
                                .setBackgroundResource(R.drawable.btn_dialog_special);

                    } else if (1 == position) {
                        popHolder.actionInfo
                                .setBackgroundResource(R.drawable.btn_dialog_special);
                    }
                } else {
                    if (position == 0) {
                        popHolder.actionInfo
                                .setBackgroundResource(R.drawable.btn_dialog_special);

                    } else if ((this.getCount() - 1) == position) {
                        popHolder.actionInfo
                                .setBackgroundResource(R.drawable.btn_dialog_special);
                    } else {
                        popHolder.actionInfo
                                .setBackgroundResource(R.drawable.btn_dialog_special);
                    }
                }

                ActionPopupItem item = mActionItems.get(position);
                popHolder.actionInfo.setText(item.mTitle);

                // isTopSpecial rows are disabled and greyed out, and isEnabled below also reports
                // them as disabled, so the grid does not deliver clicks for them.
                if (item.isTopSpecial) {
                    popHolder.actionInfo.setEnabled(false);
                    popHolder.actionInfo.setTextColor(Color.parseColor("#a0a0a0"));
                }


                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }

            @Override
            public boolean areAllItemsEnabled() {
                return true;
            }

            @Override
            public boolean isEnabled(int position) {
                if (mActionItems.get(position).isTopSpecial) {
                    return false;
                }
                return true;
            }
        });

    }

    /**
     * A null item is ignored; otherwise it is appended and the next show rebuilds the grid.
     */
    public void addAction(ActionPopupItem action) {
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    /**
     * Only a non-empty list sets the dirty flag, so clearing an empty popup keeps the current
     * adapter.
     */
    public void cleanAction() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * Out-of-range positions, such as -1 or size(), return null instead of throwing.
     */
    public ActionPopupItem getAction(int position) {
        if (position < 0 || position >= mActionItems.size())
            return null;
        return mActionItems.get(position);
    }

    /**
     * The anchor serves only to find the window; gravity BOTTOM with zero offsets puts the popup
     * at the bottom of that window.
     */
    public void show(View anchor) {
        if (mIsDirty) {
            populateActions();
        }
        showAtLocation(anchor, popupGravity, 0, 0);
    }

    /**
     * Receives the tapped item and its grid position, and is called before the popup dismisses.
     */
    public interface OnPopupItemOnClickListener {
        public void onPopupItemClick(ActionPopupItem item, int position);
    }

}
