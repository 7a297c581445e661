/*
 * Callback for a clicked day cell and its CardGridItem tag.
 */
package cn.mr.venus.widget.calendarcard;

import android.view.View;

/**
 * 格子点击回调
 */
public interface OnCellItemClick {
  void onCellClick(View v, CardGridItem item);
}
