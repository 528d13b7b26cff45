package app.recorder.features.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import com.app.autocallrecorder_pro.R;

import app.dialogs.AppBaseActivity;

import java.io.File;

/**
 * Base of the screens that play or handle a recording file: the app's screen helpers (banner,
 * toasts), sharing the file with other apps, and the toolbar's up arrow closing the screen.
 */
public class PlayerBaseActivity extends AppBaseActivity {

    /**
     * Offers the file to other apps through the system chooser; the app's FileProvider lends it
     * for reading.
     */
    public void shareFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_recording)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
