/*
 * Turns item indexes into one-line, centred, dark-grey TextViews for the wheels. Subclasses supply
 * only getItemText and getItemsCount. Every item and every blank padding row goes through
 * configureTextView, so both look alike.
 */
package cn.mr.venus.widget.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are TextViews showing getItemText(index) followed by the text type
 * (a unit such as "时").
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    /**
     * Applied with COMPLEX_UNIT_PX in configureTextView, so 24 means 24 pixels, not scaled sp.
     */
    private int textSize = 24;
    private String textType = "";

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Size in pixels.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextType(String textType) {
        // Null becomes an empty suffix; otherwise the string concatenation in getItem would append
        // the text "null".
        this.textType = textType == null ? "" : textType;
    }

    protected abstract CharSequence getItemText(int index);

    protected void configureTextView(TextView view) {
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setLines(1);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Out-of-range indexes yield no view; a caller such as WheelView asks getEmptyItem for
        // those slots instead.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A cached TextView is reconfigured and reused; anything else, including null, gets a
        // fresh one.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        configureTextView(view);
        view.setText(getItemText(index) + textType);
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        configureTextView(view);
        view.setText("");
        return view;
    }

    // The items of these adapters never change after construction, so no observer is ever told.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
