/*
 * Binds a list of org-tree nodes to a RecyclerView, drawing nodes whose dataType is 1 as
 * organization rows and every other node as a selectable user row. Organization rows pass clicks
 * to the listener only when the node is expandable, so the host can open the next level. User rows
 * toggle a checkbox image, write the new state into the node and report it through
 * OnSelectStateChanged. The host must keep OrgUserWidget.mSelectedMap in step, because this
 * adapter reads that map's size to cap selections at five.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.utils.ImageLoaders;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.filepicker.adapter.BaseAdapter;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.ArrayList;

public class OrgUserAdapter extends BaseAdapter<OrgUsrNodeDto, RecyclerView.ViewHolder> {

    private OnItemClickListener onItemClickListener;

    public OrgUserAdapter(Context mContext, ArrayList<OrgUsrNodeDto> mList) {
        super(mContext, mList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The view type comes from getItemViewType, so ITEM1 means an organization row and
        // anything else a user row.
        if (viewType == ITEM_TPYE.ITEM1.ordinal()) {
            View item_org_tree = UIUtils.inflate(R.layout.item_org_tree);
            holder = new OrgTreeViewHolder(item_org_tree);
        } else {
            View item_org_user = UIUtils.inflate(R.layout.item_org_user);
            holder = new OrgUserViewHolder(item_org_user);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final OrgUsrNodeDto itemBg = mList.get(position);
        if (holder instanceof OrgTreeViewHolder) {
            OrgTreeViewHolder orgTreeViewHolder = ((OrgTreeViewHolder) holder);
            orgTreeViewHolder.tvDataName.setText(itemBg.getDataName());
            if (mList.get(position).getExpandable()){
                orgTreeViewHolder.ivNext.setVisibility(View.VISIBLE);
            }else {
                orgTreeViewHolder.ivNext.setVisibility(View.INVISIBLE);
            }
            // The click listener is attached only if one is already set when the row is bound;
            // rows bound earlier get it only when they are bound again.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than captured at bind
                        // time, so it stays right after items move.
                        int pos = holder.getLayoutPosition();
                        if (mList.get(pos).getExpandable()){
                            onItemClickListener.onItemClick(holder.itemView, pos);
                        }
                    }
                });
            }
        } else {
            final OrgUserViewHolder orgUserViewHolder = (OrgUserViewHolder) holder;
            // The name is trimmed so the two-character badge below is not built from trailing
            // spaces.
            String name = itemBg.getDataName().trim();
            orgUserViewHolder.tvDataName.setText(name);
            // Both views are made visible first because holders are recycled and an earlier bind
            // may have hidden either one.
            orgUserViewHolder.ivPortail.setVisibility(View.VISIBLE);
            orgUserViewHolder.superTextView.setVisibility(View.VISIBLE);
            // Without a logo the row hides the image and shows a text badge in the node's colour;
            // with a logo it hides the badge and loads a 25dp portrait.
            if (StringUtils.isEmpty(itemBg.getLogo())) {
                orgUserViewHolder.ivPortail.setVisibility(View.GONE);
                orgUserViewHolder.superTextView.setSolid(UIUtils.getColor(itemBg.getColor()));
                // The badge shows the last two characters: a name "ABC" gives "BC", while a name
                // of two characters or fewer is shown whole.
                if (name.length() > 2) {
                    orgUserViewHolder.superTextView.setText(name.subSequence(name.length() - 2, name.length()));
                } else {
                    orgUserViewHolder.superTextView.setText(name);
                }
            } else {
                orgUserViewHolder.superTextView.setVisibility(View.GONE);
                String portail = itemBg.getLogo();
                ImageLoaders.loadUserPortail(UIUtils.dip2px(25), portail, itemBg.getDataId(), itemBg.getClientId(), orgUserViewHolder.ivPortail);
            }
            // The checkbox image is redrawn from the node's selected flag on every bind, so
            // recycled rows show the right state.
            if (itemBg.getSelected()) {
                orgUserViewHolder.mCbx.setSelected(true);
            } else {
                orgUserViewHolder.mCbx.setSelected(false);
            }
            orgUserViewHolder.mCbx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = orgUserViewHolder.getLayoutPosition();
                    if (v.isSelected()) {
                        orgUserViewHolder.mCbx.setSelected(false);
                        mList.get(pos).setSelected(false);
                    } else {
                        // Selecting is refused with a toast once the shared map already holds five
                        // entries, while deselecting is never blocked. This method does not add to
                        // the map itself, so the cap works only if the listener puts each selected
                        // node into it.
                        if (OrgUserWidget.mSelectedMap.size() >= 5) {
                            ToastUtils.showStr("最多选择五个");
                            return;
                        } else {
                            orgUserViewHolder.mCbx.setSelected(true);
                            mList.get(pos).setSelected(true);
                        }
                    }
                    if (onItemClickListener != null) {
                        // Reports the state the checkbox now shows together with the node at the
                        // click position.
                        onItemClickListener.OnSelectStateChanged(orgUserViewHolder.mCbx.isSelected(), mList.get(pos));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        OrgUsrNodeDto orgUsrNodeDto = mList.get(position);
        Integer dataType = orgUsrNodeDto.getDataType();
        // A null dataType counts as 2, so only an explicit 1 selects the organization layout.
        if ((dataType == null ? 2 : dataType) != 1) {
            return ITEM_TPYE.ITEM2.ordinal();
        } else {
            return ITEM_TPYE.ITEM1.ordinal();
        }
    }

    /**
     * Ordinals serve as view type ids: ITEM1 (0) is an organization row, ITEM2 (1) a user row.
     */
    public enum ITEM_TPYE {
        ITEM1,
        ITEM2
    }

    /**
     * 设置回调监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Callbacks to the host; this adapter calls onItemClick for expandable organization rows and
     * OnSelectStateChanged for user checkbox taps.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int postion);

        // 数据选中改变回调
        void OnSelectStateChanged(boolean isChecked, OrgUsrNodeDto orgUsrNodeDto);
    }

    /**
     * Holds the name and the expand arrow of an organization row.
     */
    class OrgTreeViewHolder extends RecyclerView.ViewHolder {
        TextView tvDataName;
        ImageView ivNext;

        public OrgTreeViewHolder(View itemView) {
            super(itemView);
            tvDataName = (TextView) itemView.findViewById(R.id.item_org_name);
            ivNext = (ImageView) itemView.findViewById(R.id.iv_next);
        }
    }

    /**
     * Holds the name, portrait, text badge and checkbox image of a user row.
     */
    class OrgUserViewHolder extends RecyclerView.ViewHolder {
        TextView tvDataName;
        ImageView ivPortail;
        ImageView mCbx;
        SuperTextView superTextView;

        public OrgUserViewHolder(View itemView) {
            super(itemView);
            tvDataName = (TextView) itemView.findViewById(R.id.item_org_name);
            mCbx = (ImageView) itemView.findViewById(R.id.cbx);
            superTextView = (SuperTextView) itemView.findViewById(R.id.super_textview);
            ivPortail = (ImageView) itemView.findViewById(R.id.iv_portail);
        }
    }
}
