/*
 * Adds list-editing helpers to MyBaseAdapter's list. Each one changes getData() in place and then
 * calls notifyDataSetChanged so that the attached view redraws.
 */
package cn.mr.venus.adapter;

import android.content.Context;

import java.util.List;

/**
 * @Description:基类Adapter T是数据内容对应的对象<br>
 * 实现的时候 在adapter对象中直接传入 该T对象即可<br>
 * 用于Adapter做了基础封装。
 * <p>
 */

public abstract class PulmBaseAdapter<T> extends MyBaseAdapter<T> {

	public PulmBaseAdapter(Context ctx, List<T> data) {
		super(ctx, data);
	}

	// 增加数据到list后面, refresh为true时先清空原有数据
	public void addMoreItems(List<T> data, boolean refresh) {
		if (refresh) {
			getData().clear();
		}
		getData().addAll(data);
		notifyDataSetChanged();
	}

	// 插入数据，到list的指定位置
	public void addMoreItems(int position, List<T> data) {
		// The position must lie between 0 and the current size, or List.addAll throws
		// IndexOutOfBoundsException.
		getData().addAll(position, data);
		notifyDataSetChanged();
	}

	// 移除数据
	public void removeAllItems() {
		getData().clear();
		notifyDataSetChanged();
	}

}
