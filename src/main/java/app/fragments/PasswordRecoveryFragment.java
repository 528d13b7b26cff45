/*
 * Runs a security-question password recovery screen. The question text is read from preferences,
 * and the user types an answer. The answer is checked for presence and a four-character minimum,
 * then compared exactly with the stored answer. A match opens ChangePasswordActivity and finishes
 * the host activity. Submission comes from the toolbar's retitled menu item or from the keyboard's
 * action key. Leaving comes from the up arrow or the back key while the field has focus, and
 * either way pops the fragment back stack and hides the keyboard.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder_pro.R;

import app.utils.PrefsHelper;

public class PasswordRecoveryFragment extends Fragment {

    public EditText etvPasswordAnswer;
    public TextView tvPasswordQuestion;

    public final void goBack(){
        // Pops the back stack before hiding the keyboard; the field's window token is still valid
        // because the view is not destroyed until the pop is executed.
        this.getActivity().getSupportFragmentManager().popBackStack();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.etvPasswordAnswer.getWindowToken(), 0);
    }

    public final void submitAnswer(){

        String inputAnswer = this.etvPasswordAnswer.getText().toString();
        if(TextUtils.isEmpty(inputAnswer)){
            this.etvPasswordAnswer.setError(getResources().getString(R.string.enter_password_answer));
        }
        else if(inputAnswer.length() < 4){
            this.etvPasswordAnswer.setError(getResources().getString(R.string.answer_minimum_characters));
        }
        else {
            String crtAns = PrefsHelper.getString(getContext(), "PREF_SECURITY_ANSWER", "");
            // String.equals is case-sensitive and does no trimming, so "Rex" does not match a
            // stored "rex" or "Rex ".
            if(!inputAnswer.equals(crtAns)){
                this.etvPasswordAnswer.setError(getResources().getString(R.string.wrong_answer));
            }
            else {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.etvPasswordAnswer.getWindowToken(), 0);
                Intent changePasswordIntent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                // Finishing the host activity keeps back navigation from ChangePasswordActivity
                // from returning to this screen.
                getActivity().finish();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance){
        super.onCreate(savedInstance);
        // Required so the fragment's own options-menu callbacks below are invoked.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the change-password menu and retitles its next item to the done string.
        inflater.inflate(R.menu.cml_change_password,menu);
        MenuItem item = menu.findItem(R.id.menu_next);
        item.setTitle(getResources().getString(R.string.done));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        else if(id == R.id.menu_next){
            // After submitting, control falls through to the superclass call, whose result is
            // returned instead of true.
            submitAnswer();
        }else {
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_recovery, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The cast requires an AppCompatActivity host; the toolbar becomes the action bar so the
        // up arrow arrives as android.R.id.home.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etvPasswordAnswer = view.findViewById(R.id.etv_pin_ans);
        tvPasswordQuestion = view.findViewById(R.id.tv_msg_ans);
        tvPasswordQuestion.setText(PrefsHelper.getString(getContext(),"PREF_SECURITY_QUESTION","") + "");

        etvPasswordAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the Done action, on IME_NULL as sent for a hardware Enter key, or on
                // an action id equal to R.integer.track; returning true keeps the keyboard from
                // handling the action further.
                if(actionId == R.integer.track
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE){
                    callSubmit(PasswordRecoveryFragment.this);
                    return  true;
                }
                return false;
            }
        });
        // Lets the field take focus in touch mode, which it needs to receive the back key events
        // below.
        etvPasswordAnswer.setFocusableInTouchMode(true);
        // Both back key events on the focused field are consumed; the key-up goes back once, which
        // also hides the keyboard.
        etvPasswordAnswer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        callGoBack(PasswordRecoveryFragment.this);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Static forwarders used by the anonymous listeners above.
     */
    public static void callSubmit(PasswordRecoveryFragment fragment) {
        fragment.submitAnswer();
    }

    public static void callGoBack(PasswordRecoveryFragment fragment) {
        fragment.goBack();
    }
}
