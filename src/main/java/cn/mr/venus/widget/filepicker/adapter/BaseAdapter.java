package cn.mr.venus.widget.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the RecyclerView adapters: keeps the context and the list mList that the rows show.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected ArrayList<T> mList;

    public BaseAdapter(Context context, ArrayList<T> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Clears mList and fills it with the given items, so whoever holds mList sees the new rows.
     */
    public void refresh(List<T> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<T> getDataSet() {
        return mList;
    }
}
