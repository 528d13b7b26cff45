package app.data.entity;

/**
 * A row of ContactDatabase's blocker tables: a blocked number (contacts1) or one time it was
 * blocked (contactshistory1, which has no name). number is the number as stored, its last ten
 * digits; originalNumber the number as it was given.
 */
public class BlockedRecord {
    public int id;
    public String name;
    public String number;
    public String originalNumber;
    public String timestamp;

    public BlockedRecord(int id, String name, String number, String originalNumber, String timestamp) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.originalNumber = originalNumber;
        this.timestamp = timestamp;
    }

    public BlockedRecord(int id, String number, String originalNumber, String timestamp) {
        this(id, null, number, originalNumber, timestamp);
    }

    /**
     * A new record: the number is kept as given, ContactDatabase shortens it when it stores it.
     */
    public BlockedRecord(String number, String name, String timestamp) {
        this(0, name, number, number, timestamp);
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
