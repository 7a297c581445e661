/*
 * Holds one inflated list-item layout together with a cache of its child views, following the
 * Android adapter view-holder pattern. get either inflates a new layout or recovers the holder
 * stored in a recycled view's tag, and the setters look views up through getView and return the
 * holder so calls can be chained.
 */
package com.bralevan.pgapp.plugin.printLabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{

    /**
     * Keyed by view id; filled lazily by getView.
     */
    private final SparseArray<View> views;//布局中的所有view

    private View convertView;//item布局

    private int position;

    private Context context;

    public ViewHolder(Context context,ViewGroup parent,int layoutId, int position) {
        this.context = context;
        views = new SparseArray<View>();

        // attachToRoot is false so the parent's layout params apply but the row is left for the
        // adapter to add.
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        //绑定view
        convertView.setTag(this);
    }

    public static ViewHolder get(View convertView, ViewGroup parent, int layoutId, int position){
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(parent.getContext(), parent, layoutId, position);
        } else {
            // Assumes every recycled view was made by this class; otherwise the tag cast fails.
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }


    public <T extends View> T getView(int viewId){
        View view = views.get(viewId);
        if (view == null) {
            // First lookup for an id searches the layout; later ones hit the cache.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller's
        // assignment.
        return (T) view;
    }

    public View getConvertView(){
        return convertView;
    }

    public String getText(int viewId){
        // The view must be an EditText.
        EditText tv = getView(viewId);
        return tv.getText().toString();
    }

    public ViewHolder setText(int viewId, String value) {
        TextView view = getView(viewId);
        if(value == null){
            value = "";
        }
        view.setText(value);
        return this;
    }

    public ViewHolder setText(int viewId, Long value) {
        TextView view = getView(viewId);
        if(value == null){
            // A null Long clears the text; otherwise 42L is shown as "42".
            view.setText("");
        }else{
            view.setText(value+"");
        }
        return this;
    }

    public ViewHolder setViewVisiable(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }

    public ViewHolder setViewGone(int viewId) {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }

    public ViewHolder setOnfocusable(int viewId, boolean isable) {

        View view = getView(viewId);
        view.setFocusable(isable);
        return this;
    }

    public ViewHolder setOnFocusChange(int viewId, View.OnFocusChangeListener onFocusChangeListener) {

        getView(viewId).setOnFocusChangeListener(onFocusChangeListener);
        return this;
    }

    public ViewHolder setCheckboxStatus(int viewId, boolean checked) {
        CheckBox checkBox = (CheckBox) getView(viewId);
        checkBox.setChecked(checked);
        return this;
    }


    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap){
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setImageRes(int viewId, int resId){
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
