/*
 * Holds a requested width and height pair for a TextureView and asks for a new layout each time it
 * is set. The one- and two-argument constructors chain into the styled one with null attributes
 * and style 0.
 */
package org.apache.cordova.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class CameraPreviewTextureView extends TextureView {
    private int mRationWidth = 0;
    private int mRationHeight = 0;

    public CameraPreviewTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CameraPreviewTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewTextureView(Context context) {
        this(context, null);
    }

    /**
     * Zero is accepted; only negative sizes throw.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("size cannot be negative");
        }
        mRationHeight = height;
        mRationWidth = width;

        requestLayout();
    }
}
