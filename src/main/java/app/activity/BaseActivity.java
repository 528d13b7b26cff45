/*
 * Base activity that plays a right-to-left slide whenever an activity is started through it and a
 * left-to-right slide when it finishes. It does this by calling overridePendingTransition straight
 * after the framework call, which is when Android applies that call.
 */
package app.activity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder_pro.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        animateBackward();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        animateForward();
    }

    public void animateForward() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void animateBackward() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
