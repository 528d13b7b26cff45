/*
 * Shows a prompt screen built from the comma-separated "IN_APP_TEXT" intent extra. The first field
 * is an image address that ImageLoadTask downloads off the main thread into promptImage. The
 * second field is the tap action. Tapping the image either opens that action as a URI with
 * ACTION_VIEW, or loads it as an activity class by name. When the class can't be found or the view
 * intent fails, launchHome opens the home activity instead.
 */
package com.app.autocallrecorder.firebase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.autocallrecorder_pro.R;
import app.utils.CallUtils;

import java.io.InputStream;
import java.net.URL;

public class InAppPrompt extends Activity {

    public ImageView promptImage;

    public static void goToHome(InAppPrompt prompt) {
        prompt.launchHome();
    }

    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            // Only the first argument is read; a failed download or decode leaves bitmap null, and
            // onPostExecute then clears the image.
            String url = strings[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            promptImage.setImageBitmap(result);
        }
    }

    public final void launchHome() {
        final Intent intent = new Intent(this, CallUtils.getHomeActivity(this));
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.inapp);

        String text = getIntent().getStringExtra("IN_APP_TEXT");

        String[] arr = text.split(",");

        if (arr[0] != null) {
            // execute() runs before promptImage is assigned below, but onPostExecute is posted to
            // the main thread and can't run until onCreate returns, so the field is set by then.
            new ImageLoadTask().execute(arr[0]);
        }

        final String action = arr[1];

        promptImage = findViewById(R.id.iv);

        promptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any action containing "http" anywhere is treated as a link; anything else must
                // be a fully qualified class name that Class.forName can load.
                if (!action.contains("http")) {

                    Class<?> cls = null;
                    try {
                        cls = Class.forName(action);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (cls != null) {
                        finish();
                        final Intent intent = new Intent(InAppPrompt.this, cls);
                        startActivity(intent);
                    } else {
                        goToHome(InAppPrompt.this);
                    }
                } else {

                    try {
                        // finish() runs before the new screen starts, so this prompt is not left
                        // in the back stack on either branch.
                        finish();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(action));
                        startActivity(i);
                    } catch (Exception ex) {
                        goToHome(InAppPrompt.this);
                    }
                }
            }
        });
    }
}
