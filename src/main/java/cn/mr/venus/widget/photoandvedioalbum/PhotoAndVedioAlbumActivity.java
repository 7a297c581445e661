/*
 * Lets the user pick images or videos from the device's media store in a four-column grid and
 * returns the chosen file paths to the caller. initData queries videos and then images, merges
 * them into one list of DTOs, orders it, and hands it to the adapter, which tracks the check
 * state. Both buttons gather checked paths by index from that list. Preview opens a photo or video
 * preview screen, and onActivityResult relays that screen's result. Finish returns the paths at
 * once. Results carry the path list, an attachment type, and for videos a duration.
 */
package cn.mr.venus.widget.photoandvedioalbum;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.widget.photoandvedioalbum.dto.PhotoAndVedioBaseDto;

import com.hellosliu.easyrecyclerview.EasyRecylerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoAndVedioAlbumActivity extends BaseVenusActivity {

    PhotoAndVedioAlbumAdapter mPhotoAndVedioAlbumAdapter;
    /**
     * Result extra key for the selected path list, in both the finish path and the relayed preview
     * result.
     */
    public static final String PHOTO_AND_VEDIO_ALBUM_VALUE = "photo_and_vedio_album_value";
    private List<PhotoAndVedioBaseDto> mPhotoAndVedioList;
    private List<String> mPhotoAndVedioPathList;
    /**
     * Request code for callers that start this activity for a result.
     */
    public static final int PHOTO_AND_VEDIO_ALBUM = 22610;
    private EasyRecylerView mErvShowPhotoAndVedio;
    private Button mBtnPreview;
    private Button mBtnFinish;
    /**
     * Selection limit, read from CommonUtil and passed to the adapter.
     */
    private int maxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_and_vedio_album);
        initView();
        initData();
        initListener();

    }

    private void initListener() {
        mBtnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reused across clicks, so it is cleared before refilling.
                mPhotoAndVedioPathList.clear();
                String attach_time = "";
                // Index i in the adapter's checked list is assumed to match index i in
                // mPhotoAndVedioList. attach_time ends up holding the duration of the last checked
                // item.
                for (int i = 0; i < mPhotoAndVedioAlbumAdapter.getmCkeckedList().size(); i++) {
                    if (mPhotoAndVedioAlbumAdapter.getmCkeckedList().get(i).isChecked()) {
                        mPhotoAndVedioPathList.add(mPhotoAndVedioList.get(i).getPath());
                        attach_time=StringUtils.toString(mPhotoAndVedioList.get(i).getVodeoTimes());
                     }
                }
                int selectPhotoNum = mPhotoAndVedioAlbumAdapter.getSelectPhotoCount();
                int selectVedioNum = mPhotoAndVedioAlbumAdapter.getSelectVedioCount();
                if (selectPhotoNum<=0&&selectVedioNum<=0){
                    Toast.makeText(PhotoAndVedioAlbumActivity.this, "请先选择照片或是视频！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When both kinds are checked, the photo branch wins and the video preview is not
                // opened.
                if (selectPhotoNum > 0) {
                    Intent intent = new Intent(PhotoAndVedioAlbumActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("photo_preview_value", (Serializable) mPhotoAndVedioPathList);
                    startActivityForResult(intent, PhotoPreviewActivity.PHOTO_PREVIEW);
                } else if (selectVedioNum > 0) {
                    Intent intent = new Intent(PhotoAndVedioAlbumActivity.this, VedioPreviewActivity.class);
                    intent.putExtra("attachment_time",attach_time);
                    intent.putExtra("vedio_preview_value", (Serializable) mPhotoAndVedioPathList);
                    startActivityForResult(intent, VedioPreviewActivity.VEDIO_PREVIEW);
                }
            }
        });
        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPhotoAndVedioPathList.clear();
                String attach_time = "";
                // Same collection as the preview button, but the result goes straight back to the
                // caller instead of through a preview screen.
                for (int i = 0; i < mPhotoAndVedioAlbumAdapter.getmCkeckedList().size(); i++) {
                    if (mPhotoAndVedioAlbumAdapter.getmCkeckedList().get(i).isChecked()) {
                        mPhotoAndVedioPathList.add(mPhotoAndVedioList.get(i).getPath());
                        attach_time=StringUtils.toString(mPhotoAndVedioList.get(i).getVodeoTimes());
                    }
                }
                int selectPhotoNum = mPhotoAndVedioAlbumAdapter.getSelectPhotoCount();
                int selectVedioNum = mPhotoAndVedioAlbumAdapter.getSelectVedioCount();
                if (selectPhotoNum<=0&&selectVedioNum<=0){
                    Toast.makeText(PhotoAndVedioAlbumActivity.this, "请先选择照片或是视频！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The attachment type marks which kind the path list holds. Only the video result
                // carries attachment_time.
                if (selectPhotoNum > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("attachment_type","Image");
                    intent.putExtra(PHOTO_AND_VEDIO_ALBUM_VALUE, (Serializable) mPhotoAndVedioPathList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selectVedioNum > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("attachment_type","Vedio");
                    intent.putExtra("attachment_time",attach_time);
                    intent.putExtra(PHOTO_AND_VEDIO_ALBUM_VALUE, (Serializable) mPhotoAndVedioPathList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initData() {
        getIntent();
        maxNumber = CommonUtil.getPhotoMaxNumber();
        mPhotoAndVedioList = new ArrayList<>();
        mPhotoAndVedioPathList = new ArrayList<>();
        //获取所有照片和视频
        getPhotoAndVedio();
        // List.sort exists only from API 24. On older devices the list keeps its query order,
        // which is all videos by date added followed by all images by date added.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mPhotoAndVedioList.sort(new Comparator<PhotoAndVedioBaseDto>() {
                @Override
                public int compare(PhotoAndVedioBaseDto t1, PhotoAndVedioBaseDto t2) {
                    // Orders by the add date strings through StringUtils.compareDate.
                    return StringUtils.compareDate(t1.getAddDate(),t2.getAddDate());
                }
            });
        }
        // Reverses whichever order was reached above, sorted or query order, before display.
        Collections.reverse(mPhotoAndVedioList);
        mPhotoAndVedioAlbumAdapter = new PhotoAndVedioAlbumAdapter(this, mPhotoAndVedioList,maxNumber);
        mErvShowPhotoAndVedio.setLayoutManager(new GridLayoutManager(getApplicationContext(),4));
        mErvShowPhotoAndVedio.setAdapter(mPhotoAndVedioAlbumAdapter);
    }

    private void initView() {
        initTitleBar("相册", true);
        mErvShowPhotoAndVedio = (EasyRecylerView) findViewById(R.id.erv_apava_showphotoandvedio);
        mBtnPreview = (Button) findViewById(R.id.btn_apava_preview);
        mBtnFinish = (Button) findViewById(R.id.btn_apava_finish);
    }

    /**
     * 获取所有照片和视频
     */
    private void getPhotoAndVedio() {
        //筛选列
        String[] mVideoThumbnailsColumns = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
        // Videos are loaded first, so in the unsorted case they come before images in the list.
        getVideo(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoThumbnailsColumns,MediaStore.Video.Media.DATE_ADDED);

        String[] mPhotoThumbnailsColumns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
        // The video DATE_ADDED constant works for images too, because both come from the shared
        // media columns and name the same column.
        getPhoto(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mPhotoThumbnailsColumns,MediaStore.Video.Media.DATE_ADDED);

    }

    /**
     * 获得照片
     *
     * @param uri     照片的uri
     * @param columns 查询的列
     */
    public void getPhoto(Uri uri, String[] columns,String orderBy) {
        // Read by position, so the order of the columns array matters: 0 is the path, 1 the size
        // and 2 the date added.
        Cursor cursor = getContentResolver().query(uri, columns, null,
                null,orderBy );

        // A null cursor adds nothing and leaves the list as it was.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            PhotoAndVedioBaseDto photo=new PhotoAndVedioBaseDto();
            photo.setPath(cursor.getString(0));
            photo.setSize(cursor.getInt(1));
            photo.setVideo(false);
            photo.setAddDate(cursor.getString(2));
            mPhotoAndVedioList.add(photo);
        }
        cursor.close();
    }



    /**
     * 获取视频
     *
     * @param uri     视频的uri
     * @param columns 查询列
     */
    public void getVideo(Uri uri, String[] columns,String orderBy) {
        // Video columns are 0 path, 1 duration, 2 size and 3 date added, which is why size is read
        // from index 2 here.
        Cursor cursor = getContentResolver().query(uri, columns, null,
                null, orderBy);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            PhotoAndVedioBaseDto photo=new PhotoAndVedioBaseDto();
            photo.setPath(cursor.getString(0));
            photo.setSize(cursor.getInt(2));
            // MediaStore reports the duration in milliseconds; a video without one counts as 0.
            long vedio_times = cursor.getLong(1);
            photo.setVodeoTimes(vedio_times);
            // Keeps the raw duration for the result extra and a formatted string for display.
            photo.setVodeoTimesStr(CommonUtil.formatDuring(StringUtils.toString(vedio_times),2));
            photo.setVideo(true);
            photo.setAddDate(cursor.getString(3));
            mPhotoAndVedioList.add(photo);
        }
        cursor.close();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed previews leave this activity open so the user can change the
        // selection.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case PhotoPreviewActivity.PHOTO_PREVIEW:
                    // Relays the paths the preview screen returned, which may differ from those
                    // sent to it, and closes with the Image type.
                    ArrayList<String> photo_photo_and_vedio_list=data.getStringArrayListExtra("photo_preview_value");
                    Intent resultIntent=new Intent();
                    resultIntent.putExtra("attachment_type","Image");
                    resultIntent.putExtra(PHOTO_AND_VEDIO_ALBUM_VALUE, (Serializable) photo_photo_and_vedio_list);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    break;
                case VedioPreviewActivity.VEDIO_PREVIEW:
                    ArrayList<String> vedio_photo_and_vedio_list=data.getStringArrayListExtra("vedio_preview_value");
                    // The duration comes back from the video preview screen rather than from this
                    // activity's own selection.
                    String attach_time=data.getStringExtra("attachment_time");
                    Intent vedio_resultIntent=new Intent();
                    vedio_resultIntent.putExtra("attachment_type","Vedio");
                    vedio_resultIntent.putExtra("attachment_time",attach_time);
                    vedio_resultIntent.putExtra(PHOTO_AND_VEDIO_ALBUM_VALUE, (Serializable) vedio_photo_and_vedio_list);
                    setResult(RESULT_OK, vedio_resultIntent);
                    finish();
                    break;
            }
        }
    }
}
