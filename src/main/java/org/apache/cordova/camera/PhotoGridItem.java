/*
 * Stacks a centre-cropped thumbnail under a small tick image and keeps a checked flag; setChecked,
 * toggle and the constructor all mirror that flag in the tick.
 */
package org.apache.cordova.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Square cell of the photo grid: the thumbnail with a tick in its corner, green when the photo
 * is chosen and grey otherwise.
 */
public class PhotoGridItem extends FrameLayout implements Checkable {

    private final ImageView mImageView;
    private final ImageView mTick;
    private boolean mChecked;

    public PhotoGridItem(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTick = new ImageView(context);
        // Converts 24 density-independent pixels to physical pixels, e.g. 72 px at density 3.0;
        // the cast drops fractions.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(mTick, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // Sets the grey tick at once, so a new cell never shows an empty corner.
        setChecked(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height too makes the cell as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void SetBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mTick.setImageResource(checked ? cn.mr.venus.R.drawable.green_tick : cn.mr.venus.R.drawable.gray_tick);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
