/*
 * Binds payment method entries to rows showing a selector image, a logo and a label, and allows
 * only one choice among them. The selected flag lives on each PayConfigDto, so onBindViewHolder
 * just copies it onto the selector's selected state. The click handler rewrites the flags for the
 * whole list and rebinds every row, and an optional listener is told about each change.
 */
package cn.mr.venus.ordertaskpay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.ordertaskpay.dto.PayConfigDto;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.filepicker.adapter.BaseAdapter;

import java.util.ArrayList;

public class PayConfigAdapter extends BaseAdapter<PayConfigDto, PayConfigAdapter.PayConfigViewHolder> {

    private OnItemClickListener onItemClickListener;

    public PayConfigAdapter(Context mContext, ArrayList<PayConfigDto> mList) {
        super(mContext, mList);
    }

    @Override
    public PayConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayConfigViewHolder(UIUtils.inflate(R.layout.item_pay_config));
    }

    @Override
    public void onBindViewHolder(final PayConfigViewHolder holder, int position) {
        final PayConfigDto dto = mList.get(position);
        // Both branches are needed because holders are recycled and would otherwise keep an
        // earlier row's state.
        if (dto.isSelected()){
            holder.mCbx.setSelected(true);
        }else {
            holder.mCbx.setSelected(false);
        }
        holder.tvPayDes.setText(dto.getDes());
        holder.ivPayLogo.setImageResource(dto.getPayConfigImgRes());

        holder.mCbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since the one passed to onBindViewHolder can
                // be stale after the list changes.
                int position = holder.getLayoutPosition();
                // Every entry is cleared first, then the view's shown state decides the toggle.
                // Clicking a selected row leaves none selected, and clicking an unselected row
                // selects only that row; for example, with A selected, clicking B selects B and
                // clears A.
                for (PayConfigDto payConfigDto : mList) {
                    payConfigDto.setSelected(false);
                }
                if (v.isSelected()) {
                    mList.get(position).setSelected(false);
                } else {
                    mList.get(position).setSelected(true);
                }
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    // The listener gets the new state and the entry first, then the view and the
                    // position.
                    onItemClickListener.OnSelectStateChanged(mList.get(position).isSelected(), mList.get(position));
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    class PayConfigViewHolder extends RecyclerView.ViewHolder {

        ImageView mCbx;
        ImageView ivPayLogo;
        TextView tvPayDes;

        public PayConfigViewHolder(View itemView) {
            super(itemView);
            mCbx = (ImageView) itemView.findViewById(R.id.cbx);
            ivPayLogo = (ImageView) itemView.findViewById(R.id.iv_pay_logo);
            tvPayDes = (TextView) itemView.findViewById(R.id.tv_pay_des);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void OnSelectStateChanged(boolean isactive, PayConfigDto fileInfo);
    }
}
