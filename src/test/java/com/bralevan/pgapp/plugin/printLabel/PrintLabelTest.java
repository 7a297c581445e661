/*
 * Checks label printing over Bluetooth, using devices paired through Robolectric's adapter shadow.
 * pair replaces the whole bonded set, so earlier devices stay paired only when passed as others.
 * The printing tests look for ink in pixel rectangles of the page sent to the printer. The dialog
 * test checks the listed devices and that clicking a row hands that device back and closes the
 * dialog.
 */
package com.bralevan.pgapp.plugin.printLabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.data.Command;
import com.syrovia.printer.DzPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

import cn.mr.aiwaiqin.R;

/** Label printing on a paired Bluetooth printer (the stand-in printer keeps what it was sent). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintLabelTest {

    /**
     * setBondedDevices replaces the set rather than adding to it, so a second call must pass the
     * first device in to keep both paired.
     */
    static BluetoothDevice pair(String name, String mac, BluetoothDevice... others) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        HashSet<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(Arrays.asList(others));
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * A pixel counts as dark when its red channel is below 128; right and bottom are exclusive, so
     * an empty rectangle gives false.
     */
    static boolean inked(Bitmap page, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (Color.red(page.getPixel(x, y)) < 128)
                    return true;
        return false;
    }

    @Test
    public void printsALabelOnThePairedPrinter() {
        BluetoothDevice printer = pair("DP30-00001234", "00:11:22:33:44:55");
        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLACK);

        // print returns whether the label went through, checked here and then against the pages
        // the printer kept.
        PrintUtils utils = new PrintUtils(printer);
        assertTrue(utils.print(icon, "灭火器 01"));

        DzPrinter sent = utils.api.getPrinter();
        assertEquals(1, sent.printedPages.size());
        // 45 x 100 mm at 203 DPI; the icon 35 mm square at (2, 10) mm, the name from 50 mm down.
        Bitmap page = sent.printedPages.get(0);
        // The width is 45 mm × 203 / 25.4 = 359.6, and 100 mm gives 799.2; both are truncated.
        assertEquals(359, page.getWidth());
        assertEquals(799, page.getHeight());
        // The top 78 rows stay blank, because the icon's 10 mm top edge falls near pixel 80.
        assertFalse(inked(page, 0, 0, 359, 78));
        // Pixel (150, 200) lies inside the icon, which spans about 16 to 295 across and 80 to 359
        // down.
        assertTrue(inked(page, 150, 200, 151, 201));
        // The gap between the icon's bottom, near 359, and the name at 50 mm, near 400, is blank.
        assertFalse(inked(page, 0, 362, 359, 398));
        assertTrue(inked(page, 16, 400, 295, 430));
        assertFalse(inked(page, 0, 440, 359, 799));
        // The first chunk sent starts a page: its byte at index 1 is the page-start command.
        assertEquals(Command.CMD_PAGE_START, sent.printedData.get(0)[1]);
    }

    @Test
    public void printsNothingOnADeviceThatIsNoPrinter() {
        // For a paired device that is not a printer, the API reports no open printer and print
        // returns false.
        PrintUtils utils = new PrintUtils(pair("Headset", "00:11:22:33:44:66"));
        assertFalse(utils.api.isPrinterOpened());
        assertFalse(utils.print(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "灭火器 01"));
    }

    @Test
    public void picksAPairedPrinterInTheDialog() {
        BluetoothDevice other = pair("DP30-00005678", "00:11:22:33:44:77");
        // The first device is passed in so that both stay bonded and the list shows two rows.
        pair("DP30-00001234", "00:11:22:33:44:55", other);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BluetoothDevice[] picked = new BluetoothDevice[1];
        // The callback stores the chosen device in a one-element array, because a lambda can only
        // capture effectively final locals.
        BluetoothUtils dialog = new BluetoothUtils(activity, 0, device -> picked[0] = device);
        dialog.show();

        ListView list = dialog.findViewById(R.id.device_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is read from the adapter instead of assuming which device the hash set yields
        // second.
        BluetoothDevice second = (BluetoothDevice) list.getAdapter().getItem(1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(second.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(second.getAddress(), ((TextView) row.findViewById(R.id.mac)).getText().toString());

        // Clicking row 1 should hand that same instance to the callback and dismiss the dialog.
        shadowOf(list).performItemClick(1);
        assertSame(second, picked[0]);
        assertFalse(dialog.isShowing());
    }
}
