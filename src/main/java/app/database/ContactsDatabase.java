/*
 * SQLite helper for the call blocker: contacts1 holds blocked numbers and contactshistory1 holds
 * history rows keyed by number. Before insert, delete and lookup, numbers are normalised by
 * removing spaces and keeping only the last 10 characters, so "+91 98765 43210" and "9876543210"
 * share a key. findContact falls back to prefix matching, and isBlocked and the adapter's unblock
 * flow build on it. Each method opens its own connection and closes it itself.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.common.AppLogger;
import app.model.ContactEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsDatabase extends SQLiteOpenHelper {
    private static final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss a", Locale.US);
    /**
     * getAllContacts clears and refills this same list and returns it, so a caller holding an
     * earlier result sees it change on the next call.
     */
    public final ArrayList<ContactEntry> contacts = new ArrayList<>();
    public String contactsTableSql = "CREATE TABLE contacts1(id INTEGER PRIMARY KEY,name TEXT,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";
    public String historyTableSql = "CREATE TABLE contactshistory1(id INTEGER PRIMARY KEY,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";

    public ContactsDatabase(Context context) {
        super(context, "ACR CallBlocker1", null, 1);
    }

    /**
     * Needs a lookup match and also requires the space-stripped incoming number to contain the
     * stored number. For example, stored "9876543210" and incoming "+91 98765 43210" gives
     * "+919876543210", which contains it, so the result is true.
     */
    public static boolean isBlocked(String number, ContactsDatabase db) {
        ContactEntry contact = db.findContact(number);
        if (contact != null) return number.replace(" ", "").contains(contact.getPhoneNumber());
        return false;
    }

    /**
     * Normalises the number on the caller's own entry object before inserting it. phone_number has
     * no uniqueness constraint, so repeated adds create duplicate rows, and findContact returns
     * the first one.
     */
    public void addContact(ContactEntry contact) {
        contact.setPhoneNumber(contact.getPhoneNumber().replace(" ", ""));
        int length = contact.getPhoneNumber().length();
        // For example, "+919876543210" has length 13, so substring(3) keeps "9876543210".
        if (length > 10) contact.setPhoneNumber(contact.getPhoneNumber().substring(length - 10));
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("phone_number", contact.getPhoneNumber());
        values.put("phone_number_original", contact.getPhoneNumberOriginal());
        values.put("blocked_timestamp", contact.getBlockedTimestamp().toString());
        db.insert("contacts1", null, values);
        db.close();
    }

    /**
     * Uses the same normalisation as addContact, so every stored row with that number is deleted.
     */
    public void removeContact(String phone_number) {
        phone_number = phone_number.replace(" ", "");
        int length = phone_number.length();
        if (length > 10) phone_number = phone_number.substring(length - 10);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts1", "phone_number" + " = ?", new String[]{String.valueOf(phone_number)});
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(contactsTableSql);
        db.execSQL(historyTableSql);
    }

    /**
     * Drops both tables before recreating them, so an upgrade discards all stored blocks and
     * history.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts1");
        db.execSQL("DROP TABLE IF EXISTS contactshistory1");
        onCreate(db);
    }

    /**
     * Tries an exact match on the normalised number first. If none is found, it drops one trailing
     * character at a time until a stored number equals that prefix. For example, input "98765432"
     * with stored "987654" queries "9876543" and then "987654", and matches. An empty input ends
     * in the catch, so null is returned.
     */
    public ContactEntry findContact(String phone_number1) {
        try {
            phone_number1 = phone_number1.replace(" ", "");
            int length = phone_number1.length();
            if (length > 10) phone_number1 = phone_number1.substring(length - 10);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor;

            cursor = db.query("contacts1", new String[]{"id", "name", "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number" + "=?",
                    new String[]{String.valueOf(phone_number1)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContactEntry contact = new ContactEntry(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                cursor.close();
                db.close();
                return contact;
            } else {
                // No exact match: retry with ever shorter prefixes of the number
                String number = phone_number1.substring(0, phone_number1.length() - 1);
                if (cursor != null) cursor.close();
                cursor = queryByNumber(db, number);
                // The loop stops at the first non-empty cursor or once the prefix is empty. The
                // cursor for the empty prefix is still checked below.
                while (number.length() > 0) {
                    if (cursor != null && cursor.getCount() > 0) {
                        break;
                    } else {
                        number = number.substring(0, number.length() - 1);
                        if (cursor != null) cursor.close();
                        cursor = queryByNumber(db, number);
                    }
                }
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ContactEntry contact = new ContactEntry(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    cursor.close();
                    db.close();
                    return contact;
                }
                if (cursor != null) cursor.close();
                db.close();
            }
        } catch (Exception e) {
            AppLogger.error("AppSQLiteOpenHelper", "Error in Get_Contact");
        }
        return null;
    }


    public List<ContactEntry> getAllContacts() {
        try {
            contacts.clear();
            SQLiteDatabase db = this.getWritableDatabase();
            // Reads columns by index, which relies on the table order: id, name, phone_number,
            // phone_number_original, blocked_timestamp.
            Cursor cursor = db.rawQuery("SELECT  * FROM " + "contacts1", null);

            if (cursor.moveToFirst()) {
                System.out.println("mydatabase problem occurs..." + cursor.moveToFirst());
                do {
                    System.out.println("mydatabase problem occurs do...");

                    int id = Integer.parseInt(cursor.getString(0));
                    String name = cursor.getString(1);
                    String phone_number = cursor.getString(2);
                    String phone_number_original = cursor.getString(3);
                    String blocked_timestamp = cursor.getString(4);
                    System.out.println("mydatabase problem occurs..." + name + "  " + phone_number + "  " + phone_number_original + "  ");

                    contacts.add(new ContactEntry(id, name, phone_number, phone_number_original, blocked_timestamp));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e("all_contact", "" + ex);
        }
        return contacts;
    }

    /**
     * Looks up history rows by exact match on the normalised number only, with no prefix fallback.
     * It returns a new list, empty when nothing matches, built with the ContactEntry constructor
     * that takes no name.
     */
    public List<ContactEntry> getHistoryFor(String number) {
        List<ContactEntry> history = new ArrayList<>();
        number = number.replace(" ", "");
        int length = number.length();
        if (length > 10) number = number.substring(length - 10);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                "contactshistory1",
                new String[]{"id", "phone_number", "phone_number_original", "blocked_timestamp"},
                "phone_number" + "=?",
                new String[]{String.valueOf(number)},
                null, null, null, null
        );
        System.out.println("mydatabase history insertion is done.Get_Contact....." + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    int id = Integer.parseInt(cursor.getString(0));
                    String phone_number = cursor.getString(1);
                    String phone_number_original = cursor.getString(2);
                    String blocked_timestamp = cursor.getString(3);
                    System.out.println("mydatabase history insertion is done.DataBasehistory...  " + phone_number + "  " + phone_number_original + "  " + blocked_timestamp);
                    ContactEntry contact = new ContactEntry(id, phone_number, phone_number_original, blocked_timestamp);
                    history.add(contact);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return history;
    }

    /**
     * Exact-match query with the same column order findContact reads by index. The caller must
     * close the returned cursor.
     */
    public final Cursor queryByNumber(SQLiteDatabase db, String number) {
        return db.query("contacts1", new String[]{"id", "name", "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number" + "=?",
                new String[]{String.valueOf(number)}, null, null, null, null);
    }
}
