/*
 * Collects a new PIN, its confirmation, a security question and an answer, and stores them in
 * preferences when the menu's Next item is chosen. The four fields are looked up once in onCreate,
 * and onOptionsItemSelected sends Next to savePassword and up to finish. savePassword checks the
 * fields in a fixed order and marks only the first one that fails, so the user fixes one problem
 * at a time.
 */
package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder_pro.R;

import app.dialogs.AppBaseActivity;
import app.utils.PrefsHelper;

/**
 * Sets or changes the PIN that PasswordPageActivity asks for, with the security question and answer
 * that PasswordRecoveryFragment checks. Next (menu cml_change_password) stores them and closes.
 */
public class ChangePasswordActivity extends AppBaseActivity {
    public EditText etvPin;
    public EditText etvConfirmPin;
    public EditText etvQuestion;
    public EditText etvAnswer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etvPin = findViewById(R.id.etv_new_pin);
        etvConfirmPin = findViewById(R.id.etv_confirm_pin);
        etvQuestion = findViewById(R.id.etv_question);
        etvAnswer = findViewById(R.id.etv_answer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_next) {
            savePassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The lock screen takes 4 to 6 digits and the recovery screen answers of 4 or more characters,
     * so those are the limits here.
     */
    public final void savePassword() {
        // The PIN and answer are taken exactly as typed, while the question is trimmed, so a
        // question of only spaces counts as empty.
        String pin = etvPin.getText().toString();
        String question = etvQuestion.getText().toString().trim();
        String answer = etvAnswer.getText().toString();
        // Length is checked before the match: "123" typed twice fails the length check, while
        // "1234" and "1235" pass it and then fail the match.
        if (pin.length() < 4 || pin.length() > 6) {
            etvPin.setError(getString(R.string.pin_length));
        } else if (!pin.equals(etvConfirmPin.getText().toString())) {
            etvConfirmPin.setError(getString(R.string.pin_mismatch));
        } else if (question.isEmpty()) {
            etvQuestion.setError(getString(R.string.enter_security_question));
        } else if (answer.length() < 4) {
            etvAnswer.setError(getString(R.string.answer_minimum_characters));
        } else {
            // All five values are written only after every check passes, so a rejected attempt
            // leaves the stored PIN, question and answer unchanged.
            PrefsHelper.saveString(this, "PREF_SAVE_PASSWORD", pin);
            PrefsHelper.putBoolean(this, "PREF_SHOW_PASSWORD", true);
            PrefsHelper.saveString(this, "PREF_SECURITY_QUESTION", question);
            PrefsHelper.saveString(this, "PREF_SECURITY_ANSWER", answer);
            PrefsHelper.putBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", true);
            showToast(getString(R.string.password_saved));
            finish();
        }
    }
}
