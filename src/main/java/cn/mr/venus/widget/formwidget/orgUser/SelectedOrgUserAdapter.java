/*
 * Adapter for the strip of selected nodes, each drawn as a coloured badge holding the last two
 * characters of its name. Deleting a badge removes its dataId from OrgUserWidget.mSelectedMap,
 * reports the dataId to the OnDelectListener if one is set, and then removes the row. The listener
 * hears about the deletion while the item is still in the list.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.filepicker.adapter.BaseAdapter;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.ArrayList;

public class SelectedOrgUserAdapter extends BaseAdapter<OrgUsrNodeDto, SelectedOrgUserAdapter.MyViewHolder> {

    private OnDelectListener onDelectListener;

    public SelectedOrgUserAdapter(Context context, ArrayList<OrgUsrNodeDto> mList) {
        super(context, mList);
    }

    @Override
    public SelectedOrgUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(UIUtils.inflate(R.layout.item_select_org));
    }

    @Override
    public void onBindViewHolder(final SelectedOrgUserAdapter.MyViewHolder holder, int position) {
        // The badge fill is the node's stored colour.
        holder.name.setSolid(UIUtils.getColor(mList.get(position).getColor()));
        // The name is trimmed first, so surrounding spaces do not count toward the two-character
        // cut; "Sales Team " becomes "am".
        String name = mList.get(position).getDataName().trim();
        if (name.length() > 2) {
            holder.name.setText(name.subSequence(name.length() - 2, name.length()));
        } else {
            holder.name.setText(name);
        }
        holder.ivDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the position at click time, because earlier deletions shift rows away from
                // the position they were bound at.
                int position = holder.getLayoutPosition();
                OrgUserWidget.mSelectedMap.remove(mList.get(position).getDataId());
                if (onDelectListener != null) {
                    // Called before the item is removed, so the listener receives the deleted id
                    // while the list still holds it.
                    onDelectListener.onDelectItem(mList.get(position).getDataId());
                }
                mList.remove(position);
                notifyItemRemoved(position);
                // After the removal, redraws the last item if it is null, or otherwise redraws
                // item 0 when exactly one item remains.
                if (mList.size() - 1 >= 0 && mList.get(mList.size() - 1) == null) {
                    notifyItemChanged(mList.size() - 1);
                } else if (mList.size() - 1 == 0) {
                    notifyItemChanged(0);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        SuperTextView name;
        ImageView ivDel;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (SuperTextView) itemView.findViewById(R.id.tv_name);
            ivDel = (ImageView) itemView.findViewById(R.id.iv_delete);
        }

    }

    /**
     * 删除监听
     *
     * @param onDelectListener
     */
    public void setOnDelectListener(OnDelectListener onDelectListener) {
        this.onDelectListener = onDelectListener;
    }

    /**
     * 删除回调
     */
    public interface OnDelectListener {
        void onDelectItem(String dataID);
    }
}
