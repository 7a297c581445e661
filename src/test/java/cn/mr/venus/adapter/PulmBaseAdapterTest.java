/*
 * Builds an adapter over a caller-owned list and checks that both addMoreItems forms change that
 * same list. The list-and-flag form appends when the flag is false and replaces the rows when it
 * is true. The index form inserts at the given position.
 */
package cn.mr.venus.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paged lists (task messages) grow and reset through the adapter's live data list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PulmBaseAdapterTest {

    @Test
    public void nextPageAppendsAndRefreshReplaces() {
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b"));
        // getView just hands back convertView because nothing is drawn; only the data is checked.
        PulmBaseAdapter<String> adapter = new PulmBaseAdapter<String>(RuntimeEnvironment.getApplication(), rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView;
            }
        };

        // With false the row is appended: the count goes from 2 to 3 and "c" sits at index 2.
        adapter.addMoreItems(Arrays.asList("c"), false);
        assertEquals(3, adapter.getCount());
        assertEquals("c", adapter.getItem(2));

        adapter.addMoreItems(0, Arrays.asList("z"));
        // The check is on rows itself, not on the adapter, which shows the adapter writes into the
        // caller's list.
        assertEquals(Arrays.asList("z", "a", "b", "c"), rows);

        // With true the four rows z, a, b, c are replaced by the single row x.
        adapter.addMoreItems(Arrays.asList("x"), true);
        assertEquals(1, adapter.getCount());
        assertEquals(Arrays.asList("x"), rows);
    }
}
