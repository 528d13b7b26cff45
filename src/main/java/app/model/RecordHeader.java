package app.model;

import com.google.android.gms.drive.Metadata;

/**
 * What every row holds: its type (0 a recording, 1 a header slot) and, for a backed-up
 * recording, its Drive file. Header slots are made as {@code new CallRecord()} of type 1. The
 * Drive parts are not Serializable and are left out when a row travels in an intent.
 */
public abstract class RecordHeader implements ListItem {
    public int type;
    public transient com.google.api.services.drive.model.File driveFile;
    public transient Metadata driveMetadata;

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewType() {
        return type;
    }

    public void setViewType(int type) {
        this.type = type;
    }

    @Override
    public com.google.api.services.drive.model.File getDriveFile() {
        return driveFile;
    }

    public void setDriveFile(com.google.api.services.drive.model.File driveFile) {
        this.driveFile = driveFile;
    }

    public Metadata getDriveMetadata() {
        return driveMetadata;
    }
}
