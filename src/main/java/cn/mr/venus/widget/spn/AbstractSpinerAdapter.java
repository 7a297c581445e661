/*
 * BaseAdapter over a list that refreshData replaces whole. Each row is a padded TextView showing
 * String.valueOf of its item. The row whose position equals the selected index gets the accent
 * colour, and every other row is grey.
 */
package cn.mr.venus.widget.spn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a SpinerPopWindow: one text per item, the selected one in the accent colour.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private List<T> mObjects = new ArrayList<>();
    private int mSelectItem;

    public AbstractSpinerAdapter(Context context) {
        this.mContext = context;
    }

    public void refreshData(List<T> objects, int selIndex) {
        // Keeps the caller's list itself. A null list fails in getCount.
        mObjects = objects;
        // An index outside the list, e.g. -1, highlights no row.
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is a TextView. The padding and colour are set again
        // below because they may belong to another row.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 12 dp, e.g. 24 px at density 2.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // String.valueOf shows a null item as "null" and otherwise uses the item's toString.
        textView.setText(String.valueOf(mObjects.get(pos)));
        textView.setTextColor(pos == mSelectItem ? 0xFF1E88E5 : 0xFF333333);
        return textView;
    }

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }
}
