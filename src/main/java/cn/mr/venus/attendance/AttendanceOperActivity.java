/*
 * Hosts one attendance screen, chosen by the FRAGMENT_FLAG string extra of the starting intent.
 * onCreate begins a fragment transaction, and setCurrentFragment matches the flag, sets the title
 * bar and creates the matching fragment. The leave screen also adds a toolbar menu that opens
 * AskForLeaveActivity. The chosen fragment then replaces the contents of frame_layout and the
 * transaction is committed once.
 */
package cn.mr.venus.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.mr.venus.R;

/**
 * 考勤首页
 */
public class AttendanceOperActivity extends AttendanceBaseActivity {
	
	/** fragment标记常量*/
	public static final String FRAGMENT_FLAG = "fragment_flag";
	/**
	 * Values expected under FRAGMENT_FLAG; each one selects one fragment in setCurrentFragment.
	 */
	public static final String FLAG_MY = "my";

	public static final String FLAG_EXCEP = "excep";
	public static final String FLAG_LEAVE = "leave";
	public static final String FLAG_APPROVAL = "approval";
	
	public static final String FLAG_CHECKIN = "check_in";
	public static final String FLAG_CHECKOUT = "check_out";
	public static final String TODAY_ATTEND = "today_attend";
	
	public static final String BUNDLE_ADDRESS = "address";
	
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	
	private AttendanceBaseFragment mFragment;
	
	private AttendanceMyFragment mMyFragment;
	private AttendanceExcepFragment mExcepFragment;
	private AttendanceLeaveFragment mLeaveFragment;
	private AttendanceApprovalFragment mApprovalFragment;
	
	private AttendanceCheckInFragment mCheckInFragment;
	private AttendanceCheckOutFragment mCheckOutFragment;
	private AttendanceTodayFragment mTodayAttendFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_attendance_frame);
		mFragmentManager = getSupportFragmentManager();
		// Begun here and committed once at the end of setCurrentFragment, after the fragment is
		// chosen.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		setCurrentFragment();
	}
	
	/**
	 * 设置fragment
	 */
	private void setCurrentFragment() {
		// The flag is compared with equals on the constants, so a missing extra matches no branch.
		String fragmentFlag = getIntent().getStringExtra(FRAGMENT_FLAG);		
		if (FLAG_MY.equals(fragmentFlag)) {
			initTitleBar(getString(R.string.label_attendance_my), true);
			mFragment = new AttendanceMyFragment();
		} else if (FLAG_EXCEP.equals(fragmentFlag)) {
			setTitle(getString(R.string.label_attendance_exception));
			initTitleBar(getString(R.string.label_attendance_exception), true);
			mFragment = new AttendanceExcepFragment();
		} else if (FLAG_LEAVE.equals(fragmentFlag)) {
			initTitleBar(getString(R.string.label_attendance_leave), true);
			mFragment = new AttendanceLeaveFragment();
			setMenu(R.menu.menu_attendance_leave, new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_attendance_leave) {
                        Intent intent = new Intent(AttendanceOperActivity.this, AskForLeaveActivity.class);
                        // If AskForLeaveActivity is already in the task, the activities above it
                        // are cleared and it is brought forward instead of stacked again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Returning false reports the click as not consumed, for every item.
                    return false;
                }
            });
		} else if (FLAG_APPROVAL.equals(fragmentFlag)) {
			initTitleBar(getString(R.string.label_attendance_approval), true);
			mFragment = new AttendanceApprovalFragment();
		} else if (FLAG_CHECKIN.equals(fragmentFlag)) {
			initTitleBar(getString(R.string.label_attendance_checkin), true);
			mFragment = new AttendanceCheckInFragment();
		} else if (FLAG_CHECKOUT.equals(fragmentFlag)) {
			initTitleBar(getString(R.string.label_attendance_checkout), true);
			mFragment = new AttendanceCheckOutFragment();
		} else if (TODAY_ATTEND.equals(fragmentFlag)) {
			initTitleBar(getString(R.string.label_attendance_manage), true);
			mFragment = new AttendanceTodayFragment();
		}
		// replace removes any fragment currently in frame_layout before adding the chosen one.
		mFragmentTransaction.replace(R.id.frame_layout, mFragment);
		mFragmentTransaction.commit();
	}
}
