/*
 * Checks that BaseFragment, once attached, calls a subclass's hooks in a set order. StepsFragment
 * records each hook call in a list and keeps the view it was handed; the test attaches it to a
 * bare activity in one step and then checks the recorded order, that view and the activity field.
 */
package cn.mr.venus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The fragments build their screen in a fixed order: view, then data, then listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTest {

    /**
     * A subclass whose hooks only record their names, so the order in which BaseFragment calls
     * them is visible.
     */
    public static class StepsFragment extends BaseFragment {
        final List<String> steps = new ArrayList<>();
        View view;

        @Override
        public int bindLayout() {
            // A framework layout, so inflating the fragment's view needs no app resource.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initView(View view, Bundle savedInstanceState) {
            this.view = view;
            steps.add("view");
        }

        @Override
        public void initData() {
            steps.add("data");
        }

        @Override
        protected void initListener() {
            // e.g. OrgUserParentNodeFragment binds its row listener to the adapter initData made.
            steps.add("listener");
        }
    }

    @Test
    public void initViewThenInitDataThenInitListenerOnTheLayout() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        StepsFragment fragment = new StepsFragment();

        // commitNow runs the transaction at once, so every hook has run before the asserts below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(java.util.Arrays.asList("view", "data", "listener"), fragment.steps);
        // initView must receive the same view the fragment ends up showing.
        assertSame(fragment.view, fragment.getView());
        assertSame(activity, fragment.mActivity);
    }
}
