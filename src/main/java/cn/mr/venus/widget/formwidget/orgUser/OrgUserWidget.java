/*
 * Form field that shows the chosen organisations or people as a five-column grid of name badges.
 * In edit mode a pick icon is shown, and tapping it opens OrgUserTreeActivity for a result
 * (request code 2200); the chosen list comes back through setData. The static mSelectedMap holds
 * the current picks by dataId and is shared with the tree screens and adapters. The static
 * activities list lets finishAllAcitivity close every registered tree screen at once. Deleting a
 * badge in edit mode removes it from both the shown list and mSelectedMap.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.formwidget.FormWidgetInterface;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrgUserWidget extends LinearLayout implements FormWidgetInterface {
    public static final int REQUEST_CODE_ORG_USER = 2200;//获取组织机构树
    public static final String ACTION_FINISH_ORG = "action_finish_org";
    /**
     * 0:人员+组织机构
     * 1：组织机构
     * 2：人员
     */
    public static final String TYPE_PER_AND_ORG = "0";
    public static final String TYPE_ONLY_ORGANIZATION = "1";
    public static final String TYPE_ONLY_PERSONNEL = "2";
    /**
     * A LinkedHashMap keyed by dataId, so picks keep the order they were made in and each id
     * appears only once.
     */
    public static Map<String, OrgUsrNodeDto> mSelectedMap = new LinkedHashMap<>();
    /**
     * Screens added here stay referenced until removeActivity is called for them.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();
    private List<OrgUsrNodeDto> mData;
    private OrgUserTreeAdapter mAdapter;
    private RecyclerView mRecyclView;
    private ImageView ivOrg;
    private TextView tvDes;

    private Context mContext;
    private boolean isShowDel;
    private String currentType = "0";
    private String tagCom;

    public OrgUserWidget(Context context) {
        this(context, null);
    }

    public OrgUserWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrgUserWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initLayout();

    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_orguser_widget);
        ivOrg = (ImageView) view.findViewById(R.id.iv_pick_org);
        mRecyclView = (RecyclerView) view.findViewById(R.id.rv_org);
        tvDes = (TextView) view.findViewById(R.id.tv_des);
        // Five badges per row.
        mRecyclView.setLayoutManager(new GridLayoutManager(mContext, 5));
        mData = new ArrayList<>();
        mAdapter = new OrgUserTreeAdapter();
        mRecyclView.setAdapter(mAdapter);

        addView(view);
    }

    @Override
    public void initListener() {
        ivOrg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrgUserTreeActivity.class);
                // Always sends tree type "0" (people plus organisations), whatever currentType
                // holds.
                intent.putExtra("treeType", "0");
                intent.putExtra("com", getTagCom());
                ((Activity)mContext).startActivityForResult(intent,REQUEST_CODE_ORG_USER);

            }
        });
    }

    @Override
    public void isEditState(boolean isEdit) {
        if (isEdit) {
            ivOrg.setVisibility(VISIBLE);
            // Attaches the click listener each time edit mode is turned on; in read-only mode the
            // icon is hidden, so it cannot be tapped.
            initListener();
            isShowDel = true;
        } else {
            ivOrg.setVisibility(GONE);
            isShowDel = false;
        }
    }

    @Override
    public void setData(Object objectData) {
        if (objectData instanceof List) {
            // Replaces the shown list: each pick returns the whole new selection. A non-List
            // argument is ignored but still refreshes.
            mData.clear();
            mData.addAll((Collection<? extends OrgUsrNodeDto>) objectData);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTxtDes(String des) {
        tvDes.setText(des);
    }

    public static void addActivity (Activity activity) {
        activities.add(activity);
    }
    public static void removeActivity (Activity activity) {
        activities.remove(activity);
    }
    public static void finishAllAcitivity() {
        for (Activity activity : activities) {
            // Activities that are already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    class OrgUserTreeAdapter extends RecyclerView.Adapter<OrgUserTreeAdapter.MyViewHolder> {

        @Override
        public OrgUserTreeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(UIUtils.inflate(R.layout.item_org_widget_select));
        }

        @Override
        public void onBindViewHolder(final OrgUserTreeAdapter.MyViewHolder holder, final int position) {
            // The delete icon follows the edit state that was current when the row was bound.
            if (isShowDel) {
                holder.ivDelete.setVisibility(VISIBLE);
            } else {
                holder.ivDelete.setVisibility(GONE);
            }
            OrgUsrNodeDto nodeDto = mData.get(position);
            if (!StringUtils.isEmpty(nodeDto.getDataName())) {
                String name = nodeDto.getDataName().trim();
                holder.tvDataName.setText(name);
                // The badge shows the last two characters of the trimmed name; for example,
                // "Finance Dept" becomes "pt", and a name of one or two characters is shown whole.
                if (name.length() > 2) {
                    holder.tvNameColor.setText(name.subSequence(name.length() - 2, name.length()));
                } else {
                    holder.tvNameColor.setText(name);
                }
            }
            // The badge colour is the colour stored on the node.
            holder.tvNameColor.setSolid(UIUtils.getColor(nodeDto.getColor()));
            holder.ivDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the holder's current position at click time, because earlier deletions
                    // shift rows away from the position they were bound at.
                    int position = holder.getLayoutPosition();
                    // Drops the pick from the shared map before removing it from the shown list.
                    mSelectedMap.remove(mData.get(position).getDataId());
                    mData.remove(position);
                    notifyItemRemoved(position);
                    // After a removal, redraws the last remaining item; for example, three items
                    // minus one leaves two, so item 1 is redrawn, and a single remaining item
                    // makes the check false, so item 0 is redrawn.
                    if (mData.size() - 1 > 0 && mData.get(mData.size() - 1) != null) {
                        notifyItemChanged(mData.size() - 1);
                    } else {
                        notifyItemChanged(0);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            SuperTextView tvNameColor;
            TextView tvDataName;
            ImageView ivDelete;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvNameColor = (SuperTextView) itemView.findViewById(R.id.tv_name_color);
                tvDataName = (TextView) itemView.findViewById(R.id.tv_name);
                ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            }

        }
    }

    public String getCurrentType() {
        return currentType;
    }

    public void setCurrentType(String currentType) {
        this.currentType = currentType;
    }

    public String getTagCom() {
        return tagCom;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }

    public List<OrgUsrNodeDto> getmData() {
        return mData;
    }
}
