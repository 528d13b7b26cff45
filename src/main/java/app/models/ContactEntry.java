package app.models;

/**
 * A contact of the record and ignore lists: name, number, and whether it is ticked in the list.
 */
public class ContactEntry {
    public String name;
    public String number;
    public boolean selected;
}
