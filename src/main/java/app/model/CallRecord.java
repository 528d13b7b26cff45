package app.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Date;

/**
 * A call recording: its file, the other party's number and contact name, when it was made, and
 * what the rows show of it. The contact's name and photo are filled in later by ImageLoader,
 * which then sets imageLoaded. Pictures are not Serializable and are left out in intents.
 */
public class CallRecord extends RecordHeader {
    public File file;
    public String number;
    public String name;
    public Date date;
    /**
     * The date and the time of day as shown in a row.
     */
    public String dateTime;
    public String time;
    public String duration;
    public String size;
    public String location;
    public boolean isFavorite;
    public boolean isIncoming;
    public boolean imageLoaded;
    public transient Bitmap photo;
    public transient Drawable icon;
    public transient Drawable avatarBackground;
}
