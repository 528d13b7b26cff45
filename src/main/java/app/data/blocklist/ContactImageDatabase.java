/*
 * Maps phone numbers to contact image URIs in a single-table SQLite database, one row per exact
 * number string.
 */
package app.data.blocklist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactImageDatabase extends SQLiteOpenHelper {



    /**
     * Looks the number up exactly, with no normalization. When no row exists, reading from the
     * unpositioned cursor throws and the empty catch leaves the result null, so callers get null
     * both for a missing entry and for any database error.
     */
    public String getContactImageUri(String phoneNumber)
    {
        String resultString = null;

        try {

            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query("contact_images1",
                    new String[]{ "contact_uri"},
                    "contact_number=?",
                    new String[]{String.valueOf(phoneNumber)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();

            try {
                resultString = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }catch (Exception e){}

        return resultString;

    }

    /**
     * contact_number is the primary key, so each number has at most one URI.
     */
    public String createSql = "CREATE TABLE contact_images1(contact_number TEXT PRIMARY KEY,contact_uri TEXT)";

    public ContactImageDatabase(Context context) {
        super(context, "ACR ContactImages1", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
