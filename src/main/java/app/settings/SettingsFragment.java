/*
 * Binds a call-recorder settings screen to stored preferences. onViewCreated reads each value
 * through PrefsHelper into a switch, radio, spinner, seek bar or option button, mostly with
 * listeners detached, then makes this fragment the one listener that writes changes back under the
 * matching key. Option buttons keep their chosen index in the view tag, which showOptionDialog and
 * saveOptionChoice share. A local broadcast registered in onCreate delivers a newly picked
 * recording folder, and the receiver stores it. moveRecordings then moves the existing files on a
 * background task with a progress dialog and broadcasts a list refresh. onResume resyncs the
 * password switch and, when the static contactsChanged flag is set, the contact count texts.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;

import app.common.Analytics;
import app.enums.TabType;
import app.fragments.BaseFragment;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance is the listener for every switch, radio, the spinner and the seek bar. Each
 * callback tells its source apart by comparing view ids against the bound fields, so two controls
 * sharing an id would be handled as the first one matched.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so it is shared by every instance. onResume reloads the selected and ignored contact
     * texts only while it is true, and resets it to false first.
     */
    public static boolean contactsChanged = false;
    public View hideIconView;
    public RelativeLayout recordingPathLayout;
    public Button changePasswordBtn, upgradeNowButton, backupButton;
    public CompoundButton notificationSwitch, passwordSwitch, callRecordSwitch, noCallLimitSwitch, showSoundFileSwitch, increaseVolumeSwitch,
            incomingToastSwitch, outgoingToastSwitch;
    public TextView recordingPathText, hiddenFileText, recordingDescText, selectedContactsText, ignoredContactsText,
            durationTextView;
    public LinearLayout selectedContactsLayout, nonSelectedContactsLayout;
    public RadioButton recordAllRadio, recordSelectedRadio, recordNonSelectedRadio;
    public SeekBar durationSeekBar;
    public Button callDeleteButton;
    public Button audioFormatButton;
    public Spinner audioSourceSpinner;
    public CardView backHistoryLayout;
    /**
     * Created by showMoveProgress just before the move task starts. It is advanced by that task's
     * progress callback and dismissed in its completion callback.
     */
    public ProgressDialog progressDialog;

    public static SettingsFragment newInstance(int sectionNumber) {
        return new SettingsFragment();
    }

    private void onAudioFormatClick(View view) {
        showOptionDialog((Button) view, "Select Audio Format", R.array.audio_format_options);
    }

    private void onCallDeleteClick(View view) {
        showOptionDialog((Button) view, "Select Auto Call Delete", R.array.call_delete_options);
    }

    /**
     * The button's tag must already hold its current index as an Integer, which onViewCreated
     * sets; a missing tag fails when it is unboxed. That index marks the checked row. Picking a
     * row hands the same options array to saveOptionChoice, so tag, text and stored index stay in
     * step.
     */
    public final void showOptionDialog(final Button button, String title, int arrayResId) {
        int index = (Integer) button.getTag();

        FragmentActivity activity = getActivity();
        String[] options = getResources().getStringArray(arrayResId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.recording_select_dialog_singlechoice, options);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(adapter, index, (dialog, which) -> saveOptionChoice(button, options, dialog, which));
        builder.create().show();
    }

    /**
     * Closes the dialog first, then records the chosen index in the tag and shows its label. The
     * index is stored under the key of the button found by id, so picking the third audio format
     * stores 2 in PREF_AUDIO_FORMAT. A button that is neither of the two only gets its tag and
     * text changed.
     */
    private void saveOptionChoice(Button button, String[] options, DialogInterface dialog, int which) {
        dialog.cancel();
        button.setTag(which);
        button.setText(options[which]);

        if (button.getId() == callDeleteButton.getId()) {
            PrefsHelper.putInt(getContext(), "PREF_RECORD_DELETE", which);
        } else if (button.getId() == audioFormatButton.getId()) {
            PrefsHelper.putInt(getContext(), "PREF_AUDIO_FORMAT", which);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver follows the fragment's
        // lifetime rather than its view's. A pick can therefore arrive while no view is bound,
        // which is why the receiver checks recordingPathText for null.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SELECT_PATH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pathReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_new, container, false);
    }


    /**
     * Hook called with the root view as the last step of onViewCreated, after every view is bound
     * and restored; it does nothing in this class.
     */
    public void onViewBound(View v) {
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View mMainView = view;
        backHistoryLayout = mMainView.findViewById(R.id.back_history_layout);
        changePasswordBtn = mMainView.findViewById(R.id.btn_change_password);

        upgradeNowButton = mMainView.findViewById(R.id.btn_upgrade_now);
        hideIconView = mMainView.findViewById(R.id.rl_hide_icon);
        // API levels above KITKAT hide the hide-icon row.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            hideIconView.setVisibility(View.GONE);
        }
        backupButton = mMainView.findViewById(R.id.btn_backup_id);

        notificationSwitch = mMainView.findViewById(R.id.sw_shownotification);
        passwordSwitch = mMainView.findViewById(R.id.sw_password);
        callRecordSwitch = mMainView.findViewById(R.id.sw_callrecord);
        noCallLimitSwitch = mMainView.findViewById(R.id.sw_no_call_limit);
        incomingToastSwitch = mMainView.findViewById(R.id.sw_incoming);
        outgoingToastSwitch = mMainView.findViewById(R.id.sw_outgoing);
        showSoundFileSwitch = mMainView.findViewById(R.id.sw_show_sound_file);
        increaseVolumeSwitch = mMainView.findViewById(R.id.sw_volume);

        audioSourceSpinner = mMainView.findViewById(R.id.sp_audio_source);
        audioFormatButton = mMainView.findViewById(R.id.sp_audio_format);
        callDeleteButton = mMainView.findViewById(R.id.sp_call_delete);

        durationSeekBar = mMainView.findViewById(R.id.sb_max_value);
        durationTextView = mMainView.findViewById(R.id.tv_record_durcation);

        recordingPathText = mMainView.findViewById(R.id.tv_recording_path);
        hiddenFileText = mMainView.findViewById(R.id.tv_hidden_file);
        selectedContactsText = mMainView.findViewById(R.id.tv_selected);
        ignoredContactsText = mMainView.findViewById(R.id.tv_non_selected);
        recordingDescText = mMainView.findViewById(R.id.tv_recording_desc);

        recordingPathText.setText(PrefsHelper.getString(getContext(), "PREF_RECORDING_PATH"));
        recordingPathLayout = mMainView.findViewById(R.id.ll_recording_path);

        LinearLayout recordAllLayout = mMainView.findViewById(R.id.ll_record_all);
        selectedContactsLayout = mMainView.findViewById(R.id.ll_record_selected);
        nonSelectedContactsLayout = mMainView.findViewById(R.id.ll_record_non_selected);
        recordAllRadio = mMainView.findViewById(R.id.rbtn_record_all);
        recordSelectedRadio = mMainView.findViewById(R.id.rbtn_record_selected);
        recordNonSelectedRadio = mMainView.findViewById(R.id.rbtn_record_non_selected);
        CardView callSettingImage = mMainView.findViewById(R.id.iv_call_setting);
        // API 28 and up hide the call settings card.
        if (Build.VERSION.SDK_INT >= 28)
            callSettingImage.setVisibility(View.GONE);

        // When no count text was saved, the label shows zero, built as "0 " followed by the
        // selected-contacts message; the ignored text below works the same way.
        String selectedString = PrefsHelper.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT", "0 " + getResources().getString(R.string.selected_contacts_msg));
        selectedContactsText.setText(selectedString);
        String ignoredString = PrefsHelper.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT", "0 " + getResources().getString(R.string.ignore_contacts_msg));

        ignoredContactsText.setText(ignoredString);
        // The listener is removed before the range and saved value are applied, so setProgress
        // does not run onProgressChanged and the label is filled in by hand instead. The maximum
        // is 60 and the default 30, and onProgressChanged keeps the low end at 1.
        durationSeekBar.setOnSeekBarChangeListener(null);
        durationSeekBar.setMax(60);


        // A stored 1 reads "1" plus the singular string; any other value, for example the default
        // 30, uses the plural string.
        int recordDuration = PrefsHelper.getInt(getContext(), "PREF_RECORD_DURATION", 30);
        durationTextView.setText(recordDuration + " "
                + getResources().getString(recordDuration == 1 ? R.string.min : R.string.mins));
        durationSeekBar.setProgress(recordDuration);
        durationSeekBar.setOnSeekBarChangeListener(this);

        audioSourceSpinner.setOnItemSelectedListener(null);

        audioFormatButton.setOnClickListener(this::onAudioFormatClick);
        callDeleteButton.setOnClickListener(this::onCallDeleteClick);

        // Detached while the saved values are applied, so restoring a switch neither writes its
        // own value back nor sends analytics; they are reattached after the values are in place.
        notificationSwitch.setOnCheckedChangeListener(null);
        passwordSwitch.setOnCheckedChangeListener(null);
        callRecordSwitch.setOnCheckedChangeListener(null);
        incomingToastSwitch.setOnCheckedChangeListener(null);
        outgoingToastSwitch.setOnCheckedChangeListener(null);
        showSoundFileSwitch.setOnCheckedChangeListener(null);
        // These two get their listener before setChecked, so restoring them runs onCheckedChanged
        // whenever the state differs from the layout's. For the no-limit switch that run is what
        // enables or disables the duration seek bar, and it rewrites the same preference.
        noCallLimitSwitch.setOnCheckedChangeListener(this);
        increaseVolumeSwitch.setOnCheckedChangeListener(this);

        audioSourceSpinner.setSelection(PrefsHelper.getInt(getContext(), "PREF_AUDIO_SOURCE_RECORDING", 0));

        int audioFormatIndex = PrefsHelper.getInt(getContext(), "PREF_AUDIO_FORMAT", 0);
        // The auto-delete choice defaults to index 4, the fifth entry of call_delete_options, and
        // the audio format to the first entry of its array.
        int callDeleteIndex = PrefsHelper.getInt(getContext(), "PREF_RECORD_DELETE", 4);

        // The tags hold the current index that showOptionDialog reads and must be set before
        // either button can be clicked.
        audioFormatButton.setTag(audioFormatIndex);
        callDeleteButton.setTag(callDeleteIndex);

        callDeleteButton.setText(getResources().getStringArray(R.array.call_delete_options)[callDeleteIndex]);
        audioFormatButton.setText(getResources().getStringArray(R.array.audio_format_options)[audioFormatIndex]);

        notificationSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "PREF_NOTIFICATION", true));
        callRecordSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "PREF_RECORD_CALLS", true));
        noCallLimitSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "PREF_NO_CALL_LIMIT", true));
        increaseVolumeSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", true));
        incomingToastSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", true));
        outgoingToastSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", false));
        showSoundFileSwitch.setChecked(PrefsHelper.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false));

        audioSourceSpinner.setOnItemSelectedListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        // The password switch is not restored here. onResume sets it from whether a password is
        // saved, and with this listener attached, that change runs the password branch of
        // onCheckedChanged.
        passwordSwitch.setOnCheckedChangeListener(this);
        callRecordSwitch.setOnCheckedChangeListener(this);
        incomingToastSwitch.setOnCheckedChangeListener(this);
        outgoingToastSwitch.setOnCheckedChangeListener(this);
        showSoundFileSwitch.setOnCheckedChangeListener(this);
        // The radios are attached before their saved state is applied below, so restoring them
        // runs onCheckedChanged too. That calls refreshRecordingDesc and rewrites the same
        // PREF_CONTACT_RECORD_ID.
        recordAllRadio.setOnCheckedChangeListener(this);
        recordSelectedRadio.setOnCheckedChangeListener(this);
        recordNonSelectedRadio.setOnCheckedChangeListener(this);
        int recordContactId = PrefsHelper.getInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);

        // Each mode logs its analytics event every time the view is created, not only when the
        // user changes it. Values other than 0, 1 or 2 check no radio and leave the layout's
        // description.
        if (recordContactId == 0) {
            Analytics.logEvent(getActivity(), "Setting_Page_Contact_To_Record", "RecordAllCall", "AN_Select_Record_All_Calls");

            recordAllRadio.setChecked(true);
            recordSelectedRadio.setChecked(false);
            recordNonSelectedRadio.setChecked(false);
            recordingDescText.setText(getString(R.string.call_recording_msg));
        }


        if (recordContactId == 1) {
            Analytics.logEvent(getActivity(), "Setting_Page_Contact_To_Record",
                    "RecordOnlySelectedContact", "AN_Record_Only_Selected_Contact");
            recordSelectedRadio.setChecked(true);
            recordAllRadio.setChecked(false);
            recordNonSelectedRadio.setChecked(false);

            recordingDescText.setText(getString(R.string.selected_recording_new));
        }

        // No description is set here; the radio listeners run refreshRecordingDesc, which gives
        // this mode the all-calls text.
        if (recordContactId == 2) {

            Analytics.logEvent(getActivity(), "Setting_Page_Contact_To_Record", "IngoreContacts",
                    "AN_Select_Ignore_Contact");

            recordNonSelectedRadio.setChecked(true);
            recordSelectedRadio.setChecked(false);
            recordAllRadio.setChecked(false);
        }


        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
            }
        });

        upgradeNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeNow();
            }
        });
        recordingPathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SelectFolderActivity.class));
            }
        });

        // Runs after the sound-file switch listener is attached. A hidden saved folder therefore
        // forces that switch off through onCheckedChanged, which stores false and renames the
        // recordings folder. Passing false suppresses the hidden-folder message when the screen
        // opens.
        updateHiddenFolderState(new File(PrefsHelper.getString(getContext(), "PREF_RECORDING_PATH")), false);
        selectedContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SelectedContactActivity.class));
            }
        });

        nonSelectedContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SelectedContactActivity.class).putExtra("isIgnored", true));
            }
        });
        // The history card and the backup button both open the same backup screen with NOTI set to
        // false.
        backHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackupScreen(false);
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackupScreen(false);
            }
        });

        // When CallUtils reports that call toasts should be hidden, the rows for both toast
        // switches are removed from the layout, though the switches keep their listeners.
        if (CallUtils.shouldHideCallToasts(getActivity())) {
            mMainView.findViewById(R.id.rl_incoming).setVisibility(View.GONE);
            mMainView.findViewById(R.id.rl_outgoing).setVisibility(View.GONE);
        }

        onViewBound(mMainView);
    }

    /**
     * Brings the description back in line with the contact mode checked now (selected contacts have
     * their own text, the other modes the all-calls one).
     */
    public void refreshRecordingDesc() {
        recordingDescText.setText(getString(recordSelectedRadio.isChecked()
                ? R.string.selected_recording_new : R.string.call_recording_msg));
    }

    /**
     * Buys the pro version through Play Billing. Once bought the premium card goes; otherwise the
     * screen says the upgrade was not completed.
     */
    public void onUpgradeNow() {
        final BillingClient client = BillingClient.newBuilder(getActivity()).setListener((responseCode, purchases) -> {
            // Purchase callback: the premium card is hidden only when the result is OK and at
            // least one purchase came back. Any other outcome, including OK with an empty list,
            // shows the not-completed message.
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
                getView().findViewById(R.id.cv_premium_layout).setVisibility(View.GONE);
            } else {
                showToast(getString(R.string.upgrade_not_completed));
            }
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The flow for the in-app item pro_version starts only after setup returns OK. A
                // failed setup or a lost connection shows nothing to the user.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    client.launchBillingFlow(getActivity(), BillingFlowParams.newBuilder()
                            .setSku("pro_version").setType(BillingClient.SkuType.INAPP).build());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Opens the tools screen on its backup tab, passing the tab as the name of TabType.BACKUP and
     * b under NOTI.
     */
    public final void openBackupScreen(boolean b) {
        Intent intent = new Intent(getContext(), ShowFragmentToolsActivity.class);
        intent.putExtra("type", TabType.BACKUP.name());
        intent.putExtra("NOTI", b);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a resume with no bound view. The switch mirrors whether a
        // non-empty password is saved. When that changes its state, the attached listener also
        // shows the change-password button and sets PREF_SHOW_PASSWORD, or hides the button and
        // clears the flag.
        if (passwordSwitch != null) {
            String password = PrefsHelper.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
            passwordSwitch.setChecked(!TextUtils.isEmpty(password));
        }

        // The flag is cleared before the texts are reloaded, so each change is applied on one
        // resume only.
        if (contactsChanged) {
            contactsChanged = false;
            if (selectedContactsText != null) {
                String selectedString = PrefsHelper.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT",
                        "0 " + getResources().getString(R.string.selected_contacts_msg));
                selectedContactsText.setText(selectedString);
            }
            if (ignoredContactsText != null) {
                String ignoredString = PrefsHelper.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT",
                        "0 " + getResources().getString(R.string.ignore_contacts_msg));
                ignoredContactsText.setText(ignoredString);
            }
        }
    }


    // Receives the folder picked in SelectFolderActivity and moves the existing recordings there.
    public BroadcastReceiver pathReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newPath = intent.getStringExtra("path");
            if (recordingPathText != null) {
                File recordingDir = new File(newPath);
                // An unwritable folder is refused with a message and nothing else changes: the
                // label, stored path and recordings stay as they were.
                if (!recordingDir.canWrite()) {
                    CallUtils.showMessage(recordingPathText, getResources().getString(R.string.cannot_write));
                    return;
                }
                recordingPathText.setText(newPath);
                // The previous path must be read before the new one is stored, because
                // moveRecordings needs the old folder as its source. Writability is checked first
                // so that an unwritable pick changes nothing. A hidden pick turns the switch off
                // while the old path is still stored, so its folder is renamed where the
                // recordings are before they move.
                String oldPath = PrefsHelper.getString(getContext(), "PREF_RECORDING_PATH");
                updateHiddenFolderState(recordingDir, true);
                PrefsHelper.putString(getContext(), "PREF_RECORDING_PATH", newPath);
                moveRecordings(oldPath, newPath);

            }
        }

    };


    /**
     * A hidden folder disables the sound-file switch and forces it off, so recordings there go to
     * the dot-prefixed subfolder. Otherwise the switch is only re-enabled and keeps its checked
     * state. showMessage is true for a new pick from the receiver and false when the screen opens.
     */
    public final void updateHiddenFolderState(File recordingDir, boolean showMessage) {
        if (recordingDir.isHidden()) {
            showSoundFileSwitch.setEnabled(false);
            showSoundFileSwitch.setChecked(false);
            hiddenFileText.setVisibility(View.VISIBLE);
            if (showMessage) {
                CallUtils.showMessage(recordingPathText, getResources().getString(R.string.hidden_folder));
            }
        } else {
            showSoundFileSwitch.setEnabled(true);
            hiddenFileText.setVisibility(View.GONE);
        }
    }

    /**
     * Shared state: moveRecordings fills it on the main thread, showMoveProgress sizes the dialog
     * from it, and the background task walks it. Each call to moveRecordings clears it first.
     */
    public List<File> recordingFiles = new ArrayList<>();


    /**
     * Gathers files from the old folder's recordings subfolder and its " Audio Recorder"
     * subfolder, then moves them off the main thread into the same subfolders under path. The
     * recordings subfolder name follows PREF_SHOW_SOUND_FILE: "Recordings" when it is on,
     * ".Recordings" when it is off. The same name is used on both sides.
     */
    public final void moveRecordings(String oldPath, final String path) {
        recordingFiles.clear();
        boolean showSoundFile = PrefsHelper.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
        final String recordingsDir = (showSoundFile ? "" : ".") + "Recordings";
        try {
            // Missing folders make listFiles return null and Arrays.asList throw. Each folder has
            // its own catch, so an absent one skips only itself.
            recordingFiles.addAll(Arrays.asList(new File(oldPath + File.separator + recordingsDir).listFiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            recordingFiles.addAll(Arrays.asList(new File(oldPath + File.separator + " Audio Recorder").listFiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When nothing is found, no dialog is shown and no task runs. The dialog must exist before
        // the task starts so that its progress updates have a bar to advance.
        if (recordingFiles.size() <= 0) return;
        showMoveProgress(path);
        AsyncTask<String, Integer, String> moveFileAsync = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (recordingFiles.size() > 0) {
                    String path = params[0];
                    // Both target folders are created up front; mkdirs leaves existing ones alone.
                    String newDir = path + File.separator + recordingsDir;
                    String audioDir = path + File.separator + " Audio Recorder";
                    new File(newDir).mkdirs();
                    new File(audioDir).mkdirs();
                    int processed = 0;
                    for (File file : recordingFiles) {
                        File dest = null;
                        // A file whose name contains the call tag goes to the recordings folder,
                        // and one containing the audio tag goes to the audio folder. Any other
                        // file stays where it is. The call tag is tested first when a name has
                        // both.
                        if (file.getName().contains(CallUtils.CALL_RECORDING_TAG)) {
                            dest = new File(newDir + File.separator + file.getName());
                        } else if (file.getName().contains(CallUtils.AUDIO_RECORDING_TAG)) {
                            dest = new File(audioDir + File.separator + file.getName());
                        }

                        if (dest != null && file != null) {
                            // When renameTo fails, for example across storage volumes,
                            // CallUtils.moveFile is used instead.
                            if (!file.renameTo(dest)) {
                                CallUtils.moveFile(file, dest);
                            }
                        }
                        // Counted even for skipped files, so with 5 files the bar reaches 5 of 5
                        // after the last one, whatever happened to each.
                        processed++;

                        publishProgress(processed);
                        try {
                            // Adds 10 ms per file, so moving 300 files takes at least 3 seconds.
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if (progressDialog != null) {
                    // Each update adds exactly one step, matching the single publishProgress per
                    // file, whatever value was sent.
                    progressDialog.incrementProgressBy(1);
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Dismisses the dialog and asks receivers of custom-event-name to refresh their
                // lists. Any exception thrown here is caught and ignored.
                try {
                    progressDialog.dismiss();
                    Intent intent = new Intent("custom-event-name");
                    intent.putExtra("listRefresh", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


                } catch (Exception e) {
                }


            }
        };

        // Runs on the thread pool executor rather than the default serial one, with path as the
        // single parameter that doInBackground reads as params[0].
        moveFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    public void showMoveProgress(String path) {
        // With total files the bar runs from 0 to total. The dialog ignores back and outside
        // touches, so it stays until onPostExecute dismisses it.
        int total = recordingFiles.size();
        if (total > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving) + " " + path);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(total);
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pathReceiver);

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id; most branches only store the new state under the control's key.
        if (buttonView.getId() == notificationSwitch.getId()) {
            PrefsHelper.putBoolean(getContext(), "PREF_NOTIFICATION", isChecked);
        } else if (buttonView.getId() == passwordSwitch.getId()) {
            if (isChecked) {
                Analytics.logEvent(getContext(), "Setting_Page_Password_Protection_switch",
                        "SettingPagePasswordProtectionSelected",
                        "AN_Password_Protection_Switch_Enable");

                // Turning the switch on without a saved password turns it back off. That re-enters
                // this method through the off branch, which clears PREF_SHOW_PASSWORD and the
                // stored password and hides the change button. Only then does
                // ChangePasswordActivity open, and onResume turns the switch on once a password
                // exists.
                String password = PrefsHelper.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
                if (TextUtils.isEmpty(password)) {
                    passwordSwitch.setChecked(false);
                    startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                    refreshRecordingDesc();
                    PrefsHelper.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                } else {
                    changePasswordBtn.setVisibility(View.VISIBLE);
                    PrefsHelper.putBoolean(getContext(), "PREF_SHOW_PASSWORD", true);
                }
            } else {

                Analytics.logEvent(getContext(), "Setting_Page_Password_Protection_switch",
                        "SettingPagePasswordProtectionDisable",
                        "AN_Password_Protection_Switch_Disable");

                // Turning protection off also erases the saved password, so turning it on again
                // requires setting a new one.
                PrefsHelper.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                changePasswordBtn.setVisibility(View.GONE);
                PrefsHelper.saveString(getContext(), "PREF_SAVE_PASSWORD", "");
            }
        } else if (buttonView.getId() == callRecordSwitch.getId()) {
            if (isChecked) {
                Analytics.logEvent(getContext(), "Setting_Page_Call_Recording", "CallRecordingOn",
                        "AN_CallRecordingSwitch_On");
            } else {
                Analytics.logEvent(getContext(), "Setting_Page_Call_Recording", "CallRecordingOff",
                        "AN_CallRecordingSwitch_Off"
                );

            }
            PrefsHelper.putBoolean(getContext(), "PREF_RECORD_CALLS", isChecked);
        } else if (buttonView.getId() == noCallLimitSwitch.getId()) {
            if (isChecked) {
                Analytics.logEvent(getContext(), "Setting_Page_NO_Limit", "NoLimitOn", "AN_NOLimitSwitch_ON");
            } else {
                Analytics.logEvent(getContext(), "Setting_Page_NO_Limit", "NoLimitOff",
                        "AN_NoLimitSwitch_Off"
                );
            }
            PrefsHelper.putBoolean(getContext(), "PREF_NO_CALL_LIMIT", isChecked);
            // The duration limit applies only without the no-limit option, so the seek bar is
            // enabled only while this switch is off.
            durationSeekBar.setEnabled(!isChecked);
        } else if (buttonView.getId() == increaseVolumeSwitch.getId()) {
            PrefsHelper.putBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", isChecked);
        } else if (buttonView.getId() == incomingToastSwitch.getId()) {
            PrefsHelper.putBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", isChecked);
        } else if (buttonView.getId() == outgoingToastSwitch.getId()) {
            PrefsHelper.putBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", isChecked);
        } else if (buttonView.getId() == showSoundFileSwitch.getId()) {
            PrefsHelper.putBoolean(getContext(), "PREF_SHOW_SOUND_FILE", isChecked);
            // Toggle the recordings folder between its hidden (dot-prefixed) and visible name.
            boolean showSoundFiles = PrefsHelper.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String recordingPath = PrefsHelper.getString(getContext(), "PREF_RECORDING_PATH");
            String oldDirName = (showSoundFiles ? "." : "") + "Recordings";
            String newDirName = (!showSoundFiles ? "." : "") + "Recordings";
            File oldDir = new File(recordingPath + File.separator + oldDirName);
            File newDir = new File(recordingPath + File.separator + newDirName);
            if (oldDir.renameTo(newDir)) {
                // Only a successful rename passes the moved folder's entries to
                // CallUtils.refreshFiles; the list-refresh broadcast below goes out either way.
                CallUtils.refreshFiles(getContext(), newDir.list());
            }
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("listRefresh", true);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else if (buttonView.getId() == recordAllRadio.getId()) {
            // Runs for both check and uncheck events. Checking one radio unchecks the previously
            // checked one, so a single tap calls refreshRecordingDesc at least twice. Only the
            // checked branch stores the id.
            refreshRecordingDesc();
            if (isChecked) {

                PrefsHelper.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                recordSelectedRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);
                // Set after the other radios are unchecked, so it has the final word over the text
                // their refreshRecordingDesc calls wrote.
                recordingDescText.setText(getString(R.string.call_recording_msg));
            }
        } else if (buttonView.getId() == recordSelectedRadio.getId()) {
            refreshRecordingDesc();
            if (isChecked) {
                recordingDescText.setText(getString(R.string.selected_recording_new));
                PrefsHelper.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                recordAllRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);
            }
        } else if (buttonView.getId() == recordNonSelectedRadio.getId()) {
            refreshRecordingDesc();
            if (isChecked) {
                // This mode sets no text of its own; refreshRecordingDesc gives it the all-calls
                // message.
                PrefsHelper.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                recordAllRadio.setChecked(false);
                recordSelectedRadio.setChecked(false);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == audioSourceSpinner.getId()) {
            // The position itself is stored as the source index, so the order of the spinner's
            // entries defines what each stored value means.
            PrefsHelper.putInt(getContext(), "PREF_AUDIO_SOURCE_RECORDING", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Zero becomes 1, so both the label and the stored duration stay between 1 and 60. The
        // setProgress(1) call runs this method again with 1.
        if (progress == 0) {
            progress = 1;
            seekBar.setProgress(1);
        }
        durationTextView.setText(progress + " " + getResources().getString(progress == 1 ? R.string.min : R.string.mins));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saved only when a touch drag ends, not on every step. The value is read after any clamp,
        // so dragging to 0 stores 1.
        PrefsHelper.putInt(getContext(), "PREF_RECORD_DURATION", seekBar.getProgress());
    }
}
