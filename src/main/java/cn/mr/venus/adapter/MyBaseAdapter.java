package cn.mr.venus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基类Adapter: holds the context and the list of T that the rows show. getData() is the live
 * list, so callers change it in place and call notifyDataSetChanged().
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mData;
    private LayoutInflater mInflater;

    public MyBaseAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Replaces the list; the caller notifies the change.
     */
    public void setData(List<T> data) {
        mData = data;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
