/*
 * Binds a CardGridItem to its cell each time the grid refills.
 */
package cn.mr.venus.widget.calendarcard;

/**
 * 绑定数据
 */
public interface OnItemRender {
  public void onRender(CheckableLayout elementLayout, CardGridItem cardGridItem);
}
