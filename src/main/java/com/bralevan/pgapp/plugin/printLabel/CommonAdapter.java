/*
 * A BaseAdapter over a list the caller owns: the count and items come from that list. getView lets
 * ViewHolder build or reuse the row, and the subclass's convert then fills it.
 */
package com.bralevan.pgapp.plugin.printLabel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每一行用 layoutId 布局（由 parent 的上下文填充），由 convert 把数据填入 ViewHolder
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> datas;
    protected int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent, layoutId, position);
        // Set on every call, whether the view was reused or not, before convert runs.
        holder.setPosition(position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t);
}
