/*
 * Exercises the attachment content provider through the application's ContentResolver. One test
 * inserts a record, reads it back by the row Uri that insert returns, deletes it, and then
 * confirms that a query by its _id finds nothing. The other test expects insert to throw
 * IllegalArgumentException when local_filepath is missing.
 */
package cn.mr.venus.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest's attachment provider keeps attachment records in attachment.db. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentProviderTest {

    @Test
    public void savesReadsAndDeletesAnAttachmentByItsUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("local_filename", "sign.jpg");
        values.put("local_filepath", "/sdcard/venus/sign.jpg");
        values.put("obj_id", "task-7");

        // The returned Uri ends in the new row's id, which ContentUris.parseId extracts further
        // down for the _id selection.
        Uri row = resolver.insert(AttachmentProvider.ATTACHMENT_URI, values);
        Cursor cursor = resolver.query(row, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("sign.jpg", cursor.getString(cursor.getColumnIndex("local_filename")));
        assertEquals("task-7", cursor.getString(cursor.getColumnIndex("obj_id")));
        cursor.close();

        // Deleting by the row Uri must report exactly one affected row. A query on the collection
        // Uri, filtered by the parsed id, must then return an empty cursor.
        assertEquals(1, resolver.delete(row, null, null));
        cursor = resolver.query(AttachmentProvider.ATTACHMENT_URI, null, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(row))}, null);
        assertFalse(cursor.moveToFirst());
        cursor.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesARecordWithoutItsLocalPath() {
        // Only local_filename is put, so the record has neither local_filepath nor obj_id. The
        // test passes only if insert throws.
        ContentValues values = new ContentValues();
        values.put("local_filename", "sign.jpg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(AttachmentProvider.ATTACHMENT_URI, values);
    }
}
