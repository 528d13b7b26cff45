/*
 * Exercises the call recording service end to end through phone state broadcasts under
 * Robolectric. answerCall sends ringing and then off-hook, checks that the receiver asked to start
 * the service, and builds the service from that intent. hangUp sends idle, checks for a stop
 * request, destroys the service and returns notification 1. The MediaRecorder shadow creates the
 * output file on start and can reject non-microphone sources, which drives the fallback to a
 * native WAV recorder. The tests cover an incoming call with its notification and Listen action,
 * an outgoing call's extras, an ignored number and that fallback.
 */
package com.app.autocallrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.app.autocallrecorder.activities.AppNotificationActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;

import app.model.CallRecord;
import app.recording.core.RecorderFactoryTest;
import app.models.ContactEntry;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallRecordServiceTest.DeviceMediaRecorder.class)
public class CallRecordServiceTest {
    private static final String NUMBER = "+15550123456";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device's MediaRecorder: creates its file on start; refuses the call sources when told. */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        /**
         * When true, start throws for every audio source except MIC; it is static so a test can
         * set it before the service builds its recorder, and reset clears it after each test.
         */
        static boolean callSourcesFail;

        @Implementation
        protected void start() {
            if (callSourcesFail && getAudioSource() != MediaRecorder.AudioSource.MIC) {
                throw new IllegalStateException("start failed");
            }
            // Opening and closing a stream on the output path makes the file exist as soon as
            // recording starts, which the incoming-call test asserts.
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.start();
        }
    }

    @After
    public void reset() {
        DeviceMediaRecorder.callSourcesFail = false;
    }

    /**
     * Broadcasts a phone state change carrying NUMBER, then idles the main looper so the
     * registered receivers run before the caller inspects started services.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone rings and the call is answered: runs the service the receiver starts. */
    private ServiceController<CallRecordService> answerCall() {
        // Ringing first delivers the incoming number; the off-hook state that follows triggers the
        // service start.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallRecordService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1 on the intent the
        // receiver produced.
        return Robolectric.buildService(CallRecordService.class, started).create().startCommand(0, 1);
    }

    /** The call ends: the receiver stops the service, which the system then destroys. */
    private Notification hangUp(ServiceController<CallRecordService> call) {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(CallRecordService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop request is only recorded here, so the test destroys the service itself to run
        // its teardown.
        call.destroy();
        // Id 1 is where the finished-call notice is expected; null comes back when none was
        // posted, which the ignore-list test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void incomingCallIsRecordedIntoTheRecordingsFolderAndItsNotificationsListenOpensTheCallPlayer() {
        ServiceController<CallRecordService> call = answerCall();
        File file = call.get().outputFile;
        assertTrue(call.get().isRecording);
        assertEquals(CallUtils.getRecordingsDir(app), file.getParentFile());
        // The file name carries the direction, spelled as the code spells it, followed by the
        // number.
        assertTrue(file.getName().contains("incomming_" + NUMBER));
        assertTrue(file.exists());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // While recording, the audio mode is in-communication; hanging up must restore normal
        // mode.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        Notification done = hangUp(call);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(app.getString(R.string.new_record_call), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NUMBER, done.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(call.get().isRecording);

        assertEquals(app.getString(R.string.listen_notification), done.actions[1].title.toString());
        // getSavedIntent unwraps the intent held by the action's PendingIntent so the test can
        // launch that screen directly.
        Intent listen = shadowOf(done.actions[1].actionIntent).getSavedIntent();
        AppNotificationActivity screen = Robolectric.buildActivity(AppNotificationActivity.class, listen).create().get();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallPlayerActivity.class.getName(), player.getComponent().getClassName());
        CallRecord record = (CallRecord) player.getSerializableExtra("call_data");
        assertEquals(file, record.file);
        assertEquals(NUMBER, record.number);
        assertTrue(record.isIncoming);
        assertTrue(screen.isFinishing());

        // With a password set, Listen goes through the PIN screen to the dashboard, which opens the player.
        PrefsHelper.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        // With the password flag on and PIN 1234 stored, Listen must pass through the PIN screen
        // instead of opening the player.
        PrefsHelper.putString(app, "PREF_SAVE_PASSWORD", "1234");
        screen = Robolectric.buildActivity(AppNotificationActivity.class, listen).create().get();
        // The PIN screen is built from the intent the notification screen started; entering the
        // stored PIN leads it to start the dashboard.
        PasswordPageActivity pin = Robolectric.buildActivity(PasswordPageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) pin.findViewById(R.id.etv_pin)).setText("1234");
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class, shadowOf(pin).getNextStartedActivity()).setup().get();
        // The dashboard reached after the PIN must still start the player with the same recording
        // file.
        assertEquals(file, ((CallRecord) shadowOf(home).getNextStartedActivity().getSerializableExtra("call_data")).file);
    }

    @Test
    public void aDialledCallStartsTheServiceAsOutgoingWithTheDialledNumber() {
        // The number comes from the new-outgoing-call broadcast; the off-hook broadcast after it
        // carries none, so the service must reuse the dialled number.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NUMBER, started.getStringExtra("mob_no"));
        assertEquals("outgoing", started.getStringExtra("call_type"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void aNumberOnTheIgnoreListIsNotRecorded() {
        ContactEntry entry = new ContactEntry();
        // The stored entry has spaces and lacks the +1 prefix of NUMBER, yet it is expected to
        // match the incoming number.
        entry.number = "555 0123 456";
        ArrayList<ContactEntry> ignored = new ArrayList<>();
        ignored.add(entry);
        PrefsHelper.saveContactList(app, "PREF_LIST_IGNORED", ignored);
        // The contact record mode read by the service is set to 2; with the list above, the call
        // is expected to leave no file, no notification and an empty folder.
        PrefsHelper.putInt(app, "PREF_CONTACT_RECORD_ID", 2);

        ServiceController<CallRecordService> call = answerCall();
        assertNull(call.get().outputFile);
        assertNull(hangUp(call));
        assertEquals(0, CallUtils.getRecordingsDir(app).list().length);
    }

    @Test
    public void whenTheCallSourcesFailTheNativeRecorderWritesAWav() throws Exception {
        DeviceMediaRecorder.callSourcesFail = true;
        // Feeds ShadowAudioRecord from the device source in RecorderFactoryTest so the native
        // recorder receives audio.
        ShadowAudioRecord.setSource(new RecorderFactoryTest.Device());
        ServiceController<CallRecordService> call = answerCall();
        // The native recorder starts off the test thread, so the test polls up to 100 times at 20
        // ms, about 2 s, until isRecording turns true.
        for (int i = 0; i < 100 && !call.get().isRecording; i++) {
            Thread.sleep(20);
        }
        assertTrue(call.get().isRecording);
        // Lets about 200 ms of audio be written so the file grows past its header.
        Thread.sleep(200);
        hangUp(call);

        File wav = call.get().outputFile;
        assertEquals(CallUtils.getRecordingsDir(app), wav.getParentFile());
        assertTrue(wav.getName().endsWith("_" + NUMBER + ".wav"));
        // More than 44 bytes means data was written beyond the standard 44-byte WAV header.
        assertTrue(wav.length() > 44);
        // After the fallback, the stored recording source is expected to be 2, which the next call
        // reads.
        assertEquals(2, PrefsHelper.getInt(app, "PREF_AUDIO_SOURCE_RECORDING", -1));

        // the next call starts on the native path, with a limit
        PrefsHelper.putBoolean(app, "PREF_NO_CALL_LIMIT", false);
        // With the call limit enabled, the second call is expected to start on the native path and
        // set isCallLimited.
        call = answerCall();
        for (int i = 0; i < 100 && !call.get().isRecording; i++) {
            Thread.sleep(20);
        }
        assertTrue(call.get().isCallLimited);
        hangUp(call);
    }
}
