/*
 * Hosts the contacts screen as a two-page pager that only a checkbox can switch: page 0 is
 * ContactsFragment and page 1 is OrgContactFragment. The add icon opens AddContactActivity, and a
 * sign button opens SignActivity. A broadcast receiver for "action_contact_change" is registered
 * in initData and removed in onDestroy. When that action arrives, both pages reload their contacts
 * from the server.
 */
package cn.mr.venus.main.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.mr.venus.R;
import cn.mr.venus.SignActivity;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.VenusViewPager;

import java.util.ArrayList;
import java.util.List;

public class ContactsAndOrgFragment extends BaseFragment {
    private CheckBox cbSwitch;
    private VenusViewPager mViewPage;
    private MViewPageAdapter mViewPageAdapter;
    private List<BaseFragment> fragments;
    private ImageView ivAddContact;
    private BroadcastReceiver receiver;

    @Override
    public int bindLayout() {
        return R.layout.fragment_contacts_and_org;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        initTitleBar("联系人",false);
        cbSwitch= (CheckBox) rootView.findViewById(R.id.cb_switch);
        mViewPage= (VenusViewPager) rootView.findViewById(R.id.viewpager);
        ivAddContact= (ImageView) rootView.findViewById(R.id.iv_add_contact);
        // Swiping is turned off, so the checkbox listener is the only way to change page.
        mViewPage.setPagingEnabled(false);
        sign(rootView);
    }

    @Override
    protected void initListener() {
        cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the organisation page (index 1); unchecked shows the contacts page
                // (index 0).
                if(isChecked){
                    mViewPage.setCurrentItem(1);
                }else{
                    mViewPage.setCurrentItem(0);
                }
            }
        });
        ivAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity,AddContactActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("action_contact_change");
        receiver=new ContactChangeBroadcastReveiver();
        // Must stay paired with the unregisterReceiver call in onDestroy.
        mActivity.registerReceiver(receiver,intentFilter);
        fragments = new ArrayList<>();
        // The order matters: the receiver casts index 0 to ContactsFragment and index 1 to
        // OrgContactFragment.
        fragments.add(new ContactsFragment());
        fragments.add(new OrgContactFragment());
        mViewPageAdapter = new MViewPageAdapter(getChildFragmentManager());
        mViewPage.setAdapter(mViewPageAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(receiver);
    }

    class MViewPageAdapter extends FragmentPagerAdapter {


        public MViewPageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances kept in the list, so the receiver reloads the
            // fragments that are on screen.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private void sign(View rootView){
        rootView.findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SignActivity.class);
                startActivity(intent);
            }
        });
    }

    private class ContactChangeBroadcastReveiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent1) {
            // Sent by AddContactActivity after a contact is created, so both lists reload and show
            // it.
            if("action_contact_change".equals(intent1.getAction())){
                ContactsFragment contactsFragment= (ContactsFragment) fragments.get(0);
                contactsFragment.findAllContactsFromServe();
                OrgContactFragment orgContactFragment= (OrgContactFragment) fragments.get(1);
                orgContactFragment.findAllContactsFromServe();
            }
        }
    }

}
