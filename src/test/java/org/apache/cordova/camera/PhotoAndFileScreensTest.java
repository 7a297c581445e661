/*
 * Opens the photo grid, the original-photo view and the file list directly by intent, with an
 * AppRunner created before and stopped after each test. The grid test seeds one gallery item,
 * picks it, opens the original view and finishes, then reads the list handed back to the grid. The
 * delete test writes an unreadable file and a real image to DCIM, swipes in the original view and
 * deletes. The file test writes a file under Documents, opens that folder in the list, picks the
 * file and uploads it, then checks the FileContent list returned.
 */
package org.apache.cordova.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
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
import org.robolectric.annotation.GraphicsMode;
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
        // One PNG entry in the external image store means the grid should show exactly one photo.
        app.galleryItem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "meter.png", "image/png");
        // The host's media store gives each item's thumbnail.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Activity grid = app.show(new Intent(RuntimeEnvironment.getApplication(), ShowAllPhotoActivity.class).putExtra("max", 3));
        GridView photos = (GridView) grid.findViewById(R.id.photo_gridview);
        assertEquals(1, photos.getAdapter().getCount());

        // Clicking position 0 selects the only photo before the original-photo button opens the
        // next screen.
        photos.performItemClick(null, 0, 0);
        app.click(R.id.asc_btn_originalphoto);
        Activity original = app.next();
        // The flipper holds one child per selected photo, here one.
        assertEquals(1, ((ViewFlipper) original.findViewById(R.id.apd_photo_detail)).getChildCount());
        app.click(R.id.apd_btn_finish);
        // returnResult passes the finished screen's result back to the grid, whose own result is
        // then read.
        app.returnResult(grid);

        assertEquals(ShowAllPhotoActivity.ORIGINAL_PHOTO_LIST, shadowOf(grid).getResultCode());
        ArrayList<PhotoBean> chosen = shadowOf(grid).getResultIntent().getParcelableArrayListExtra("OriginalPhotoList");
        assertEquals(1, chosen.size());
        // The path handed back must name an existing file; the path is the failure message.
        assertTrue(chosen.get(0).getFilepath(), new File(chosen.get(0).getFilepath()).isFile());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no image decodes to nothing, as on a device
    public void afterAPhotoThatCannotBeShownDeleteRemovesThePhotoShown() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();
        File broken = new File(folder, "broken.jpg");
        File meter = new File(folder, "meter.png");
        // broken.jpg holds plain text, so it decodes to no image, while meter.png is a real 8 × 8
        // PNG.
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        try (FileOutputStream out = new FileOutputStream(meter)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PhotoBean> selected = new ArrayList<>();
        // Both files are selected, in the order broken then meter.
        for (File file : new File[]{broken, meter}) {
            PhotoBean photo = new PhotoBean();
            photo.setFilepath(file.getPath());
            photo.setSelect(true);
            selected.add(photo);
        }
        Activity original = app.show(new Intent(RuntimeEnvironment.getApplication(), ShowOriginalPhotoActy.class)
                .putParcelableArrayListExtra("listSeleted", selected));
        // A drag from x 400 to x 100 is a leftward swipe that moves the view to the second photo,
        // so delete acts on meter.png.
        long t = SystemClock.uptimeMillis();
        original.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        original.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
        original.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        try {
            app.click(R.id.apd_btn_deletephoto);
        } catch (SecurityException hostMediaStore) {
            // Robolectric's media store refuses a delete by path (it adds "_id = 'media'"), after the file is gone.
        }
        // Only the photo on screen is deleted: meter.png is gone and broken.jpg stays.
        assertFalse(meter.exists());
        assertTrue(broken.exists());
    }

    @Test
    public void theFileListOpensAFolderAndHandsBackTheFileChosen() throws Exception {
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        documents.mkdirs();
        // The 5-byte file is what the list later shows as 5.00B.
        try (FileOutputStream out = new FileOutputStream(new File(documents, "report.txt"))) {
            out.write("hello".getBytes("UTF-8"));
        }
        Activity files = app.show(new Intent(RuntimeEnvironment.getApplication(), FileListViewActivity.class).putExtra("max", 2));
        // The storage root lists only the Documents folder.
        assertEquals(Arrays.asList("Documents"), app.rows(R.id.afl_lv_showfile));
        // Clicking the folder row opens it; rows then join the file name and size.
        app.list(R.id.afl_lv_showfile).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("report.txt | 5.00B"), app.rows(R.id.afl_lv_showfile));
        // The second click on position 0 selects the file rather than opening a folder.
        app.list(R.id.afl_lv_showfile).performItemClick(null, 0, 0);
        app.click(R.id.afl_btn_uploader);

        // The SELECT_FILELIST result code and a one-item fileList mark the upload.
        assertEquals(FileListViewActivity.SELECT_FILELIST, shadowOf(files).getResultCode());
        ArrayList<FileContent> chosen = shadowOf(files).getResultIntent().getParcelableArrayListExtra("fileList");
        assertEquals(1, chosen.size());
        assertEquals("report.txt", chosen.get(0).getFileName());
    }
}
