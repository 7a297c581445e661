/*
 * Renders the breadcrumb trail of opened organizations as a horizontal row of buttons, each
 * showing a name followed by "/". Every entry except the last one is enabled and reports its index
 * to the listener. The last entry is the level being viewed and is disabled.
 */
package cn.mr.venus.main.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.filepicker.adapter.BaseAdapter;

import java.util.ArrayList;

public class SelectOrgPostionAdapter extends BaseAdapter<OrgUsrNodeDto, SelectOrgPostionAdapter.MyViewHolder> {
    private OnItemClickListener onItemClickListener;

    public SelectOrgPostionAdapter(Context context, ArrayList<OrgUsrNodeDto> list) {
        super(context, list);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(UIUtils.inflate(R.layout.item_select_org_postion));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String name = mList.get(position).getDataName();
        holder.btnOrgName.setText(name + "/");
        // Reset to enabled first, because a recycled holder may previously have shown the disabled
        // last entry.
        holder.btnOrgName.setEnabled(true);
        if (position != mList.size() - 1) {
            holder.btnOrgName.setEnabled(true);
            holder.btnOrgName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read at click time so that it matches the trail after items
                    // have been added or removed.
                    int position = holder.getLayoutPosition();
                    if(onItemClickListener != null){
                        onItemClickListener.onClickItem(position);
                    }
                }
            });
        } else {
            holder.btnOrgName.setEnabled(false);
        }
    }


    @Override
    public int getItemCount() {
        // Unlike the tree adapter there is no null check here, so the list passed in must not be
        // null.
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClickItem(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        Button btnOrgName;

        public MyViewHolder(View itemView) {
            super(itemView);
            btnOrgName = (Button) itemView.findViewById(R.id.btn_org_name);
        }
    }
}
