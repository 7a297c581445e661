/*
 * Queries MediaStore for image file paths once in onCreate and keeps in mImages those whose files
 * still exist. It shows them in a grid whose tick marks mirror mSelected. Taps toggle membership
 * in mSelected under the maxNumber cap and redraw the grid. The done button sends mSelected back
 * in the order the pictures were ticked.
 */
package cn.mr.venus.widget.filepicker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.filepicker.filter.entity.ImageFile;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Album picker: the device's pictures, newest first, of which up to "MaxNumber" can be ticked.
 * Finishing returns RESULT_OK with the ticked pictures under "ResultPickImage" and the caller's
 * "com" handed back unchanged, so the caller knows which form field asked.
 */
public class ImagePickActivity extends BaseVenusActivity {

    /**
     * Key for the ArrayList<ImageFile> result, which callers read with
     * getParcelableArrayListExtra.
     */
    public static final String RESULT_PICK_IMAGE = "ResultPickImage";

    /**
     * All pictures found, in query order; grid positions index straight into this list.
     */
    private final ArrayList<ImageFile> mImages = new ArrayList<>();
    /**
     * Ticked pictures, in the order they were ticked. They are the same ImageFile objects held in
     * mImages, and ImageFile does not override equals, so contains and remove match by reference.
     */
    private final ArrayList<ImageFile> mSelected = new ArrayList<>();
    private int maxNumber;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pick);
        initTitleBar("选择图片", true);
        // Defaults to 9 when the caller gives no MaxNumber.
        maxNumber = getIntent().getIntExtra("MaxNumber", 9);
        loadImages();
        GridView gridView = (GridView) findViewById(R.id.gv_image_pick);
        mAdapter = new ImageAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageFile image = mImages.get(position);
                // Tapping a ticked picture always unticks it, even at the cap; a new tick is
                // refused with a toast once maxNumber pictures are chosen, such as the tenth with
                // the default 9.
                if (mSelected.contains(image)) {
                    mSelected.remove(image);
                } else if (mSelected.size() < maxNumber) {
                    mSelected.add(image);
                } else {
                    ToastUtils.showStr("最多选择" + maxNumber + "张图片");
                }
                // Redraws all cells so the tick shown in getView follows mSelected.
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_image_pick_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(RESULT_PICK_IMAGE, mSelected);
                // Copied back unchanged, null if the caller set none.
                intent.putExtra("com", getIntent().getStringExtra("com"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadImages() {
        // Only the DATA column, the file path, is read, with the newest DATE_ADDED first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves mImages empty and the grid blank.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows whose path is null or whose file no longer exists are skipped.
            if (path != null && new File(path).exists()) {
                ImageFile image = new ImageFile();
                image.setPath(path);
                image.setName(new File(path).getName());
                mImages.add(image);
            }
        }
        cursor.close();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_pick, parent, false);
            }
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image_pick_item);
            Glide.with(ImagePickActivity.this).load(mImages.get(position).getPath()).centerCrop().into(ivImage);
            // The check view's selected state drives its look; it is recomputed on every bind
            // because cells are recycled.
            convertView.findViewById(R.id.iv_image_pick_check).setSelected(mSelected.contains(mImages.get(position)));
            return convertView;
        }
    }
}
