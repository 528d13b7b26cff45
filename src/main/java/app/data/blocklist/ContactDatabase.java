/*
 * Keeps a local SQLite blocklist of phone numbers in table contacts1 and a log of blocked calls in
 * contactshistory1. Both are looked up by a normalized number: spaces removed and only the last
 * ten characters kept. blockIncomingCall ties them together: it looks the caller up with
 * findContact, which falls back to progressively shorter prefixes. When isBlocked agrees, it ends
 * the call through TelecomManager and records the event in the history table on a background
 * AsyncTask. The database methods open the database and close it again on their normal path, so
 * calls do not share an open connection.
 */
package app.data.blocklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;

import app.data.entity.BlockedRecord;
import app.common.AppLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ContactDatabase extends SQLiteOpenHelper {

    /**
     * Formats timestamps with day, month, year, a 24-hour clock and an AM/PM marker in the US
     * locale.
     */
    public static final DateFormat timestampFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss a", Locale.US);

    public static DateFormat getTimestampFormat() {
        return timestampFormat;
    }

    public static boolean isBlocked(String number, ContactDatabase contactDatabase) {
        BlockedRecord record = contactDatabase.findContact(number);

        // findContact may match a shorter stored prefix, so the match is confirmed by checking
        // that the space-stripped number contains the stored one. For example, with 98765 stored,
        // caller 987654321 passes because it contains 98765.
        return record != null && number.replace(" ", "").contains(record.getNumber());
    }

    public static class BlockHistoryTask extends AsyncTask<String, Void, String>
    {

        public final ContactDatabase database;

        public BlockHistoryTask(ContactDatabase database) {
            this.database = database;
        }

        @Override
        public String doInBackground(String... strings) {

            // Only the first argument is used; it is stored as both the number and the original
            // number, with the current time.
            String number = strings[0];

            if(!TextUtils.isEmpty(number) && database != null)
            {
                Calendar cal = Calendar.getInstance();
                String timestamp = ContactDatabase.getTimestampFormat().format(cal.getTime());

                database.insertHistory(new BlockedRecord(number, number, timestamp));
            }

            return null;
        }
    }

    public static void blockIncomingCall(Context context, String number) {
        AppLogger.debug("OutgoingReceiver", "Hello in incomingCallAlert " + number);

        // Null or empty numbers and a null context skip the lookup entirely.
        if (context != null && number != null && !number.isEmpty()) {
            ContactDatabase con = new ContactDatabase(context);
            if (isBlocked(number, con)) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

                try {
                    // Block and end the phone call;
                    telecomManager.endCall();
                    AppLogger.error("AppSQLiteOpenHelper", "Hello in verifyNumberBlocking");

                    // History is written off the calling thread on the shared thread pool, reusing
                    // con; insertHistory reopens it, since findContact closed it.
                    new BlockHistoryTask(con).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);

                } catch (Exception ex) {
                    // A failure from endCall or from starting the task is only logged, and the
                    // call is then not recorded in history.
                    AppLogger.error("AppSQLiteOpenHelper", "Error in verifyNumberBlocking");
                }
            }
        }
    }

    public void insertContact(BlockedRecord record) {
        // Normalizes like every lookup here: spaces removed, then the last ten characters kept.
        // For example, '+00 12345 67890' becomes '+001234567890' (13 characters) and is stored as
        // '1234567890'.
        String numberToStore = record.getNumber().replace(" ", "");
        int length = numberToStore.length();
        if (length > 10) {
            numberToStore = numberToStore.substring(length - 10);
        }
        // The caller's record is updated in place with the normalized number.
        record.setNumber(numberToStore);
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", record.getName());
        contentValues.put("phone_number", record.getNumber());
        contentValues.put("phone_number_original", record.getOriginalNumber());
        // getTimestamp must not be null, since toString is called on it.
        contentValues.put("blocked_timestamp", record.getTimestamp().toString());
        sqLiteDatabase.insert("contacts1", null, contentValues);
        sqLiteDatabase.close();
    }

    public void insertHistory(BlockedRecord record) {

        // Same ten-character truncation as insertContact.
        String numberToStore = record.getNumber().replace(" ", "");
        int length = numberToStore.length();
        if (length > 10) {
            numberToStore = numberToStore.substring(length - 10);
            record.setNumber(numberToStore);
        }
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("phone_number", record.getNumber());
        contentValues.put("phone_number_original", record.getOriginalNumber());
        contentValues.put("blocked_timestamp", record.getTimestamp().toString());
        sqLiteDatabase.insert("contactshistory1", null, contentValues);
        sqLiteDatabase.close();

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(createContactsSql);
        sqLiteDatabase.execSQL(createHistorySql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


        // An upgrade drops both tables and recreates them empty, so the blocklist and history are
        // lost on any version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS contacts1");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS contactshistory1");


        onCreate(sqLiteDatabase);
    }

    public void deleteContact(String phoneNumber) {

        String numberToDelete = phoneNumber.replace(" ", "");
        int length1 = numberToDelete.length();
        // Normalized the same way as on insert, so a number entered with spaces or a longer prefix
        // still deletes the stored row.
        if (length1 > 10) {
            numberToDelete = numberToDelete.substring(length1 - 10);
        }
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete("contacts1", "phone_number = ?",
                new String[]{String.valueOf(numberToDelete)});
        sqLiteDatabase.close();
    }


    /**
     * Returns the row for the normalized number if one exists; otherwise the row for the longest
     * stored prefix of it, or null.
     */
    public BlockedRecord findContact(String number) {

        try {


            String numberToQuery = number.replace(" ", "");
            int length = numberToQuery.length();
            if (length > 10) {
                numberToQuery = numberToQuery.substring(length - 10);
            }


            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query("contacts1",
                    new String[]{"id", "name", "phone_number", "phone_number_original", "blocked_timestamp"},
                    "phone_number=?",
                    new String[]{String.valueOf(numberToQuery)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Columns are read by index in projection order, with id parsed from its text
                // form.
                BlockedRecord record = new BlockedRecord(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4));
                cursor.close();
                sqLiteDatabase.close();
                return record;


            } else {

                // No exact match: retry with the number shortened by one trailing digit at a time
                String tempVal = numberToQuery.substring(0, numberToQuery.length() - 1);
                if (cursor != null) cursor.close();
                Cursor cursor3 = queryContact(sqLiteDatabase, tempVal);
                // Each pass drops one trailing character and queries again, stopping at the first
                // match or after querying the empty string. For example, 987654321 tries 98765432,
                // 9876543 and so on down to 98765 when only 98765 is stored.
                while (tempVal.length() > 0 && (cursor3 == null || cursor3.getCount() <= 0)) {
                    tempVal = tempVal.substring(0, tempVal.length() - 1);
                    if (cursor3 != null) cursor3.close();
                    cursor3 = queryContact(sqLiteDatabase, tempVal);
                }

                if (cursor3 != null && cursor3.getCount() > 0) {
                    cursor3.moveToFirst();
                    BlockedRecord record = new BlockedRecord(Integer.parseInt(cursor3.getString(0)), cursor3.getString(1),
                            cursor3.getString(2), cursor3.getString(3), cursor3.getString(4));
                    cursor3.close();
                    sqLiteDatabase.close();
                    return record;
                }
                if (cursor3 != null) cursor3.close();
                sqLiteDatabase.close();
            }
        } catch (Exception e) {

            // A number that is empty after removing spaces makes the first substring throw; this
            // catch turns that, like any query failure, into a null result.
            AppLogger.error("AppSQLiteOpenHelper", "Error in Get_Contact");
        }
        return null;
    }


    public List<BlockedRecord> getAllContacts() {

        try {


            // The shared arrContactList is cleared and refilled, so every call returns the same
            // list instance, and earlier results change with the next call.
            arrContactList.clear();
            SQLiteDatabase mydatabase1 = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM contacts1";
            Cursor cursor = mydatabase1.rawQuery(selectQuery, null);
            // SELECT * relies on the table's column order (id, name, phone_number,
            // phone_number_original, blocked_timestamp) for the index reads below.
            if (cursor.moveToFirst()) {
                System.out.println("mydatabase problem occurs..." + cursor.moveToFirst());

                do {
                    System.out.println("mydatabase problem occurs do...");
                    int contactId = Integer.parseInt(cursor.getString(0));
                    String contactName = cursor.getString(1);
                    String contactNumber = cursor.getString(2);
                    String contactNumberOriginal = cursor.getString(3);
                    String blockedTimestamp = cursor.getString(4);
                    System.out.println("mydatabase problem occurs..." + contactName + "  " + contactNumber + "  " + contactNumberOriginal + "  ");


                    arrContactList.add(new BlockedRecord(contactId, contactName, contactNumber, contactNumberOriginal, blockedTimestamp));
                } while (cursor.moveToNext());
            }

            cursor.close();
            mydatabase1.close();
            return arrContactList;
        } catch (Exception e) {
            // On failure, the list is returned as far as it was filled.
            Log.e("all_contact", "" + e);
        }
        return arrContactList;
    }


    public final ArrayList<BlockedRecord> arrContactList = new ArrayList<>();
    /**
     * Used by onCreate; the lookup methods assume these column names and, for SELECT *, this
     * column order.
     */
    public String createContactsSql = "CREATE TABLE contacts1(id INTEGER PRIMARY KEY,name TEXT,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";
    public String createHistorySql = "CREATE TABLE contactshistory1(id INTEGER PRIMARY KEY,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";

    public ContactDatabase(Context context) {
        // Database version 1; changing it triggers onUpgrade, which wipes both tables.
        super(context, "ACR CallBlocker1", null, 1);
    }


    /**
     * Returns every history row for the normalized number, in query order. Unlike findContact
     * there is no prefix fallback, and no match gives an empty list.
     */
    public List<BlockedRecord> getContactHistory(String number) {
        List<BlockedRecord> history = new ArrayList<>();


        String numberToQuery = number.replace(" ", "");
        int length = numberToQuery.length();
        if (length > 10) {
            numberToQuery = numberToQuery.substring(length - 10);
        }


        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("contactshistory1",
                new String[]{"id", "phone_number", "phone_number_original", "blocked_timestamp"},
                "phone_number=?",
                new String[]{String.valueOf(numberToQuery)}, null, null, null, null);
        System.out.println("mydatabase history insertion is done.Get_Contact....." + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                do {
                    int contactId = Integer.parseInt(cursor.getString(0));
                    String contactNumber = cursor.getString(1);
                    String contactNumberOriginal = cursor.getString(2);
                    String blockedTimestamp = cursor.getString(3);

                    System.out.println("mydatabase history insertion is done." + "DataBasehistory...  " + contactNumber + "  " + contactNumberOriginal + "  " + blockedTimestamp);


                    // History rows have no name column, so the four-argument BlockedRecord
                    // constructor is used.
                    history.add(new BlockedRecord(contactId, contactNumber, contactNumberOriginal, blockedTimestamp));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return history;

    }

    /**
     * Serves the prefix fallback in findContact; the caller closes the returned cursor.
     */
    public final Cursor queryContact(SQLiteDatabase sqLiteDatabase, String number) {
        return sqLiteDatabase.query("contacts1",
                new String[]{"id", "name", "phone_number", "phone_number_original", "blocked_timestamp"},
                "phone_number=?",
                new String[]{String.valueOf(number)}, null, null, null, null);
    }

}
