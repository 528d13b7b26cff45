package app.model;

/**
 * A row of the block history: when the number was blocked.
 */
public class HistoryEntry {
    public String timestamp;

    public HistoryEntry(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
