/*
 * Feeds the photo grid. Each cell shows the media store's micro thumbnail for a bean's id, turned
 * by the bean's orientation, with a tick drawn from its select flag. The list is the caller's own
 * object, so changes made there appear after notifyDataSetChanged. Two static helpers decode an
 * image file at reduced size and rotate it.
 */
package org.apache.cordova.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class ShowAllPhotosAdapter extends BaseAdapter {
    private static final int IMAGE_MIDDLE_WIDTH = 768;
    private static final int IMAGE_MIDDLE_HEIGHT = 1024;
    private static final int IMAGE_LOW_WIDTH = 600;
    private static final int IMAGE_LOW_HEIGHT = 800;

    private static final int IMAGE_HIGH_WIDTH = 768;
    private static final int IMAGE_HIGH_HEIGHT = 1366;
    private Context context;

    private List<PhotoBean> list;

    public ShowAllPhotosAdapter(Context context, List<PhotoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        list.get(position).getFilepath();
        int orientation = list.get(position).getOrientation();

        PhotoGridItem gridItem = null;
        // A recycled cell is reused as it is, so the bitmap and tick set below overwrite what it
        // showed before; the null branch clears the old image.
        if (convertView == null) {
            gridItem = new PhotoGridItem(context);
            gridItem.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        } else {
            gridItem = (PhotoGridItem) convertView;
        }
        // The id must parse as an int; getPhotos fills it from the media store's _ID column.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                Integer.parseInt(list.get(position).getId()),
                MediaStore.Images.Thumbnails.MICRO_KIND, null);

        if(bitmap != null){
            try {
                Matrix matrix = new Matrix();
                // Rotates about the centre, and createBitmap fits the result to the rotated
                // bounds, so a 90 degree turn swaps width and height.
                matrix.postRotate(orientation, bitmap.getWidth() / 2,
                        bitmap.getHeight() / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                gridItem.SetBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            gridItem.SetBitmap(null);
        }
        gridItem.setChecked(list.get(position).isSelect());

        return gridItem;
    }

    public static Bitmap rotatingBitmapNew(String srcPath, int degree) {

        // The first pass fills only outWidth and outHeight, which feed initSampleSize; the second
        // pass decodes the pixels at that reduced scale.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        options.inSampleSize = initSampleSize(options.outWidth,
                options.outHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

        Matrix matrix = new Matrix();
        // Unlike getView, this rotation has no pivot; createBitmap still fits the output to the
        // turned image.
        matrix.postRotate(degree);
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bm;
    }

    /**
     * The longer side is divided by 600 (width) or 800 (height) and truncated. Example: 4000x3000
     * gives 6, and 3000x4000 gives 5. The result is never below 1.
     */
    public static int initSampleSize(float width, float height) {
        int sampleSize = 1;
        // A square image takes the height branch: 1000x1000 gives 1000 / 800 = 1.
        if (width > height && width > IMAGE_LOW_WIDTH) {
            sampleSize = (int) (width / IMAGE_LOW_WIDTH);
        } else if (width <= height && height > IMAGE_LOW_HEIGHT) {
            sampleSize = (int) (height / IMAGE_LOW_HEIGHT);
        }
        if (sampleSize <= 0)
            sampleSize = 1;
        return sampleSize;
    }

}
