/*
 * Manages a local SQLite file of attachment rows and offers save, delete and query by owner
 * object. The helper creates and upgrades the table from SQL that
 * AttachmentProvider.EntryConstants supplies, while reads and writes go through the
 * ContentResolver to AttachmentProvider.ATTACHMENT_URI instead of using this helper's database
 * directly. Rows map to Attachment objects field by field, with column names shared between
 * putContentValues and setAttachment.
 */
package cn.mr.venus.attach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AttachmentDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "attachment.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops and recreates the
     * table.
     */
    private static final int DB_VERSION = 1;
    private Context mContext;
    private static AttachmentDBHelper instance;

    /**
     * The first call creates the shared instance from the application context; later calls return
     * that same instance whatever context they pass.
     */
    public static AttachmentDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    public AttachmentDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // The context is kept only to reach the ContentResolver for save, delete and query.
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AttachmentProvider.EntryConstants.getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating means every stored attachment row is lost on a version
        // change.
        db.execSQL(AttachmentProvider.EntryConstants.getDropTableSql());
        onCreate(db);
    }

    public void save(Attachment attachment) {
        ContentValues cv = putContentValues(attachment);
        // Insert goes through the provider URI, so any logic in AttachmentProvider's insert
        // applies.
        mContext.getContentResolver().insert(AttachmentProvider.ATTACHMENT_URI, cv);
    }

    public void delete(long id) {
        // The row key is appended to the base URI, e.g. id 12 gives ATTACHMENT_URI/12, which the
        // provider uses to pick the row.
        Uri deluri = Uri.withAppendedPath(AttachmentProvider.ATTACHMENT_URI, String.valueOf(id));
        mContext.getContentResolver().delete(deluri, null, null);
    }

    public List<Attachment> query(Long objId, String objType) {
        String selection = "obj_id = ? AND obj_type = ?";
        // Placeholders carry both values as strings, so the owner type is never spliced into the
        // SQL text.
        String[] selectionArgs = { String.valueOf(objId), objType };
        Cursor cursor = mContext.getContentResolver().query(
                AttachmentProvider.ATTACHMENT_URI, null, selection, selectionArgs, null);
        List<Attachment> lsAttachments = new ArrayList<>();
        // Each row becomes one Attachment; with no matching rows the loop does nothing and an
        // empty list is returned.
        while (cursor.moveToNext()) {
            lsAttachments.add(setAttachment(cursor));
        }
        // The cursor is closed only after every row has been copied into Attachment objects.
        cursor.close();
        return lsAttachments;
    }

    private ContentValues putContentValues(Attachment attachment) {
        ContentValues cv = new ContentValues();
        // _id is put only once setId was called, so a new Attachment gets its id from the database.
        if (attachment.getId() != 0) {
            cv.put("_id", attachment.getId());
        }
        cv.put("local_filename", attachment.getLocalFilename());
        cv.put("local_filepath", attachment.getLocalFilepath());

        cv.put("attach_id", attachment.getAttachId());
        cv.put("attach_type", attachment.getAttachType());
        cv.put("packet_id", attachment.getPacketId());

        cv.put("category_id", attachment.getCategoryId());
        cv.put("obj_id", attachment.getObjId());
        cv.put("obj_type", attachment.getObjType());

        cv.put("aid_flag", attachment.getAidFlag());
        // The boolean is stored in SQLite as an integer 1 or 0, which setAttachment reads back.
        cv.put("is_uploaded", attachment.isUploaded());

        return cv;
    }

    private Attachment setAttachment(Cursor cursor) {
        Attachment attachment = new Attachment();
        // Columns are found by name, so these names must match the keys used in putContentValues
        // and the table SQL.
        attachment.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        attachment.setLocalFilename(cursor.getString(cursor.getColumnIndex("local_filename")));
        attachment.setLocalFilepath(cursor.getString(cursor.getColumnIndex("local_filepath")));

        attachment.setAttachId(cursor.getLong(cursor.getColumnIndex("attach_id")));
        attachment.setAttachType(cursor.getString(cursor.getColumnIndex("attach_type")));
        attachment.setPacketId(cursor.getLong(cursor.getColumnIndex("packet_id")));

        attachment.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
        attachment.setObjId(cursor.getLong(cursor.getColumnIndex("obj_id")));
        attachment.setObjType(cursor.getString(cursor.getColumnIndex("obj_type")));

        attachment.setAidFlag(cursor.getString(cursor.getColumnIndex("aid_flag")));
        // Any non-zero integer in is_uploaded reads back as true, 0 as false.
        attachment.setUploaded(cursor.getInt(cursor.getColumnIndex("is_uploaded")) != 0);

        return attachment;
    }

}
