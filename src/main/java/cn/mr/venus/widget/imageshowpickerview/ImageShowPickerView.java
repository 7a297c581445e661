/*
 * Shows a list of picker entries as a four-column RecyclerView grid inside this FrameLayout. The
 * inner adapter reads mDataList directly, so each change goes through that list and then a notify
 * call. Rows appear only once show() attaches the adapter. The loader and listener are read when a
 * cell is bound or clicked, so they can be set in any order before that. The remainNum passed to
 * the listener is 0 in every call made here.
 */
package cn.mr.venus.widget.imageshowpickerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked pictures (or videos), four to a row. A tap on a picture goes to the listener
 * with the whole list; with setShowDel(true) each picture carries a delete mark that removes it.
 * Call show() once after the setters; addData may come before or after.
 */
public class ImageShowPickerView extends FrameLayout {

    /**
     * Sets the grid's column count and also the cell size, which is the screen width divided by
     * COLUMNS + 1.
     */
    private static final int COLUMNS = 4;

    private final RecyclerView mRecyclerView;
    /**
     * Shared by the view and the adapter. setNewData swaps in the caller's own list, so a later
     * change the caller makes to that list is what the adapter reads. A null list fails with a
     * NullPointerException as soon as the adapter asks for its count.
     */
    private List<ImageShowPickerBean> mDataList = new ArrayList<>();
    private Loader mLoader;
    private ImageShowPickerListener mPickerListener;
    private boolean isShowAnim;
    private boolean isShowDel;
    private boolean isLocalPic;
    /**
     * An inner, non-static class, so it reads the outer view's list, flags, loader and listener at
     * bind time.
     */
    private final PickerAdapter mAdapter = new PickerAdapter();

    public ImageShowPickerView(Context context) {
        this(context, null);
    }

    public ImageShowPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        // WRAP_CONTENT height lets the grid grow by one row for every four entries.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageLoaderInterface(Loader loader) {
        this.mLoader = loader;
    }

    public void setNewData(List<ImageShowPickerBean> list) {
        mDataList = list;
        mAdapter.notifyDataSetChanged();
    }

    public void setShowAnim(boolean showAnim) {
        this.isShowAnim = showAnim;
    }

    public void setPickerListener(ImageShowPickerListener pickerListener) {
        this.mPickerListener = pickerListener;
    }

    /**
     * Attaching the adapter is what makes the grid render. Entries added before this call show
     * once it runs.
     */
    public void show() {
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The live list: changes to it show after the next addData.
     */
    public List<ImageShowPickerBean> getDataList() {
        return mDataList;
    }

    public boolean isLocalPic() {
        return isLocalPic;
    }

    public void setLocalPic(boolean localPic) {
        this.isLocalPic = localPic;
    }

    public void setShowDel(boolean showDel) {
        this.isShowDel = showDel;
        // Rebinds every cell so cells already on screen show or hide the delete mark at once.
        mAdapter.notifyDataSetChanged();
    }

    public void addData(List<? extends ImageShowPickerBean> list) {
        // Appends after the existing entries and then redraws the whole grid.
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    public void addData(ImageShowPickerBean bean) {
        mDataList.add(bean);
        mAdapter.notifyDataSetChanged();
    }

    private class PickerAdapter extends RecyclerView.Adapter<PickerHolder> {
        @Override
        public PickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(getContext());
            // Each cell is a square one fifth of the screen width, e.g. 1080 / 5 = 216 px. Four
            // columns therefore leave about one cell's width spare.
            int size = getResources().getDisplayMetrics().widthPixels / (COLUMNS + 1);
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            // These are raw pixels, not dp.
            cell.setPadding(4, 4, 4, 4);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView delete = new TextView(getContext());
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(Color.RED);
            delete.setGravity(Gravity.CENTER);
            // Added after the image so it is drawn on top. It is a square a quarter of the cell's
            // size, e.g. 54 px for a 216 px cell, in the top-end corner.
            cell.addView(delete, new LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.END));
            return new PickerHolder(cell, image, delete);
        }

        @Override
        public void onBindViewHolder(final PickerHolder holder, int position) {
            // With no loader set, the image is left as it is.
            if (mLoader != null) {
                mLoader.displayImage(getContext(), mDataList.get(position), holder.image);
            }
            // Fades in on every bind, including each rebind caused by notifyDataSetChanged.
            if (isShowAnim) {
                holder.itemView.setAlpha(0f);
                holder.itemView.animate().alpha(1f).setDuration(200).start();
            }
            // Set on every bind because a recycled holder keeps whatever visibility its last entry
            // had.
            holder.delete.setVisibility(isShowDel ? VISIBLE : GONE);
            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because deletions shift the entries. NO_POSITION means the holder is between
                    // layouts, so the click is ignored.
                    if (mPickerListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mPickerListener.picOnClickListener(mDataList, holder.getAdapterPosition(), 0);
                    }
                }
            });
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The list changes first and notifyItemRemoved follows, so the adapter's count
                    // matches the list when the removal animates. The listener gets the index the
                    // entry had before removal.
                    mDataList.remove(index);
                    notifyItemRemoved(index);
                    if (mPickerListener != null) {
                        mPickerListener.delOnClickListener(index, 0);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    /**
     * Keeps direct references to the two child views, so binding needs no view lookups.
     */
    private static class PickerHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView delete;

        PickerHolder(View itemView, ImageView image, TextView delete) {
            super(itemView);
            this.image = image;
            this.delete = delete;
        }
    }
}
