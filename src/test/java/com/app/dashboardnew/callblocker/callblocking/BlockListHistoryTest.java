package com.app.dashboardnew.callblocker.callblocking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.blocklist.ContactDatabase;
import app.data.entity.BlockedRecord;

@RunWith(RobolectricTestRunner.class)
public class BlockListHistoryTest {

    @Test
    public void listsTheTimesTheNumberWasBlocked() {
        ContactDatabase db = new ContactDatabase(RuntimeEnvironment.getApplication());
        db.insertHistory(new BlockedRecord("+91 5551234567", "+91 5551234567", "01/02/2025, 10:00:00 AM"));
        db.insertHistory(new BlockedRecord("5551234567", "5551234567", "02/02/2025, 11:30:00 AM"));
        db.insertHistory(new BlockedRecord("5550100200", "5550100200", "03/02/2025, 09:00:00 AM"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BlockListHistory.class)
                .putExtra("name", "alice  smith").putExtra("number", "5551234567");
        BlockListHistory screen = Robolectric.buildActivity(BlockListHistory.class, open).setup().get();

        assertEquals("(2)", ((TextView) screen.findViewById(R.id.blockcount)).getText().toString());
        assertEquals("AS", ((TextView) screen.findViewById(R.id.immagNameknown)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.nodata).getVisibility());
        ListView list = screen.findViewById(R.id.block_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("01/02/2025, 10:00:00 AM", row.getText().toString());
    }
}
