package app.interfaces;

import app.model.CallRecord;
import app.utils.ImageTarget;

import java.lang.ref.WeakReference;

/**
 * A row that ImageLoader fills: it keeps the load last started for it, and binds the record once
 * the contact's name and photo are in.
 */
public interface ImageBindable {
    void setImageTarget(WeakReference<ImageTarget> target);

    WeakReference<ImageTarget> getImageTarget();

    void bindRecord(CallRecord record);
}
