/*
 * Shows a list of strings in a focusable popup. refreshData hands the strings and a selected index
 * to the one adapter made in the constructor. A tap on a row closes the window and then reports
 * the row's position to the listener from setItemListener. With no listener set, a tap only closes
 * the window.
 */
package cn.mr.venus.widget.spn;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down list under a spinner-like field; a tapped row goes to the item listener by position
 * and closes the window.
 */
public class SpinerPopWindow extends PopupWindow {

    private final AbstractSpinerAdapter<String> mAdapter;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        // Created as an anonymous subclass with no overrides; this window owns the adapter and
        // keeps it for its whole life.
        mAdapter = new AbstractSpinerAdapter<String>(context) {
        };
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is closed before the listener runs, so the listener sees it already
                // dismissed.
                dismiss();
                if (mItemSelectListener != null) {
                    mItemSelectListener.onItemClick(position);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable lets a touch outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void refreshData(List<String> list, int selIndex) {
        mAdapter.refreshData(list, selIndex);
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }
}
