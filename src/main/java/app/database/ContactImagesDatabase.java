/*
 * SQLite helper for one table that maps a phone number, as its primary key, to a stored contact
 * uri string. getContactUri returns the uri for an exact number match, or null.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactImagesDatabase extends SQLiteOpenHelper {
    public String createTableSql = "CREATE TABLE contact_images1(contact_number TEXT PRIMARY KEY,contact_uri TEXT)";

    public ContactImagesDatabase(Context context) {
        super(context, "ACR ContactImages1", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public String getContactUri(String number) {
        String contactUri = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("contact_images1", new String[]{"contact_uri"}, "contact_number" + "=?",
                    new String[]{String.valueOf(number)}, null, null, null, null);
            // With no matching row, moveToFirst leaves the cursor before the first row, so
            // getString throws. The outer catch then turns that into a null result, while the
            // finally still closes the cursor.
            if (cursor != null) cursor.moveToFirst();
            try {
                contactUri = cursor.getString(0);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // no stored uri for this number
        }
        return contactUri;
    }
}
