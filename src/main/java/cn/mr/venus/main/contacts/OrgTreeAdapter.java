/*
 * Shows one level of organization nodes as rows, each with a tick image and an open arrow, and
 * forwards taps to a listener that the activity registers. The arrow is visible only for
 * expandable nodes, and opening one reports the node and its row index. Ticking is single-choice:
 * a tap clears the selected flag on every node in the list, sets the tapped node to the opposite
 * of what its view showed, redraws, and reports the new state.
 */
package cn.mr.venus.main.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.filepicker.adapter.BaseAdapter;

import java.util.ArrayList;

public class OrgTreeAdapter extends BaseAdapter<OrgUsrNodeDto, OrgTreeAdapter.OrgTreeViewHolder> {
    private OnItemClickListener onItemClickListener;

    public OrgTreeAdapter(Context context, ArrayList<OrgUsrNodeDto> list) {
        super(context, list);
    }

    @Override
    public OrgTreeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new OrgTreeViewHolder(UIUtils.inflate(R.layout.item_only_org_tree));
    }

    @Override
    public void onBindViewHolder(final OrgTreeViewHolder holder, final int position) {
        OrgUsrNodeDto organizationDto = mList.get(position);
        // The tick is drawn through the view's selected state, so each bind makes it match the
        // node's flag.
        holder.mCbx.setSelected(organizationDto.getSelected());
        holder.tvDataName.setText(organizationDto.getDataName());
        if (mList.get(position).getExpandable()) {
            holder.ivNext.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
            // they can be opened.
            holder.ivNext.setVisibility(View.INVISIBLE);
        }
        // Click handlers are attached only when a listener was set before the row was bound.
        if (onItemClickListener != null) {
            holder.ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the position given at bind time
                    // may be out of date once the list changes.
                    final int pos = holder.getLayoutPosition();
                    if (!mList.get(pos).getExpandable()){
                        return;
                    }
                    onItemClickListener.onOrgItemOpenClick(mList.get(pos), pos);
                }
            });
            holder.mCbx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OrgUsrNodeDto dto : mList) {
                        dto.setSelected(false);
                    }
                    int dotPos = holder.getLayoutPosition();
                    // The new state is the inverse of what the view showed before the reset; e.g.
                    // tapping the ticked row turns it off and leaves no node selected.
                    mList.get(dotPos).setSelected(!v.isSelected());
                    notifyDataSetChanged();
                    onItemClickListener.onSelectStateClick(mList.get(dotPos).getSelected(), mList.get(dotPos));
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    class OrgTreeViewHolder extends RecyclerView.ViewHolder {
        TextView tvDataName;
        ImageView ivNext;
        ImageView mCbx;

        public OrgTreeViewHolder(View itemView) {
            super(itemView);
            tvDataName = (TextView) itemView.findViewById(R.id.item_org_name);
            ivNext = (ImageView) itemView.findViewById(R.id.iv_next);
            mCbx = (ImageView) itemView.findViewById(R.id.cbx);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onOrgItemOpenClick(OrgUsrNodeDto organizationDto, int position);

        void onSelectStateClick(boolean selected, OrgUsrNodeDto organizationDto);
    }

}
