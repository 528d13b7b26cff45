package app.data.blocklist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.telecom.TelecomManager;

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

    @Test
    public void blockedCallIsEndedAndWrittenToTheHistory() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        ContactDatabase db = new ContactDatabase(app);
        db.insertContact(new BlockedRecord("5551234567", "Alice", "01/02/2025 10:00:00"));

        ContactDatabase.blockIncomingCall(app, "5559999999");
        assertEquals(0, CallEnder.ended);
        ContactDatabase.blockIncomingCall(app, "+915551234567");
        assertEquals(1, CallEnder.ended);
        List<BlockedRecord> history = db.getContactHistory("5551234567");
        assertEquals(1, history.size());
        assertEquals("+915551234567", history.get(0).getOriginalNumber());
    }
}
