package app.data.entity;

import app.model.ContactEntry;

/**
 * A row of ContactDatabase's blocker tables. They are the tables ContactsDatabase keeps in the same
 * file, so this is its ContactEntry under the member names ContactDatabase uses: number is the
 * stored number, originalNumber the number as given, timestamp when it was blocked.
 */
public class BlockedRecord extends ContactEntry {

    public BlockedRecord(int id, String name, String number, String originalNumber, String timestamp) {
        super(id, name, number, originalNumber, timestamp);
    }

    public BlockedRecord(int id, String number, String originalNumber, String timestamp) {
        super(id, number, originalNumber, timestamp);
    }

    /**
     * A new record: the number is kept as given, ContactDatabase shortens it when it stores it.
     */
    public BlockedRecord(String number, String name, String timestamp) {
        super(number, name, timestamp);
    }

    public void setNumber(String number) {
        setPhoneNumber(number);
    }

    public String getOriginalNumber() {
        return getPhoneNumberOriginal();
    }

    public String getTimestamp() {
        return getBlockedTimestamp();
    }
}
