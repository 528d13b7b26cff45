/*
 * Robolectric tests of the block list. A ringing number that matches a blocked contact is ended
 * through TelecomManager and logged in the history. The BlockListHistory screen then counts and
 * lists that history. A lookup of an unlisted number closes the database, and contact images live
 * in their own table. CallEnder shadows TelecomManager so endCall only counts, and ring sends the
 * phone-state broadcasts of one unanswered call.
 */
package app.data.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.callblocker.callblocking.BlockListHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelecomManager;

import app.data.entity.BlockedRecord;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactDatabaseTest.CallEnder.class)
public class ContactDatabaseTest {

    /** Counts the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class CallEnder extends ShadowTelecomManager {
        /**
         * Counts endCall calls; only the first test reads it.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /**
     * Sends RINGING then IDLE with the number, idling the main looper after each so the receivers
     * handle one state before the next.
     */
    private static void ring(Context app, String number) {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void blockedCallIsEndedAndWrittenToTheHistoryThatItsScreenLists() {
        // Runs AsyncTask bodies on the calling thread, so work started by the blocked call is done
        // before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(app);
        // The blocked entry is spaced and has no prefix; the caller below rings as +915551234567
        // and is still ended, so matching ignores spacing and that prefix.
        db.insertContact(new BlockedRecord("555 123 4567", "Alice", "01/02/2025 10:00:00"));
        // Two history rows exist before any call: one for the same number in another format, and
        // one for an unrelated number.
        db.insertHistory(new BlockedRecord("+91 5551234567", "+91 5551234567", "01/02/2025, 10:00:00 AM"));
        db.insertHistory(new BlockedRecord("5550100200", "5550100200", "03/02/2025, 09:00:00 AM"));

        // An unlisted number rings through without being ended.
        ring(app, "5559999999");
        assertEquals(0, CallEnder.ended);
        ring(app, "+915551234567");
        assertEquals(1, CallEnder.ended);
        // The lookup by the bare number finds the earlier row plus the new one but not 5550100200;
        // the new row keeps the number as it rang.
        List<BlockedRecord> history = db.getContactHistory("5551234567");
        assertEquals(2, history.size());
        assertEquals("+915551234567", history.get(1).getOriginalNumber());

        // The screen takes name and number from its intent extras; a name with a double space
        // still gives the upper-cased initials of its two words.
        BlockListHistory screen = Robolectric.buildActivity(BlockListHistory.class, new Intent(app, BlockListHistory.class)
                .putExtra("name", "alice  smith").putExtra("number", "5551234567")).setup().get();
        // Two matching rows show as "(2)" and hide the empty-state view.
        assertEquals("(2)", ((TextView) screen.findViewById(R.id.blockcount)).getText().toString());
        assertEquals("AS", ((TextView) screen.findViewById(R.id.immagNameknown)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.nodata).getVisibility());
        ListView list = screen.findViewById(R.id.block_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 shows the time text of the history row inserted first, exactly as stored.
        assertEquals("01/02/2025, 10:00:00 AM", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ACR Database1").exists()); // kept in the app's own storage
    }

    @Test
    public void unblockedNumberLeavesTheDatabaseClosedAndContactImagesKeepTheirOwnTable() {
        Context app = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(app);
        db.insertContact(new BlockedRecord("5551234567", "Alice", "01/02/2025 10:00:00"));
        // getReadableDatabase on an open helper returns its cached handle, so this is the same
        // database isBlocked uses and then closes.
        SQLiteDatabase open = db.getReadableDatabase();
        assertFalse(ContactDatabase.isBlocked("5559999999", db));
        assertFalse(open.isOpen());

        ContactImageDatabase images = new ContactImageDatabase(app);
        ContentValues row = new ContentValues();
        row.put("contact_number", "5551234567");
        row.put("contact_uri", "content://com.android.contacts/contacts/1/photo");
        // Written straight into contact_images1 by column name, so the lookup is checked against
        // the raw table.
        images.getWritableDatabase().insert("contact_images1", null, row);
        assertEquals("content://com.android.contacts/contacts/1/photo", images.getContactImageUri("5551234567"));
    }
}
