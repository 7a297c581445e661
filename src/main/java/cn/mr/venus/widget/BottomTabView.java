/*
 * Horizontal tab bar that lays out a list of TabItemView children with equal widths and keeps one
 * of them highlighted. setTabItemViews rebuilds the children and wires each tab's click to select
 * its index and then notify the listener. select walks the stored list and switches each tab's
 * icon and title colour through setStatus. The list in tabItemViews is the one select iterates, so
 * tabs are meant to be replaced through setTabItemViews.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏. The tab items share the width evenly; an optional center view sits in the middle
 * and is not counted, so positions handed to the listener are those of the tab list.
 */
public class BottomTabView extends LinearLayout {

    private List<TabItemView> tabItemViews = new ArrayList<>();
    private OnTabItemSelectListener onTabItemSelectListener;

    public BottomTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemViews(List<TabItemView> tabItemViews) {
        setTabItemViews(tabItemViews, null);
    }

    /**
     * Replaces the tabs; the first one starts selected, matching the host showing fragment 0.
     */
    public void setTabItemViews(List<TabItemView> tabItemViews, View centerView) {
        removeAllViews();
        // Kept by reference: select iterates this same list on every click.
        this.tabItemViews = tabItemViews;
        for (int i = 0; i < tabItemViews.size(); i++) {
            // The center view goes in before the tab at index size/2. With 4 tabs, for example,
            // the children are 0, 1, center, 2, 3. With 3 tabs it lands before tab 1 (0, center,
            // 1, 2), so the two sides are uneven. It gets the same weight 1 as a tab.
            if (centerView != null && i == tabItemViews.size() / 2) {
                addView(centerView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // Copied into a final local so each click listener captures its own index rather than
            // the loop variable.
            final int position = i;
            TabItemView tab = tabItemViews.get(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is updated before the listener runs, so the listener already
                    // sees the new tab selected.
                    select(position);
                    if (onTabItemSelectListener != null) {
                        onTabItemSelectListener.onTabItemSelect(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar's width evenly among all children, the center
            // view included.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // With an empty list nothing is selected.
        if (tabItemViews.size() > 0) {
            select(0);
        }
    }

    private void select(int position) {
        for (int i = 0; i < tabItemViews.size(); i++) {
            tabItemViews.get(i).setStatus(i == position);
        }
    }

    public void setOnTabItemSelectListener(OnTabItemSelectListener onTabItemSelectListener) {
        this.onTabItemSelectListener = onTabItemSelectListener;
    }

    public interface OnTabItemSelectListener {
        void onTabItemSelect(int position);
    }

    /**
     * One tab: icon over title, each in its normal or selected colour and icon.
     */
    public static class TabItemView extends LinearLayout {
        /**
         * These hold resource ids, not resolved colours or drawables; setStatus resolves the
         * colour with ContextCompat.getColor on each switch.
         */
        private final int colorNormal;
        private final int colorSelected;
        private final int iconNormal;
        private final int iconSelected;
        private final ImageView ivIcon;
        private final TextView tvTitle;

        public TabItemView(Context context, String title, int colorResNormal, int colorResSelected,
                           int iconResNormal, int iconResSelected) {
            super(context);
            this.colorNormal = colorResNormal;
            this.colorSelected = colorResSelected;
            this.iconNormal = iconResNormal;
            this.iconSelected = iconResSelected;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            ivIcon = new ImageView(context);
            // 24dp converted to pixels for the current screen, e.g. 72 px at density 3.0.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    getResources().getDisplayMetrics());
            addView(ivIcon, new LayoutParams(size, size));
            tvTitle = new TextView(context);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvTitle.setText(title);
            addView(tvTitle);
            // Every tab starts in its normal look; setTabItemViews then selects the first one.
            setStatus(false);
        }

        void setStatus(boolean selected) {
            ivIcon.setImageResource(selected ? iconSelected : iconNormal);
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), selected ? colorSelected : colorNormal));
        }
    }
}
