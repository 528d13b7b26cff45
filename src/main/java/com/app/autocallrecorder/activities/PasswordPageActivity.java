/*
 * Shows a PIN lock screen with an on-screen keypad and checks the typed PIN against the one saved
 * in preferences as the text changes. A match closes the screen. When the screen was opened from
 * the splash screen, a match first starts the home activity, passing on any click value or the
 * original extras. If no PIN is saved, the lock is skipped in onCreate in the same way. The keypad
 * allows at most six digits, a check starts at four digits, and the wrong-PIN error appears only
 * at six.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import app.dialogs.AppBaseActivity;
import app.fragments.PasswordRecoveryFragment;
import app.utils.CallUtils;
import app.utils.PrefsHelper;
import com.google.android.material.R;

public class PasswordPageActivity extends AppBaseActivity implements TextWatcher {
    public String savedPassword;
    public EditText pinField;

    /**
     * Appends the label of the pressed key. With "12345" shown, pressing "6" gives "123456", and
     * further presses are ignored because the length limit is reached.
     */
    public void onClickKeyPadButton(View view) {
        if (pinField.length() < 6) {
            final StringBuffer sb = new StringBuffer().append(pinField.getText().toString()).append(((Button) view).getText().toString());
            pinField.setText(sb.toString());
        }
    }

    /**
     * Removes the last character and always clears any wrong-PIN error, even when the field is
     * already empty.
     */
    public void onClickKeyPadButtonBack(View view) {
        if (pinField.length() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(pinField.getText().toString());
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                pinField.setText(sb);
            }
        }
        pinField.setError(null);
    }

    public void onClickKeyPadButtonCross(View view) {
        pinField.setText("");
        pinField.setError(null);
    }

    /**
     * The recovery fragment replaces the container and is added to the back stack, so back returns
     * to the keypad instead of leaving.
     */
    public void onClickPasswordRecovery(View view) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, new PasswordRecoveryFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved language index, 0 by default, is applied before super.onCreate and layout
        // inflation so the screen shows in that language.
        CallUtils.setLocale(this, PrefsHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        setContentView(com.app.autocallrecorder_pro.R.layout.activity_password_page);
        pinField = findViewById(com.app.autocallrecorder_pro.R.id.etv_pin);
        pinField.addTextChangedListener(this);
        savedPassword = PrefsHelper.getString(this, "PREF_SAVE_PASSWORD", "");
        // The forgot-password button is shown only when recovery is enabled in preferences.
        if (PrefsHelper.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) {
            findViewById(com.app.autocallrecorder_pro.R.id.ibtn_forget_password).setVisibility(View.VISIBLE);
        }
        // With no saved PIN the lock is skipped. A launch from the splash screen continues to the
        // home activity, and any other caller simply returns to the previous screen.
        if (TextUtils.isEmpty(savedPassword)) {
            if (getIntent().getBooleanExtra("from_splash", false)) {
                launchNextActivity();
            }
            finish();
        }
    }

    public final void launchNextActivity() {
        Intent intent = getIntent();
        String clickValue = intent.getStringExtra("click_value");
        try {
            // With no click value, every extra of the incoming intent is passed to the home
            // activity. With a click value, only that value is passed on.
            if (clickValue != null) {

                // Every click value is handed on to the home screen, which opens its tab or tool.
                switch (clickValue) {

                    case "gcm_feedback":
                        launchWithClickValue("gcm_feedback");
                        break;
                    case "gcm_rateapp":
                        launchWithClickValue("gcm_rateapp");
                        break;
                    case "gcm_shareapp":
                        launchWithClickValue("gcm_shareapp");
                        break;
                    case "gcm_removeads":
                        launchWithClickValue("gcm_removeads");

                        break;
                    default:
                        launchWithClickValue(clickValue);

                }
            } else {
                // Any failure to start the home activity is ignored, and the caller still finishes
                // this screen.
                startActivity(new Intent(this, CallUtils.getHomeClass(this)).putExtras(intent));

            }
        } catch (Exception ignored) {

        }


    }
    public final void launchWithClickValue(String clickValue){
        startActivity(new Intent(this, CallUtils.getHomeClass(this)).putExtra("click_value", clickValue));
    }
    /**
     * After the default back handling, the device home screen is started in a new task, so back
     * does not show the app behind the lock.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * For example, with a saved PIN of "1234", the values "1" to "123" are not checked, and "1234"
     * matches and closes the screen. With "123456" saved, "1234" does not match, and no error is
     * shown until six wrong digits are typed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String txt = pinField.getText().toString();
        if (txt.length() >= 4) {
            if (txt.equals(savedPassword)) {
                if (getIntent().getBooleanExtra("from_splash", false)) {
                    launchNextActivity();
                }
                finish();
            } else {
                if (txt.length() >= 6) {
                    pinField.setError(getResources().getString(com.app.autocallrecorder_pro.R.string.wrong_pin));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
