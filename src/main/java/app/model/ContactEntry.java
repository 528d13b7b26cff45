package app.model;

/**
 * A row of ContactsDatabase's blocker tables: a blocked number (contacts1) or one time it was
 * blocked (contactshistory1, which has no name). phoneNumber is the number as stored, its last ten
 * digits; phoneNumberOriginal the number as it was given.
 */
public class ContactEntry {
    public int id;
    public String name;
    public String phoneNumber;
    public String phoneNumberOriginal;
    public String blockedTimestamp;

    public ContactEntry(int id, String name, String phoneNumber, String phoneNumberOriginal, String blockedTimestamp) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.phoneNumberOriginal = phoneNumberOriginal;
        this.blockedTimestamp = blockedTimestamp;
    }

    public ContactEntry(int id, String phoneNumber, String phoneNumberOriginal, String blockedTimestamp) {
        this(id, null, phoneNumber, phoneNumberOriginal, blockedTimestamp);
    }

    /**
     * A new entry: the number is kept as given, ContactsDatabase.addContact shortens it.
     */
    public ContactEntry(String number, String name, String blockedTimestamp) {
        this(0, name, number, number, blockedTimestamp);
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberOriginal() {
        return phoneNumberOriginal;
    }

    public String getBlockedTimestamp() {
        return blockedTimestamp;
    }

    public String getDate() {
        return blockedTimestamp;
    }
}
