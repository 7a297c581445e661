/*
 * Stand-in for EasyRecylerView (com.hellosliu.easyrecyclerview, not served): a RecyclerView with
 * pull-to-refresh; the app only sets its layout manager and adapter, so a RecyclerView does it.
 */
package com.hellosliu.easyrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class EasyRecylerView extends RecyclerView {

    public EasyRecylerView(Context context) {
        super(context);
    }

    public EasyRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
