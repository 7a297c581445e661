/*
 * Backs a wheel with a fixed array, so the wheel's length is always items.length.
 */
package cn.mr.venus.widget.datepicker;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its element's toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null instead of an ArrayIndexOutOfBoundsException.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
