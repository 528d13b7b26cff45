package app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import app.interfaces.ImageBindable;
import app.model.CallRecord;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * One load of a record's contact name and photo (else, for a named contact, its letter avatar)
 * for a row. fetch runs off the main thread; deliver runs on it and binds the row only if this is
 * still the row's latest load (a recycled row has started another).
 */
public class ImageTarget {
    public final WeakReference<ImageBindable> rowRef;
    public final CallRecord record;

    public ImageTarget(ImageBindable row, CallRecord record) {
        this.rowRef = new WeakReference<>(row);
        this.record = record;
    }

    public void fetch(Context context) {
        if (record.date != null && record.dateTime == null) {
            record.dateTime = CallUtils.formatDate(record.date);
            record.time = CallUtils.formatTime(record.date);
        }
        if (!TextUtils.isEmpty(record.number)) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(record.number));
            String photoUri = null;
            try (Cursor cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    record.name = cursor.getString(0);
                    photoUri = cursor.getString(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (photoUri != null) {
                try (InputStream in = resolver.openInputStream(Uri.parse(photoUri))) {
                    record.photo = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (record.photo == null && !TextUtils.isEmpty(record.name)) {
                // The contact list's letter avatar: the name's first letter on its colour.
                record.icon = record.avatarBackground = TextDrawable.builder().round().build(String.valueOf(record.name.charAt(0)),
                        ColorGenerator.MATERIAL.getColor(record.name + record.number));
            }
        }
        record.imageLoaded = true;
    }

    public void deliver() {
        ImageBindable row = rowRef.get();
        if (row != null && row.getImageTarget() != null && row.getImageTarget().get() == this) {
            row.bindRecord(record);
        }
    }
}
