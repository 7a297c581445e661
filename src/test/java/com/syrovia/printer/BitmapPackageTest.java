/*
 * Packs a 16 × 10 bitmap into printer packages and reads them back from the buffer chain to check
 * the command order and the compressed row data; a null bitmap is refused. Parsing walks the
 * joined bytes with DataPackage.valueOf and moves forward by each package's own length.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** BitmapPackage turns a label page into the printer's packages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapPackageTest {

    @Test
    public void packsABitmapIntoPagePackages() throws Exception {
        // 10 rows, each black in its left 8 pixels.
        Bitmap bitmap = Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 8; x++)
                bitmap.setPixel(x, y, Color.BLACK);

        BitmapPackage pkg = new BitmapPackage(203, 384);
        assertTrue(pkg.print(bitmap, null));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffers form a linked list from head(), and each holds getBufLen valid bytes, so
        // only those bytes are copied.
        for (PackageBuffer.PackageListBuffer b = pkg.getBufferList().head(); b != null; b = b.next())
            out.write(b.getBuffer(), 0, b.getBufLen());
        byte[] data = out.toByteArray();
        List<DataPackage> packages = new ArrayList<DataPackage>();
        for (int pos = 0; pos < data.length; ) {
            // valueOf reads one package starting at pos within the whole array.
            DataPackage p = DataPackage.valueOf(data, pos, data.length);
            packages.add(p);
            pos += p.getPackageLen();
        }

        // One command byte per package, in the order sent.
        byte[] commands = new byte[packages.size()];
        for (int i = 0; i < commands.length; i++)
            commands[i] = packages.get(i).mCMD;
        assertArrayEquals(new byte[]{Command.CMD_PAGE_START, Command.CMD_PAGE_PARAM, Command.CMD_PAGE_WIDTH,
                Command.CMD_PAGE_HEIGHT, Command.CMD_PAGE_PRINT, Command.CMD_PAGE_END}, commands);
        // The ten equal rows go as one line repeated: count - 1, first byte, the line's bytes.
        assertArrayEquals(new byte[]{9, 0, (byte) 0xFF}, packages.get(4).mData);
    }

    @Test
    public void refusesAMissingBitmap() {
        // A null bitmap returns false.
        assertFalse(new BitmapPackage(203, 384).print(null, null));
    }
}
