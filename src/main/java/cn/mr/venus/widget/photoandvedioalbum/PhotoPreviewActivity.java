/*
 * Lets the user page through the photo paths passed in the intent and uncheck any of them before
 * confirming. Every photo starts checked, and a map from page index to checked flag holds the
 * state; the pager listener keeps the shared index and the check icon in step with the visible
 * page. On confirm, the paths still checked are returned as the activity result under the same
 * extra key used for input, and confirm is refused if none remain checked. onCreate must call
 * initView before initData and initListener, since both use the views it finds.
 */
package cn.mr.venus.widget.photoandvedioalbum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoPreviewActivity extends BaseVenusActivity {

    public static final int PHOTO_PREVIEW = 0x8523;
    /**
     * One key for both the incoming path list and the returned list of checked paths.
     */
    public static final String PHOTO_PREVIEW_VALUE = "photo_preview_value";
    private ImageView mIvIsChecked;
    private ViewPager mVpPhotoPreview;
    private TextView mTvIndex;
    private Button mBtnFinish;

    private List<String> mPhotoPathList;
    private List<Integer> mIndexList;
    /**
     * Keys run from 0 to size - 1; the finish handler depends on that when it loops by size.
     */
    private HashMap<Integer, Boolean> checkedMap;
    /**
     * Page currently shown; the check icon's click handler toggles this entry.
     */
    private int index = 0;
    private List<ImageView> mImageViewList;
    private List<String> mCheckedAttachList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        initView();
        initData();
        initListener();
    }

    private void initView() {

        initTitleBar("照片预览", true);
        mIvIsChecked = (ImageView) findViewById(R.id.iv_app_ischecked);
        mVpPhotoPreview = (ViewPager) findViewById(R.id.vp_app_photopreview);
        mTvIndex = (TextView) findViewById(R.id.tv_app_index);
        mBtnFinish = (Button) findViewById(R.id.btn_app_finish);

    }

    private void initData() {
        // The intent must carry a string ArrayList under this key, or the size call on the next
        // lines fails.
        mPhotoPathList = getIntent().getStringArrayListExtra(PHOTO_PREVIEW_VALUE);
        mIndexList = new ArrayList<>();
        checkedMap = new HashMap<>();
        mImageViewList = new ArrayList<>();
        mCheckedAttachList = new ArrayList<>();
        // onPageSelected is not called for the first page, so the counter starts at "1/n" here.
        mTvIndex.setText("1/" + mPhotoPathList.size());

        for (int i = 0; i < mPhotoPathList.size(); i++) {
            mIndexList.add(i);
            checkedMap.put(i, true);
            String path = mPhotoPathList.get(i);
            ImageView view = new ImageView(this);
            // -1 is MATCH_PARENT for both width and height.
            view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            Glide.with(PhotoPreviewActivity.this).load(path).centerCrop().into(view);
            mImageViewList.add(view);
        }
        MyAdapter myAdapter = new MyAdapter(mImageViewList);
        mVpPhotoPreview.setAdapter(myAdapter);
        mVpPhotoPreview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the icon from the stored flag of the new page, since one icon is shared
                // by all pages.
                if (checkedMap.get(position)) {
                    mIvIsChecked.setImageResource(R.drawable.checked_middle);
                } else {
                    mIvIsChecked.setImageResource(R.drawable.unchecked_middle);
                }
                index = position;
                mTvIndex.setText((position + 1) + "/" + mPhotoPathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initListener() {

        mIvIsChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag of the current page only; the other pages keep their state.
                if (checkedMap.get(index)) {
                    checkedMap.put(index, false);
                    mIvIsChecked.setImageResource(R.drawable.unchecked_middle);
                } else {
                    checkedMap.put(index, true);
                    mIvIsChecked.setImageResource(R.drawable.checked_middle);
                }
            }
        });

        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckedAttachList.clear();
                // Walks keys 0 to size - 1 in order, so the result keeps the original order of the
                // paths. Example: with three photos and only page 1 unchecked, paths 0 and 2 are
                // returned.
                for (int i = 0; i < checkedMap.size(); i++) {
                    if (checkedMap.get(i)) {
                        mCheckedAttachList.add(mPhotoPathList.get(i));
                    }
                }
                if (mCheckedAttachList.size() > 0) {
                    Intent intent = new Intent();
                    // The list is an ArrayList, which is Serializable, so it can go into the
                    // result intent.
                    intent.putExtra(PHOTO_PREVIEW_VALUE, (Serializable) mCheckedAttachList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(PhotoPreviewActivity.this, "请先选择照片！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Serves ImageViews built in advance, one per photo, instead of inflating pages on demand.
     */
    class MyAdapter extends PagerAdapter {
        private List<ImageView> mList;

        public MyAdapter(List<ImageView> list) {
            mList = list;
        }

        public void delete(int position) {
            mList.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a page matches only when
            // it is that very instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mList.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view kept for that position instead of the object passed in, since both
            // are the same instance.
            ImageView view = mList.get(position);
            container.removeView(view);
        }
    }


}
