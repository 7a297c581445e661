/*
 * Pager adapter that serves fragments and tab titles from a list of PatrolFragmentData, reporting
 * zero pages and null items or titles when no list was given.
 */
package cn.mr.venus.patrol;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.mr.venus.patrol.dto.PatrolFragmentData;
import cn.mr.venus.patrol.fragment.PatrolHandleFragment;
import cn.mr.venus.patrol.fragment.PatrolMainFragment;

import java.util.LinkedList;

public class PatrolFragmentAdapter extends FragmentPagerAdapter {
	private String[] tabTitles = { "巡检单信息", "处理信息" };
	private Context mContext;
	private LinkedList<PatrolFragmentData> listFragment;
	private String interactData;

	/**
	 * The one- and two-argument constructors leave listFragment null, giving an empty pager.
	 */
	public PatrolFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public PatrolFragmentAdapter(FragmentManager fm, Context mContext) {
		super(fm);
		this.mContext = mContext;
	}

	public PatrolFragmentAdapter(FragmentManager fm, Context mContext,
			LinkedList<PatrolFragmentData> listFragment) {
		super(fm);
		this.mContext = mContext;
		this.listFragment = listFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet, and
		// the list returns the same instance each time.
		if (listFragment != null)
			return listFragment.get(position).getFragment();
		else
			return null;
	}

	@Override
	public int getCount() {
		if (listFragment != null)
			return listFragment.size();
		else
			return 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (listFragment != null) {
			return listFragment.get(position).getTitle();
		} else {
			return null;
		}
	}

	/**
	 * Builds a fresh fragment per position: 0 gives a PatrolMainFragment, 1 a PatrolHandleFragment
	 * carrying interactData, and any other position null.
	 */
	private Fragment switchFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = PatrolMainFragment.newInstance(interactData);
			break;
		case 1:
			PatrolHandleFragment handleFragment = (PatrolHandleFragment) PatrolHandleFragment
					.instantiate(mContext, PatrolHandleFragment.class.getName());
			handleFragment.setInteractData(interactData);
			fragment = handleFragment;
			break;

		default:
			break;
		}
		return fragment;
	}

}
