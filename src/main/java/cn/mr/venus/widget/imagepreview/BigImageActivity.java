/*
 * Pages through the MobileAttachmentDto list read in initIntent, building one ImageView per page
 * on demand and keeping the "n/total" label in step with the page. A page loads from a local file
 * when its stored path points at one; otherwise ImageLoaders fetches it by dataId and
 * ownerCreateDate.
 */
package cn.mr.venus.widget.imagepreview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.utils.ImageLoaders;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pictures of one message or form field ("data"), opened at "index"; swipe to page,
 * tap to close. A picture saved on this device is shown from its file, any other is fetched
 * from the server with the owner's date ("ownerCreateDate").
 */
public class BigImageActivity extends BaseImageActivity {

    private ArrayList<MobileAttachmentDto> attDtos;
    private String ownerCreateDate;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        initIntent();
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_big_image);
        tvIndex = (TextView) findViewById(R.id.tv_big_image_index);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Defaults to the first picture; the label is set directly for this opening page.
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
        showIndex(index);
    }

    @Override
    protected void initIntent() {
        // Unchecked cast of the Serializable extra; a missing extra becomes an empty list, so
        // getCount returns 0 instead of dereferencing null.
        attDtos = (ArrayList<MobileAttachmentDto>) getIntent().getSerializableExtra("data");
        if (attDtos == null) {
            attDtos = new ArrayList<>();
        }
        ownerCreateDate = getIntent().getStringExtra("ownerCreateDate");
    }

    private void showIndex(int position) {
        // One-based for display: position 0 of 4 shows 1/4.
        tvIndex.setText((position + 1) + "/" + attDtos.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return attDtos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(BigImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            MobileAttachmentDto attDto = attDtos.get(position);
            String path = attDto.getMobileStorePath();
            // isFile also rejects a path that is missing or names a directory, sending that
            // picture to the server load.
            if (path != null && new File(path).isFile()) {
                ImageLoaders.setLocalImg(path, imageView);
            } else {
                ImageLoaders.loadImgByAddUrl(ownerCreateDate, attDto.getDataId(), imageView);
            }
            // Tapping anywhere on the picture closes the viewer.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The ImageView is added here and returned as the page's key, and destroyItem removes
            // that same object.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the pager's kept range are removed and rebuilt on return, which
            // reloads their picture.
            container.removeView((View) object);
        }
    }
}
