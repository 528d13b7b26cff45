package app.model;

/**
 * A row of the block lists: a contact's name and number.
 */
public class ContactItem {
    public String name;
    public String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
