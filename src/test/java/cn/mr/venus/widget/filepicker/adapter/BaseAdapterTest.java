/*
 * Checks that BaseAdapter's refresh writes new items into the very list passed to its constructor,
 * rather than switching to another list. An anonymous subclass with empty view-holder methods is
 * enough, because only the list is used.
 */
package cn.mr.venus.widget.filepicker.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** refresh() refills the list the screen handed in, which the screen reads back (getDataSet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseAdapterTest {

    @Test
    public void refreshRefillsTheSameList() {
        ArrayList<String> shown = new ArrayList<>(Arrays.asList("old"));
        // The adapter is never attached to a RecyclerView, so the null from onCreateViewHolder is
        // never used.
        BaseAdapter<String, RecyclerView.ViewHolder> adapter =
                new BaseAdapter<String, RecyclerView.ViewHolder>(RuntimeEnvironment.getApplication(), shown) {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return null;
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    }

                    @Override
                    public int getItemCount() {
                        // mList is the list BaseAdapter keeps from its constructor.
                        return mList.size();
                    }
                };

        adapter.refresh(Arrays.asList("a", "b"));

        // The old item is gone and the new items are in order in the caller's own list, which
        // getDataSet returns as the same object.
        assertEquals(Arrays.asList("a", "b"), shown);
        assertSame(shown, adapter.getDataSet());
    }
}
