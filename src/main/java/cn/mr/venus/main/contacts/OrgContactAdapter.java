/*
 * Binds a list of nodes to a RecyclerView using two row layouts: a node with dataType 1 becomes a
 * tree row (name plus a next arrow), and every other node becomes a user row with a portrait or a
 * coloured two-character avatar. getItemViewType picks the layout from dataType,
 * onCreateViewHolder inflates the matching holder by enum ordinal, and onBindViewHolder fills it
 * by checking the holder's class. Clicks go through OnItemClickListener: onOrgItemClick from an
 * expandable tree row's arrow, onContactItemClick from a whole user row. The listener must be set
 * before rows are bound, since handlers are attached only when it is non-null at bind time.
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
import cn.mr.venus.utils.ImageLoaders;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.filepicker.adapter.BaseAdapter;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.ArrayList;

public class OrgContactAdapter extends BaseAdapter<OrgUsrNodeDto, RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;


    public OrgContactAdapter(Context context, ArrayList<OrgUsrNodeDto> orgUsrNodeDtoList) {
        super(context, orgUsrNodeDtoList);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //定义一个ViewHolder引用，用来保存inflate出来的布局，然后返回
        RecyclerView.ViewHolder holder;
        //根据类型填充布局
        if (viewType == ITEM_TPYE.ITEM1.ordinal()) {
            holder = new OrgTreeViewHolder(UIUtils.inflate(R.layout.item_org_tree));
        } else {
            holder = new OrgUserViewHolder(UIUtils.inflate(R.layout.item_org_contact));
        }

        return holder;
    }

    //决定getItemViewType返回的是什么
    public enum ITEM_TPYE {
        ITEM1,
        ITEM2
    }

    // 控制返回哪一个 viewType
    @Override
    public int getItemViewType(int position) {
        OrgUsrNodeDto orgUsrNodeDto = mList.get(position);
        Integer modelType = orgUsrNodeDto.getDataType();
        // A missing dataType is treated as 2 and so gets a user row; only exactly 1 gives a tree
        // row, so dataType 3 maps to ITEM2, ordinal 1.
        modelType = orgUsrNodeDto.getDataType() == null ? 2 : modelType;
        return modelType != 1 ? ITEM_TPYE.ITEM2.ordinal() : ITEM_TPYE.ITEM1.ordinal();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        OrgUsrNodeDto nodeDto = mList.get(position);
        if (holder instanceof OrgTreeViewHolder) {
            ((OrgTreeViewHolder) holder).tvDataName.setText(nodeDto.getDataName());
            // The arrow is made INVISIBLE rather than GONE, so it keeps its space in the row.
            if (mList.get(position).getExpandable()) {
                //可展开
                ((OrgTreeViewHolder) holder).ivNext.setVisibility(View.VISIBLE);
            } else {
                //不可展开
                ((OrgTreeViewHolder) holder).ivNext.setVisibility(View.INVISIBLE);
            }
            // A listener set after this row was bound reaches it only when the row is bound again.
            if (onItemClickListener != null) {
                ((OrgTreeViewHolder) holder).ivNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time instead of the bound position,
                        // because the row may have moved since binding; the expandable flag is
                        // rechecked at that position.
                        int layoutPosition = holder.getLayoutPosition();
                        if (mList.get(layoutPosition).getExpandable()) {
                            onItemClickListener.onOrgItemClick(holder.itemView, layoutPosition);
                        }
                    }
                });
            }
        } else {
            // The trimmed name feeds both the label and the avatar text.
            String name = nodeDto.getDataName().trim();
            ((OrgUserViewHolder) holder).tvDataName.setText(name);
            ((OrgUserViewHolder) holder).superTextView.setVisibility(View.VISIBLE);
            ((OrgUserViewHolder) holder).ivPortail.setVisibility(View.VISIBLE);
            // Both views were set VISIBLE just above because holders are recycled; each branch
            // then hides the one it does not use.
            if (StringUtils.isEmpty(nodeDto.getLogo())) {
                ((OrgUserViewHolder) holder).ivPortail.setVisibility(View.GONE);
                ((OrgUserViewHolder) holder).superTextView.setSolid(UIUtils.getColor(nodeDto.getColor()));
                // The avatar shows the last two characters, so "Alice" shows "ce"; names of two
                // characters or fewer are shown whole.
                if (name.length() > 2) {
                    ((OrgUserViewHolder) holder).superTextView.setText(name.subSequence(name.length() - 2, name.length()));
                } else {
                    ((OrgUserViewHolder) holder).superTextView.setText(name);
                }
            } else {
                // With a logo, the image is loaded into ivPortail and the text avatar is hidden.
                ImageLoaders.loadUserPortail(UIUtils.dip2px(25), nodeDto.getLogo(), nodeDto.getDataId(), nodeDto.getClientId(), ((OrgUserViewHolder) holder).ivPortail);
                ((OrgUserViewHolder) holder).superTextView.setVisibility(View.GONE);
            }
            if (onItemClickListener != null) {
                // Unlike the tree row, the whole user row is clickable and every position is
                // reported, with no expandable check.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int layoutPosition = holder.getLayoutPosition();
                        onItemClickListener.onContactItemClick(holder.itemView, layoutPosition);
                    }
                });
            }
        }
    }


    // ViewHolder 部分
    class OrgTreeViewHolder extends RecyclerView.ViewHolder {
        TextView tvDataName;
        ImageView ivNext;

        public OrgTreeViewHolder(View itemView) {
            super(itemView);
            tvDataName = (TextView) itemView.findViewById(R.id.item_org_name);
            ivNext = (ImageView) itemView.findViewById(R.id.iv_next);
        }
    }

    class OrgUserViewHolder extends RecyclerView.ViewHolder {
        TextView tvDataName;
        ImageView ivPortail;
        SuperTextView superTextView;

        public OrgUserViewHolder(View itemView) {
            super(itemView);
            tvDataName = (TextView) itemView.findViewById(R.id.item_org_name);
            ivPortail = (ImageView) itemView.findViewById(R.id.iv_portail);
            superTextView = (SuperTextView) itemView.findViewById(R.id.super_textview);
        }
    }

    //定义 Click 接口
    public interface OnItemClickListener {
        void onOrgItemClick(View view, int position);

        void onContactItemClick(View view, int position);
    }


    /**
     * Call this before rows are bound; see the bind-time null check in onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
