/*
 * Holds one audio recording row for the recordings lists. Several accessors are aliases over the
 * same field: getName and getFileName both read name, setPath and setFilePath both write path, and
 * getPath, getLocalPath and getLocation all return it.
 */
package app.model;

/**
 * An audio recording (voice recorder): file name and path, size in bytes, duration in
 * milliseconds, and its creation and last-modified times in epoch milliseconds.
 */
public class RecordingItem extends RecordHeader {
    private String name;
    private String path;
    private long size;
    private long duration;
    private long creationTime;
    private long modifiedTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }

    public void setFileName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return path;
    }

    public String getLocation() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * Returns modifiedTime. AppState's loader sets it equal to the creation time parsed from the
     * file name, so on those rows it gives the time the name records, not the file's last change.
     */
    public long getTimestamp() {
        return modifiedTime;
    }
}
