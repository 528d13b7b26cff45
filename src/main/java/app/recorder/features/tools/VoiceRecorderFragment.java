/*
 * Drives one Recorder at a time from a single button: a null recorder means idle, so a click
 * starts, and otherwise it stops. filePathNoFormat carries the name chosen in startRecording over
 * to stopRecording, which hands it, with ".wav" added, to AudioSavedActivity. The local receiver
 * is registered with the view and removed with it, and onDestroyView also stops a recording still
 * running.
 */
package app.recorder.features.tools;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.AudioSavedActivity;

import app.fragments.BaseFragment;
import app.recording.core.Recorder;
import app.recording.core.RecorderFactory;
import app.utils.CallUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The voice recorder tool (ToolType.VOICERECORDING): start records the microphone into
 * AudioRec_yyyyMMdd_HHmmss.wav in the audio recordings folder; stop finishes the file and opens
 * AudioSavedActivity on it, whose Save ("page_recording_save") sends the home screen
 * "Saved_AUdio_Recording" to show the recordings tab again and closes this tool's screen.
 */
public class VoiceRecorderFragment extends BaseFragment {
    /**
     * Request code sent with the microphone permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO = 301;

    public Recorder recorder;
    public String filePathNoFormat;
    public Button recordButton;

    private final BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the Save event from the saved-recording screen acts here; other events on the
            // same "custom-event-name" action are ignored.
            if ("page_recording_save".equals(intent.getStringExtra("listenerEvent"))) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("Saved_AUdio_Recording").putExtra("Saved_AUdio_Recording", true));
                getActivity().finish();
            }
        }
    };

    public VoiceRecorderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_recorder, container, false);
        recordButton = view.findViewById(R.id.btn_record);
        // recorder doubles as the button's state: it is set only after a successful start, and
        // cleared on stop or on a failed start.
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(saveReceiver, new IntentFilter("custom-event-name"));
        return view;
    }

    public void startRecording() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for the microphone and returns; the permission result calls startRecording
            // again once it is granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // Locale.US keeps the digits in the name ASCII whatever the device language. The name
        // carries no extension, and the recorder is given the path bare.
        String name = CallUtils.AUDIO_RECORDING_TAG + new SimpleDateFormat(CallUtils.DATE_PATTERN, Locale.US).format(new Date());
        filePathNoFormat = new File(CallUtils.getAudioRecordingsDir(requireContext()), name).getPath();
        try {
            // Records 44100 Hz, mono, 16-bit PCM from the microphone. Any exception while creating
            // or starting leaves recorder null, so the next tap tries again, and the exception's
            // message is shown.
            recorder = RecorderFactory.INSTANCE.createRecorder(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, filePathNoFormat);
            recorder.start();
        } catch (Exception e) {
            recorder = null;
            showToast(e.getMessage());
            return;
        }
        // The label changes only after a successful start, so a refused permission or a failure
        // leaves it reading start.
        recordButton.setText(R.string.stop_recording);
    }

    public void stopRecording() {
        // The file is finished before AudioSavedActivity opens it. ".wav" is added here because
        // filePathNoFormat holds the name without an extension.
        recorder.stop();
        recorder = null;
        recordButton.setText(R.string.start_recording);
        Intent intent = new Intent(getActivity(), AudioSavedActivity.class);
        intent.putExtra("key_file_path", filePathNoFormat + ".wav");
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only one permission was asked for. A denial
        // leaves the button idle.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(saveReceiver);
        // A recording still running when the view goes is stopped here, since the button that
        // would stop it is gone.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }
}
