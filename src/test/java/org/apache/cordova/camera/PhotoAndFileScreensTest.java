package org.apache.cordova.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ViewFlipper;

import cn.mr.venus.AppRunner;
import cn.mr.venus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The photo grid, the original-photo view and the file list, started by their intents (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class PhotoAndFileScreensTest {

    private AppRunner app;

    @Before
    public void startApp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void theGridShowsTheGalleryAndTheOriginalViewHandsBackThePhotoChosen() throws Exception {
        app.galleryItem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "meter.png", "image/png");
        // The host's media store gives each item's thumbnail.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Activity grid = app.show(new Intent(RuntimeEnvironment.getApplication(), ShowAllPhotoActivity.class).putExtra("max", 3));
        GridView photos = (GridView) grid.findViewById(R.id.photo_gridview);
        assertEquals(1, photos.getAdapter().getCount());

        photos.performItemClick(null, 0, 0);
        app.click(R.id.asc_btn_originalphoto);
        Activity original = app.next();
        assertEquals(1, ((ViewFlipper) original.findViewById(R.id.apd_photo_detail)).getChildCount());
        app.click(R.id.apd_btn_finish);
        app.returnResult(grid);

        assertEquals(ShowAllPhotoActivity.ORIGINAL_PHOTO_LIST, shadowOf(grid).getResultCode());
        ArrayList<PhotoBean> chosen = shadowOf(grid).getResultIntent().getParcelableArrayListExtra("OriginalPhotoList");
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).getFilepath(), new File(chosen.get(0).getFilepath()).isFile());
    }

    @Test
    public void theFileListOpensAFolderAndHandsBackTheFileChosen() throws Exception {
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        documents.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(documents, "report.txt"))) {
            out.write("hello".getBytes("UTF-8"));
        }
        Activity files = app.show(new Intent(RuntimeEnvironment.getApplication(), FileListViewActivity.class).putExtra("max", 2));
        assertEquals(Arrays.asList("Documents"), app.rows(R.id.afl_lv_showfile));
        app.list(R.id.afl_lv_showfile).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("report.txt | 5.00B"), app.rows(R.id.afl_lv_showfile));
        app.list(R.id.afl_lv_showfile).performItemClick(null, 0, 0);
        app.click(R.id.afl_btn_uploader);

        assertEquals(FileListViewActivity.SELECT_FILELIST, shadowOf(files).getResultCode());
        ArrayList<FileContent> chosen = shadowOf(files).getResultIntent().getParcelableArrayListExtra("fileList");
        assertEquals(1, chosen.size());
        assertEquals("report.txt", chosen.get(0).getFileName());
    }
}
