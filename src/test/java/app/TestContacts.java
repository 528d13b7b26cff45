package app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** The phone's contacts in a test: each test's subclass answers the query; nothing is stored. */
public abstract class TestContacts extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
