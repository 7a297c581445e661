/*
 * Base fragment for patrol screens: on attach it copies the patrol and work-object terms from the
 * application's SystemTerm into static SystemConstant fields, and it holds the interaction string
 * and listener that a host activity injects through setters.
 */
package cn.mr.venus.patrol;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.mr.venus.InitApplication;
import cn.mr.venus.SystemConstant;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.patrol.fragment.FragmentInteractionListener;
import cn.mr.venus.storage.value.SystemTerm;

public class PatrolBaseFragment extends Fragment {

	protected PatrolHttpService patrolHttpService;
	protected InitApplication gInitApplication;
	protected PatrolTaskDto patrolTask;
	protected String interactData;
	protected final static String INTERACT_DATA = "interact_data";

	protected FragmentInteractionListener interactionListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Casts the activity's application to InitApplication, so attaching under any other
		// application class throws ClassCastException.
		gInitApplication = (InitApplication) getActivity().getApplication();
		SystemTerm systemTerm = gInitApplication.getSystemTerm();
		// These static fields are shared app-wide, so every attach overwrites them for all
		// readers.
		SystemConstant.TERM_PATROL = systemTerm.getPATROL();
		SystemConstant.TERM_WORKOBJ = systemTerm.getWORKJECT();
	}

	public void setInteractData(String interactData) {
		this.interactData = interactData;
	}

	public void setInteractionListener(FragmentInteractionListener interactionListener) {
		this.interactionListener = interactionListener;
	}
}
