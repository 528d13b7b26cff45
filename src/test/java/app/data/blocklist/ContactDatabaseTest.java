package app.data.blocklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelecomManager;

import app.data.entity.BlockedRecord;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactDatabaseTest.CallEnder.class)
public class ContactDatabaseTest {

    /** Counts the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class CallEnder extends ShadowTelecomManager {
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private static void ring(Context app, String number) {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void blockedCallIsEndedAndWrittenToTheHistory() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(app);
        db.insertContact(new BlockedRecord("555 123 4567", "Alice", "01/02/2025 10:00:00"));

        ring(app, "5559999999");
        assertEquals(0, CallEnder.ended);
        ring(app, "+915551234567");
        assertEquals(1, CallEnder.ended);
        List<BlockedRecord> history = db.getContactHistory("5551234567");
        assertEquals(1, history.size());
        assertEquals("+915551234567", history.get(0).getOriginalNumber());
    }
}
