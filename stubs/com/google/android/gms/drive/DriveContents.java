/*
 * Stand-in for DriveContents of the Google Drive Android API, which is not served: the bytes of
 * an opened file, or of a new file until createFile writes them.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final InputStream input;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    DriveContents(InputStream input) {
        this.input = input;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    void close() throws IOException {
        if (input != null) {
            input.close();
        }
    }
}
