package app.model;

import java.io.Serializable;

/**
 * A row of the recordings lists: type 0 is a recording, type 1 a header (ad) slot. Rows travel
 * in intents, so they are Serializable.
 */
public interface ListItem extends Serializable {
    int getType();

    /**
     * The row's file on Drive (REST model), or null for a local row.
     */
    com.google.api.services.drive.model.File getDriveFile();
}
