/*
 * Holds the child views of one nearby-task list row, so the adapter can fill them on each bind
 * without searching the row again. The constructor looks every field up once in the inflated row.
 * An id absent from the layout leaves its field null.
 */
package cn.mr.venus.nearbytask;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;

public class HolderView extends RecyclerView.ViewHolder {

    public TextView mTvTaskName;
    public TextView mTvTaskAddress;
    public TextView mTvTaskDistance;
    public LinearLayout mTvTaskLayout;
    public TextView mTvDelete;
    public LinearLayout mLlTaskLayout;
    /**
     * Shows the numbered marker bitmap that the adapter draws for each position.
     */
    public ImageView mPosition;

    public HolderView(View itemView) {
        super(itemView);
        mTvTaskName = (TextView) itemView.findViewById(R.id.tv_intl_name);
        mTvTaskAddress = (TextView) itemView.findViewById(R.id.tv_intl_address);
        mTvTaskDistance = (TextView) itemView.findViewById(R.id.tv_intl_distance);
        mTvTaskLayout = (LinearLayout) itemView.findViewById(R.id.ll_intl_tasklayout);
        mTvDelete = (TextView) itemView.findViewById(R.id.tv_intl_delete);
        // Uses the same id as mTvTaskLayout, so both fields hold the same LinearLayout.
        mLlTaskLayout = (LinearLayout) itemView.findViewById(R.id.ll_intl_tasklayout);
        mPosition = (ImageView)itemView.findViewById(R.id.iv_intl_position);
    }

}
