/*
 * Shows one level of the org-user tree, loading the children of the node that the host
 * OrgUserTreeActivity holds and listing them through OrgUserAdapter. Tapping an expandable
 * organization stores that node and a path prefix in the activity, then stacks a new instance of
 * this fragment, which reads them back in initData and requests the next level. Selection changes
 * from single taps or the select-all box go into the shared OrgUserWidget.mSelectedMap and are
 * then passed to the activity so its summary stays in step. The activity can push changes back in
 * through updateOrgData.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.widget.filepicker.DividerListItemDecoration;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgUserChildNodeFragment extends BaseOrgUserTreeFragment {
    private RecyclerView mRecycleView;
    private OrgUserAdapter mOrgUserAdapter;
    private TextView mOrgName;
    private CheckBox mAllCheck;
    /**
     * Nodes from the last reply, after selection merging; updateOrgData edits and redisplays this
     * list.
     */
    private List<OrgUsrNodeDto> orgUsrNodeDtos = new ArrayList<>();
    /**
     * List first given to the adapter, seeded with the selected nodes before the request returns.
     */
    private ArrayList<OrgUsrNodeDto> mData;
    private String treeType;
    /**
     * Node whose children this page shows; null at the root level.
     */
    private OrgUsrNodeDto preNodeDto;
    // 当显示全路径时拼接字符
    private String parentName;

    @Override
    public int bindLayout() {
        return R.layout.fragment_org_user;
    }

    @Override
    public void initView(View content, Bundle savedInstanceState) {
        super.initView(content, savedInstanceState);
        mRecycleView = (RecyclerView) content.findViewById(R.id.rv_org);
        mOrgName = (TextView) content.findViewById(R.id.tv_org_name);
        mAllCheck = (CheckBox) content.findViewById(R.id.check_box);
    }

    @Override
    protected void initListener() {
        // Listeners go on the adapter only if it already exists when this runs, since the adapter
        // is created in initData.
        if (mOrgUserAdapter != null) {
            mOrgUserAdapter.setOnItemClickListener(new OrgUserAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    Intent intent = new Intent(mActivity, OrgUserTreeActivity.class);
                    // The clicked node and the current title plus "/" are stored in the activity
                    // before the child fragment starts, because the child reads both in initData.
                    OrgUsrNodeDto item = mData.get(postion);
                    ((OrgUserTreeActivity) getActivity()).setOrgUsrNodeDto(item);
                    ((OrgUserTreeActivity) getActivity()).setmOrgNameDescription(mOrgName.getText().toString().trim() + "/");
                    OrgUserChildNodeFragment orgUserChildNodeFragment = new OrgUserChildNodeFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The child is added over this page and put on the back stack, so Back removes
                    // it and this level shows again.
                    fragmentTransaction.add(R.id.fl_root, orgUserChildNodeFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                @Override
                public void onItemLongClick(View view, int postion) {

                }

                @Override
                public void OnSelectStateChanged(boolean isChecked, OrgUsrNodeDto orgUsrNodeDto) {
                    // Keyed by dataId, so selecting the same person twice keeps one entry.
                    if (isChecked) {
                        OrgUserWidget.mSelectedMap.put(orgUsrNodeDto.getDataId(), orgUsrNodeDto);
                    } else {
                        OrgUserWidget.mSelectedMap.remove(orgUsrNodeDto.getDataId());
                    }
                    ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                    ((OrgUserTreeActivity) getActivity()).updateExitPerson(orgUsrNodeDto.getDataId(), isChecked);
                    ((OrgUserTreeActivity) getActivity()).showOrgSize();
                }
            });
        }

        // Select-all changes only nodes with dataType 2 and skips the five-item cap that single
        // taps enforce, yet it calls updateExitPerson for every node in the list, organizations
        // included.
        mAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ArrayList<OrgUsrNodeDto> dataSet = mOrgUserAdapter.getDataSet();
                    for (OrgUsrNodeDto orgUsrNodeDto : dataSet) {
                        if (!orgUsrNodeDto.getSelected() && orgUsrNodeDto.getDataType() == 2) {
                            orgUsrNodeDto.setSelected(true);
                            OrgUserWidget.mSelectedMap.put(orgUsrNodeDto.getDataId(), orgUsrNodeDto);
                        }
                        ((OrgUserTreeActivity) getActivity()).updateExitPerson(orgUsrNodeDto.getDataId(), true);
                    }
                    ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                    // A full redraw is needed because many rows may have changed at once.
                    mOrgUserAdapter.notifyDataSetChanged();
                }else {
                    ArrayList<OrgUsrNodeDto> dataSet = mOrgUserAdapter.getDataSet();
                    for (OrgUsrNodeDto orgUsrNodeDto : dataSet) {
                        if (orgUsrNodeDto.getSelected() && orgUsrNodeDto.getDataType() == 2) {
                            orgUsrNodeDto.setSelected(false);
                            OrgUserWidget.mSelectedMap.remove(orgUsrNodeDto.getDataId());
                        }
                        ((OrgUserTreeActivity) getActivity()).updateExitPerson(orgUsrNodeDto.getDataId(), false);
                    }
                    ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                    mOrgUserAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void initData() {
        // Tree type, path prefix and parent node come from the activity, where the parent level
        // set them before adding this fragment.
        treeType = ((OrgUserTreeActivity) mActivity).getTreeType();
        parentName = ((OrgUserTreeActivity) getActivity()).getmOrgNameDescription();
        preNodeDto = ((OrgUserTreeActivity) getActivity()).getOrgUsrNodeDto();

        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Until the reply arrives, the list shows the nodes already in the selection map.
        for (Map.Entry<String, OrgUsrNodeDto> entry : OrgUserWidget.mSelectedMap.entrySet()) {
            OrgUsrNodeDto value = entry.getValue();
            mData.add(value);
        }

        mOrgUserAdapter = new OrgUserAdapter(mActivity, mData);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecycleView.addItemDecoration(new DividerListItemDecoration(mActivity, 1));
        mRecycleView.setAdapter(mOrgUserAdapter);

        listOrgUsrNodeByParent();
    }

    /**
     * 根据节点id获取下一级元素
     */
    private void listOrgUsrNodeByParent() {
        // The root request sends only treeType; deeper levels also send the parent node.
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("treeType", treeType);
        if (preNodeDto != null) {
            params.put("parentNode", preNodeDto);
        }

        SendRequeUtil.getInstance().sendPostRequest("http://api.example/humans/orgusr/mobile/orgUserQuery/listOrgUsrNodeByParent.do", params, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<List<OrgUsrNodeDto>>>() {
                }.getType();
                ResponseData<List<OrgUsrNodeDto>> responseData = GsonUtils.getGson().fromJson((String) response, type);
                // A reply without nodes keeps the empty list.
                if (responseData.getData() == null) {
                    // A reply without nodes leaves the list as it is.
                    return;
                }
                orgUsrNodeDtos = responseData.getData();
                int[] colorArray = ImageUtils.getColorArray();
                String[] colorStr = ImageUtils.getColorStrArray();
                // Colours repeat by index: with an array of n colours, node n gets the same colour
                // as node 0.
                for (int i = 0; i < orgUsrNodeDtos.size(); i++) {
                    OrgUsrNodeDto orgUsrNodeDto = orgUsrNodeDtos.get(i);
                    orgUsrNodeDto.setColor(colorArray[i % colorArray.length]);
                    orgUsrNodeDto.setStrColor(colorStr[i % colorStr.length]);
                }
                // 如果mSelectMap中有值，则合并到数据中
                for (Map.Entry<String, OrgUsrNodeDto> entry : OrgUserWidget.mSelectedMap.entrySet()) {
                    OrgUsrNodeDto value = entry.getValue();
                    for (OrgUsrNodeDto orgUsrNodeDto : orgUsrNodeDtos) {
                        if (orgUsrNodeDto.getDataId().equals(value.getDataId())) {
                            orgUsrNodeDto.setSelected(true);
                        }
                    }
                }
                // 合并当前节点已经被外部选择的联系人
                List<OrgUsrNodeDto> isExitHandlePerson = ((OrgUserTreeActivity) getActivity()).getIsExitHandlePerson();
                // The activity merges the people already chosen outside this tree into the list
                // and returns the list to display.
                orgUsrNodeDtos = ((OrgUserTreeActivity) getActivity()).comparedNodeList(isExitHandlePerson, orgUsrNodeDtos);
                ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                mOrgUserAdapter.refresh(orgUsrNodeDtos);
                // The title joins the stored prefix and the parent's name, so prefix "Head/" and
                // node "Sales" give "Head/Sales".
                if (preNodeDto != null) {
                    try {
                        mOrgName.setText(parentName + preNodeDto.getDataName());
                    } catch (Exception e) {
                    }
                }
            }
        }, this, true);
    }

    @Override
    public void updateOrgData(String dataId, boolean isSelected) {
        // Every node with a matching dataId gets the new flag; dataId must not be null.
        for (OrgUsrNodeDto orgUsrNodeDto : orgUsrNodeDtos) {
            if (dataId.equals(orgUsrNodeDto.getDataId())) {
                orgUsrNodeDto.setSelected(isSelected);
            }
        }
        mOrgUserAdapter.refresh(orgUsrNodeDtos);
    }

    @Override
    public void onDestroy() {
        // Pending requests sent with this fragment are cancelled before it goes away, so a late
        // reply does not touch views that no longer exist.
        HttpUtil.cancel(this);
        super.onDestroy();
    }
}
