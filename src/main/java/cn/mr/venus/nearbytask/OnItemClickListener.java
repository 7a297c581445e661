/*
 * Callbacks for tapping a list row and for its delete action, each given the row's position.
 */
package cn.mr.venus.nearbytask;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onDeleteClick(int position);
}
