package cn.mr.venus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Where downloads and attachments are kept, and how an attachment is handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

    @Test
    public void downloadsGoWhereThePlayersLookForThem() {
        // AudioPlayUtils and VideoPlayActivity look for DIR/<fileName>.aac and .mp4 before they download.
        File audio = new File(FileUtil.createAudioStorePath("voice-1"));
        File video = new File(FileUtil.createVideoStorePath("clip-1"));
        assertEquals(new File(FileUtil.DIR_DOWNLOAD_AUDIO, "voice-1.aac"), audio);
        assertEquals(new File(FileUtil.DIR_DOWNLOAD_VIDEO, "clip-1.mp4"), video);
        // The download writes there at once, so the folders must exist.
        assertTrue(audio.getParentFile().isDirectory());
        assertTrue(video.getParentFile().isDirectory());
    }

    @Test
    public void opensAnAttachmentInAViewerThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileUtil keeps the storage root it first saw, maybe in an earlier test of this JVM; the
        // provider is to see the same one, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(
                new File(FileUtil.DIR_DOWNLOAD_AUDIO).getParentFile().getParentFile().getParentFile().toPath());
        File report = FileUtil.createAttPath("report.pdf");
        assertTrue(report.createNewFile());

        FileUtil.openFile(report, app);

        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.aiwaiqin.ui.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
