/*
 * Fragment for the 我的 tab. bindLayout supplies fragment_mine, and initView sets the title and
 * finds the two text views. initData then fills them from the logged-in user, so it needs initView
 * to have run first.
 */
package cn.mr.venus.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.BaseFragment;

/**
 * 我的: the logged-in user's name and mobile number.
 */
public class MineFragment extends BaseFragment {

    private TextView tvName;
    private TextView tvMobile;

    @Override
    public int bindLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initTitleBar("我的", false);
        tvName = (TextView) view.findViewById(R.id.tv_mine_name);
        tvMobile = (TextView) view.findViewById(R.id.tv_mine_mobile);
    }

    @Override
    public void initData() {
        MobileLoginUserDto userInfo = UIUtils.getContext().getUserInfo();
        // With no stored user the two views keep whatever text the layout gives them.
        if (userInfo != null) {
            tvName.setText(userInfo.getName());
            tvMobile.setText(userInfo.getMobile());
        }
    }
}
