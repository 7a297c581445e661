/*
 * Previews the beans passed in "listSeleted" one at a time. Each file is decoded at reduced size,
 * rotated by its orientation and added as a ViewFlipper child, and horizontal flings move between
 * the children. photoList and the flipper's children are kept at matching indexes, so the
 * displayed child number picks the current bean for the tick, delete and fling code. The tick
 * flips that bean's select flag, and delete removes its file and its entry. The back button and
 * the back key return the whole list with DELETE_PHOTO, while the finish button returns only the
 * still-selected beans with ORIGINAL_PHOTO.
 */
package org.apache.cordova.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.mr.aiwaiqin.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ShowToast")
public class ShowOriginalPhotoActy extends Activity implements
        GestureDetector.OnGestureListener {

    private static final int IMAGE_MIDDLE_WIDTH = 768;
    private static final int IMAGE_MIDDLE_HEIGHT = 1024;
    private static final int IMAGE_LOW_WIDTH = 600;
    private static final int IMAGE_LOW_HEIGHT = 800;

    private static final int IMAGE_HIGH_WIDTH = 768;
    private static final int IMAGE_HIGH_HEIGHT = 1366;
    /**
     * Result codes read by ShowAllPhotoActivity: ORIGINAL_PHOTO makes it pass the list up and
     * close, and DELETE_PHOTO makes it reload its grid.
     */
    public static final int REFRESH_PHOTO = 1011;
    public static final int ORIGINAL_PHOTO = 1010;
    public static final int DELETE_PHOTO = 1012;
    private Button backButton;
    private Button deleteButton;
    private Button finishButton;

    private ViewFlipper flipper;
    private GestureDetector detector;
    private ImageView selectImageView;
    /**
     * Flag of the bean on screen, reloaded from that bean before each toggle.
     */
    private Boolean isChecked = true;
    private ArrayList<PhotoBean> photoList;
    private ArrayList<String> deletedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_detail);
        photoList = new ArrayList<PhotoBean>();
        // Replaces the empty list made above. Flag changes made here reach ShowAllPhotoActivity
        // only through the list returned in the result.
        photoList = getIntent().getParcelableArrayListExtra("listSeleted");

        // The detector receives every touch through onTouchEvent and reports flings to onFling.
        detector = new GestureDetector(this);
        flipper = (ViewFlipper) findViewById(R.id.apd_photo_detail);

        backButton = (Button) findViewById(R.id.apd_btn_back);
        deleteButton = (Button) findViewById(R.id.apd_btn_deletephoto);
        finishButton = (Button) findViewById(R.id.apd_btn_finish);
        selectImageView = (ImageView) findViewById(R.id.apd_iv_photoselect);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns every remaining bean with its current flag, so ShowAllPhotoActivity
                // reloads its grid and restores the selection.
                Intent backIntent = new Intent();
                backIntent.putParcelableArrayListExtra("OriginalPhoto",
                        photoList);
                setResult(DELETE_PHOTO, backIntent);
                finish();
            }

        });

        selectImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loop finds the bean at the displayed child index, and the later loops update
                // that same bean.
                for (int i = 0; i < photoList.size(); i++) {
                    if (i == flipper.getDisplayedChild()) {
                        isChecked = photoList.get(i).isSelect();
                    }
                }
                // A gray tick means the bean is now unselected, and a green tick means it is
                // selected.
                if (isChecked) {
                    selectImageView.setImageResource(cn.mr.venus.R.drawable.gray_tick);
                    isChecked = false;
                    for (int i = 0; i < photoList.size(); i++) {
                        if (i == flipper.getDisplayedChild()) {
                            photoList.get(i).setSelect(false);
                        }
                    }
                } else {
                    selectImageView.setImageResource(cn.mr.venus.R.drawable.green_tick);
                    isChecked = true;
                    for (int i = 0; i < photoList.size(); i++) {
                        if (i == flipper.getDisplayedChild()) {
                            photoList.get(i).setSelect(true);
                        }
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing from both the list and the flipper at the same index keeps later
                // indexes aligned. The file is deleted from disk and from the media store at once,
                // not on finish.
                for (int i = 0; i < photoList.size(); i++) {
                    if (i == flipper.getDisplayedChild()) {
                        delLocalFile(photoList.get(i).getFilepath());
                        photoList.remove(i);
                        flipper.removeViewAt(i);
                    }
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Example: flags [yes, no, no, yes] leave [yes, yes], because the i-- step
                // re-checks each index a removed item vacated.
                for (int i = 0; i < photoList.size(); i++) {
                    if (!photoList.get(i).isSelect()) {
                        photoList.remove(i);
                        // stay on this index, the next item has moved into it
                        i--;
                    }
                }
                intent.putParcelableArrayListExtra("OriginalPhoto", photoList);
                setResult(ORIGINAL_PHOTO, intent);
                finish();
            }
        });

        // Decodes each file in two passes: bounds only, then pixels at the sample size
        // initSampleSize derives. Example: a 4000x3000 photo gets sample size 6.
        for (PhotoBean info : photoList) {
            if (info != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(info.getFilepath(), options);

                options.inSampleSize = initSampleSize(options.outWidth,
                        options.outHeight);
                options.inJustDecodeBounds = false;

                Bitmap bitmap = BitmapFactory.decodeFile(info.getFilepath(),
                        options);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    // Turns the image about its centre by the media store orientation, so sideways
                    // shots display upright.
                    matrix.postRotate(info.getOrientation(),
                            bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    flipper.addView(addImageView(bitmap));
                } else {
                    // An empty view keeps list index and flipper child index aligned.
                    flipper.addView(new ImageView(this));
                    Toast.makeText(this.getApplicationContext(), "此处没有可以预览的照片！",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this.getApplicationContext(), "此处没有可以预览的照片！",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private View addImageView(Bitmap bitmap) {

        ImageView view = new ImageView(this);
        view.setImageBitmap(bitmap);
        return view;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes to the detector, and onFling is the only callback that
        // acts on it.
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A horizontal travel of more than 120 pixels counts as a swipe, and vertical travel is
        // ignored. A leftward swipe shows the next photo and a rightward one the previous;
        // ViewFlipper wraps from the last child to the first and back.
        if (e1.getX() - e2.getX() > 120) {
            flipper.setInAnimation(AnimationUtils
                    .loadAnimation(this, R.anim.push_left_in));
            flipper.setOutAnimation(AnimationUtils
                    .loadAnimation(this, R.anim.push_left_out));
            flipper.showNext();
            // After the flip, the tick is redrawn from the flag of the newly displayed bean.
            for (int i = 0; i < photoList.size(); i++) {
                if (i == flipper.getDisplayedChild()) {
                    if (photoList.get(i).isSelect()) {
                        selectImageView.setImageResource(cn.mr.venus.R.drawable.green_tick);
                    } else {
                        selectImageView.setImageResource(cn.mr.venus.R.drawable.gray_tick);
                    }
                }
            }
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            flipper.showPrevious();
            for (int i = 0; i < photoList.size(); i++) {
                if (i == flipper.getDisplayedChild()) {
                    if (photoList.get(i).isSelect()) {
                        selectImageView.setImageResource(cn.mr.venus.R.drawable.green_tick);
                    } else {
                        selectImageView.setImageResource(cn.mr.venus.R.drawable.gray_tick);
                    }
                }
            }
            return true;
        }
        // Shorter flings are not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 删除本地相册中的图片
     * 
     * @param filepath
     */
    public void delLocalFile(String filepath) {
        ContentResolver cr = this.getContentResolver();

        // The media store row is removed only after the file deletion succeeds; a missing path
        // does nothing.
        if (checkFileIsExist(filepath)) {
            if (new File(filepath).delete()) {
                cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[] {
                            filepath
                        });
            }
        }
    }
    /**
     * True only for a non-null path naming an existing regular file.
     */
    public static boolean checkFileIsExist(String strFile)
    {

        if (strFile == null)
        {
            return false;
        }

        boolean test = false;
        File file = new File(strFile);
        if (file != null && file.isFile())
        {
            test = true;
        }
        return test;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the list just as the back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent();
            backIntent.putParcelableArrayListExtra("OriginalPhoto", photoList);
            setResult(DELETE_PHOTO, backIntent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same rule as ShowAllPhotosAdapter.initSampleSize: the longer side is divided by 600 or 800,
     * truncated, and kept at 1 or more. Example: 1200x700 gives 1200 / 600 = 2.
     */
    public static int initSampleSize(float width, float height) {
        int sampleSize = 1;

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
