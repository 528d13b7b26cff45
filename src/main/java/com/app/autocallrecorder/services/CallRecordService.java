/*
 * Records a phone call's audio into a file while the call lasts. OutgoingReceiver starts the
 * service with number and call-type extras, and onStartCommand passes them to startRecordingCall.
 * That method applies the settings and contact filters, creates the output file, raises call
 * volume and calls startRecording. prepareRecorder picks a source by audioSourceIndex (0
 * VOICE_CALL, 1 VOICE_RECOGNITION, 2 the ProcessingManager path, 3 and 4 MIC), and each failure
 * moves to the next one through advanceAudioSource. The index that first starts is saved for the
 * next call. stopRecording is the teardown reached from errors, max duration, the notification's
 * stop button, processor callbacks and onDestroy.
 */
package com.app.autocallrecorder.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.activities.AppNotificationActivity;
import com.app.autocallrecorder.receiver.OutgoingReceiver;
import com.app.autocallrecorder_pro.R;
import com.app.engine.SplashActivity;

import app.recording.core.ProcessingManager;
import app.recording.core.RecordingListener;
import app.common.Analytics;
import app.ads.FullScreenAdLoader;
import app.settings.AppState;
import app.models.ContactEntry;
import app.common.AppLogger;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.pelrelin.app.ProcessingBase;

/**
 * Foreground service that records phone call audio.
 * <p>
 * Started and stopped by {@link com.app.autocallrecorder.receiver.OutgoingReceiver}.
 * Manages the MediaRecorder lifecycle, a live-recording notification, and audio-source fallback
 * (VOICE_CALL -> VOICE_RECOGNITION -> {@link ProcessingManager} -> MIC).
 */
public class CallRecordService extends Service implements MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener, RecordingListener {
    /**
     * Re-read from preferences on every startRecordingCall; together with recordCallsEnabled it
     * decides whether showRecordedNotification posts anything.
     */
    public boolean notifyEnabled = true;
    public boolean isRecording = false;

    public File outputFile = null;
    public MediaRecorder mediaRecorder = null;

    public String phoneNumber = null;
    public String callType = null;
    /**
     * Chooses the audio source in prepareRecorder; it only grows during one call, and any value
     * above 4 ends the attempt.
     */
    public int audioSourceIndex;
    public int outputFormat;
    public int maxDurationMinutes;
    public boolean isCallLimited;

    /**
     * Call volume from before recording; -1 means nothing was saved, and stopRecording restores
     * the volume only when this differs from -1.
     */
    public int savedVolume = -1;

    public boolean recordCallsEnabled = true;
    public Notification notification;
    public AudioManager audioManager;
    public ProcessingManager recordingProcessor;
    public StopRecordingReceiver stopReceiver;

    /**
     * The timer's identity is compared by each tick, so a tick from a cancelled timer can tell it
     * is stale.
     */
    public Timer timer;
    public RemoteViews notificationView;
    public int elapsedSeconds = 0;

    @Override
    public void onCreate() {
        // A service started with startForegroundService must call startForeground promptly. Id 2
        // is also the id of the live-recording notification, so later notify(2) calls replace this
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppApplication.foregroundNotification != null)
                startForeground(2, AppApplication.foregroundNotification);
            else
                startForeground(2, AppApplication.buildForegroundNotification(this));
        }
        super.onCreate();
    }

    /**
     * Starts recording the call with the given number and call type.
     */
    public void startRecordingCall(String phone, String type) {
        // A second start command during an active recording is ignored, so the recorder and output
        // file in use are not replaced.
        if (this.isRecording) {
            return;
        }
        Context context = getApplicationContext();

        // Final guard — user disabled recording in settings
        this.recordCallsEnabled = PrefsHelper.getBoolean(context, "PREF_RECORD_CALLS", true);
        this.notifyEnabled = PrefsHelper.getBoolean(context, "PREF_NOTIFICATION", true);
        // stopRecording also stops the service, so a disabled setting ends it straight away.
        if (!recordCallsEnabled) {
            stopRecording();
            return;
        }

        this.phoneNumber = phone;
        this.callType = type;

        // Restore last known-good audio source preference
        this.audioSourceIndex = PrefsHelper.getInt(context, "PREF_AUDIO_SOURCE_RECORDING", -1);
        AppLogger.debug("CallRecordService", "Hello check audio source for recording  ausioSource = " + audioSourceIndex + "   ");
        // -1 means no source has worked before, so the attempt begins at VOICE_CALL.
        if (audioSourceIndex == -1) {
            this.audioSourceIndex = 0;
        }

        // Contact allow/ignore-list filter
        int contactMode = PrefsHelper.getInt(context, "PREF_CONTACT_RECORD_ID", 0);
        // Mode 1 records only numbers in the selected list; mode 2 records every number except
        // those in the ignored list; any other value records all calls.
        if (contactMode == 1) {
            if (!isNumberInList(context, phone, "PREF_LIST_SELECTED")) {
                stopRecording();
                return;
            }
        } else if (contactMode == 2) {
            if (isNumberInList(context, phone, "PREF_LIST_IGNORED")) {
                stopRecording();
                return;
            }
        }

        this.outputFormat = MediaRecorder.OutputFormat.AMR_NB;
        // Defaults to 30 minutes, but prepareRecorder applies it only when isCallLimited is true.
        this.maxDurationMinutes = PrefsHelper.getInt(context, "PREF_RECORD_DURATION", 30);

        this.outputFile = CallUtils.createOutputFile(context, phone, type, outputFormat);

        if (this.outputFile == null) {
            this.mediaRecorder = null;
            stopRecording();
            return;
        }

        try {
            this.audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

            // Above Android P the audio mode is switched to MODE_IN_COMMUNICATION; stopRecording
            // switches it back to MODE_NORMAL under the same version check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

            if (audioManager != null) {
                // Saved before raising the volume, so stopRecording can put it back after the
                // call.
                this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                boolean setMaxVolume = PrefsHelper.getBoolean(context, "PREF_INCREASE_CALL_VOLUME", true);
                if (setMaxVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
            }
            startRecording(context);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a recorder that may have been partly configured before the failure, then
            // tears everything down.
            if (this.mediaRecorder != null) {
                this.mediaRecorder.release();
            }
            this.mediaRecorder = null;
            stopRecording();
        }
    }

    /**
     * Moves to the next audio source and retries recording.
     */
    public final void advanceAudioSource(Context context) {
        AppLogger.debug("CallRecordService", "RecordService setAudioSourcePostion ..: " + audioSourceIndex);
        // Because the index only increases, the chain advanceAudioSource, startRecording,
        // prepareRecorder ends after at most five sources.
        audioSourceIndex++;
        AppLogger.debug("CallRecordService", "RecordService setAudioSourcePostion ..: " + audioSourceIndex);
        startRecording(context);
    }

    /**
     * Prepares the MediaRecorder for the current audio source and output format.
     *
     * @return true if the recorder is ready to start
     */
    public final boolean prepareRecorder(Context context) {
        // Indices 3 and 4 both reach the MIC case, so MIC gets two tries before index 5 gives up.
        if (audioSourceIndex > 4) {
            stopRecording();
            return false;
        }
        if (this.mediaRecorder != null) {
            // reset() returns the recorder to its idle state, so it can be configured again after
            // a failed earlier attempt.
            this.mediaRecorder.reset();
            // The preference is inverted and defaults to true, so by default there is no duration
            // limit.
            this.isCallLimited = !PrefsHelper.getBoolean(context,
                    "PREF_NO_CALL_LIMIT",
                    true);
            try {
                switch (this.audioSourceIndex) {
                    case 0:
                        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                        break;
                    case 1:
                        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                        break;
                    case 2:
                        // Index 2 hands recording to ProcessingManager and returns false, so
                        // startRecording never calls mediaRecorder.start() for this path. Results
                        // come back through this class's RecordingListener methods, because
                        // processRecording passes the service to start.
                        processRecording(context);
                        return false;
                    default:
                        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                advanceAudioSource(context);
                return false;
            }
            // MediaRecorder requires this order: audio source before output format, and format
            // before encoder, output file and prepare().
            this.mediaRecorder.setOutputFormat(this.outputFormat);
            this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.mediaRecorder.setOutputFile(this.outputFile.getAbsolutePath());

            this.mediaRecorder.setAudioEncodingBitRate(48000);
            this.mediaRecorder.setAudioSamplingRate(16000);

            AppLogger.debug("CallRecordService", "Hello in startRecord isMic 11 = " + this.outputFile.getAbsolutePath() + "  " + isCallLimited);
            if (this.isCallLimited) {
                // Minutes are converted to milliseconds; for example 30 gives 30 * 60 * 1000 =
                // 1,800,000, after which onInfo receives MAX_DURATION_REACHED.
                this.mediaRecorder.setMaxDuration(this.maxDurationMinutes * 60 * 1000);
            }

            this.mediaRecorder.setOnInfoListener(this);
            this.mediaRecorder.setOnErrorListener(this);

            try {
                AppLogger.debug("CallRecordService", "Hello in startRecord isMic try =   " + this.mediaRecorder);
                // A prepare failure ends the whole recording rather than trying another source.
                this.mediaRecorder.prepare();
            } catch (IOException e) {
                AppLogger.debug("CallRecordService", "Hello in startRecord isMic catch =   " + this.mediaRecorder);
                mediaRecorder.release();
                mediaRecorder = null;
                e.printStackTrace();
                stopRecording();
                return false;
            }
        }
        return true;
    }

    public final void processRecording(Context context) {
        if (context == null) {
            return;
        }
        // A new processor is made for each attempt; stopRecording releases it and clears the
        // field.
        this.recordingProcessor = new ProcessingManager();
        this.recordingProcessor.start(this);
        final Bundle data = new Bundle();
        ProcessingBase.BundleKeys keys = ProcessingBase.BundleKeys.INSTANCE;
        data.putString(keys.filePath(), this.outputFile.getAbsolutePath());
        data.putString(keys.phoneNumber(), this.phoneNumber);
        data.putInt(
                keys.maxMinutes(),
                this.isCallLimited ? this.maxDurationMinutes : -1
        );
        // Any call type other than CALL_TYPE_INCOMING, including null, is passed as outgoing.
        final int callSide = OutgoingReceiver.CALL_TYPE_INCOMING.equals(this.callType)
                ? ProcessingBase.CallSide.INSTANCE.incoming()
                : ProcessingBase.CallSide.INSTANCE.outgoing();
        data.putInt(keys.callSide(), callSide);
        // The thread-pool executor lets restoreState run without waiting behind other AsyncTasks
        // on the default serial executor.
        new ProcessingTask(this.recordingProcessor, data)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public final void startRecording(Context context) {
        // The recorder is kept across retries; prepareRecorder resets it before each new
        // configuration.
        if (this.mediaRecorder == null) {
            this.mediaRecorder = new MediaRecorder();
        }
        if (prepareRecorder(context)) {
            try {
                // A start failure moves to the next audio source; success reports the start
                // through onRecordingStarted.
                this.mediaRecorder.start();
                // Notify that recording has started
                onRecordingStarted();
            } catch (Exception e) {
                e.printStackTrace();
                advanceAudioSource(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown also runs when the service is destroyed by stopService or by the system.
        stopRecording();
    }

    @Override
    public IBinder onBind(Intent i) {
        // Only started, never bound: binding returns no interface.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e("CallRecorder", "RecordService got MediaRecorder onError callback with what: " + what + " extra: " + extra);
        // The callback's recorder is released here, and stopRecording then releases the field's
        // recorder inside its own try blocks.
        mr.release();
        stopRecording();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.i("CallRecorder", "RecordService got MediaRecorder onInfo callback with what: " + what + " extra: " + extra);
        // Only the max-duration event ends the recording; other info codes are only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
        }
        String type = intent.getStringExtra(OutgoingReceiver.EXTRA_CALL_TYPE);
        String mobNo = intent.getStringExtra(OutgoingReceiver.EXTRA_MOB_NO);
        startRecordingCall(mobNo, type);
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so
        // only a new call event starts recording again.
        return START_NOT_STICKY;
    }

    public final void startTimer() {
        Log.e("CallRecorder", "RecordService got MediaRecorder onError startTimer..: ");
        timer = new Timer();
        final Timer ticking = timer;
        elapsedSeconds = 0;
        // The first tick runs at once, then one every 1000 ms; for example elapsedSeconds 75 gives
        // min 1 and sec 15, shown as "01:15".
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int sec = (elapsedSeconds % 60);
                int min = (elapsedSeconds / 60);
                String time = String.format(Locale.US, "%02d:%02d", min, sec);
                // A tick that ends after stopRecording has cancelled this timer shows nothing.
                synchronized (CallRecordService.this) {
                    // This lock is the same monitor as the synchronized updateNotificationText,
                    // where cancelTimer clears timer. A tick therefore sees either the live timer
                    // or null, never a half-finished stop.
                    if (timer == ticking) {
                        updateNotificationText(true, time);
                    }
                }
                elapsedSeconds++;
            }
        }, 0L, 1000);

    }

    public final void stopRecording() {
        // The summary notification appears only if recording actually began, because isRecording
        // is set in onRecordingStarted.
        if (this.isRecording) {
            showRecordedNotification();
        }
        // With false this cancels the timer, removes the id-2 notification and unregisters the
        // stop receiver.
        updateNotificationText(false, "");

        stopReceiver = null;
        this.isRecording = false;
        this.phoneNumber = null;

        if (this.mediaRecorder != null) {
            try {
                this.mediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared even when reset or release threw, so a later startRecording creates a fresh
        // recorder.
        this.mediaRecorder = null;

        if (this.audioManager != null) {
            try {
                if (savedVolume != -1) {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    this.audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.recordingProcessor != null) {
            this.recordingProcessor.release();
        }
        this.recordingProcessor = null;

        notificationView = null;
        this.notification = null;
        this.audioManager = null;
        FullScreenAdLoader.getInstance().detach(this);
        // Stopping itself leads to onDestroy, which calls stopRecording again. On that pass
        // isRecording is false and the fields are null, so no second summary is shown and nothing
        // is released twice.
        stopService(new Intent(this, this.getClass()));
    }

    @Override
    public void onRecordingStarted() {
        AppLogger.debug("CallRecordService", "Hello onRecordingStarted  isRecording = " + isRecording + "  audioSource =  " + audioSourceIndex);
        // Both the MediaRecorder path and the processor can report a start; only the first one
        // counts.
        if (this.isRecording) {
            return;
        }
        Analytics.logEvent(this, "Number_Of_Notification_Count", "Notification_Count", "AN_Start_Call_Record_Notification");

        if (this.audioSourceIndex == 2) {
            // the native path records a WAV beside the given file: the notification names that one
            this.outputFile = new File(this.outputFile.getPath().replaceFirst("\\.[^.]*$", ".wav"));
        }
        this.isRecording = true;
        // The source that worked is saved, so startRecordingCall starts the next call from it and
        // skips sources that failed.
        PrefsHelper.putInt(this.getApplicationContext(),
                "PREF_AUDIO_SOURCE_RECORDING", this.audioSourceIndex);
        startTimer();
    }

    @Override
    public void onRecordingFinished() {
        AppLogger.error("CallRecordService", "Error in onMaxAudioLimit");
        // The processor has already finished, so clearing the field first keeps stopRecording from
        // calling release on it.
        recordingProcessor = null;
        stopRecording();
    }

    @Override
    public void onRecordingStopped() {
        Log.e("CallRecorder", "RecordService got MediaRecorder onError onRecordingError..: ");
        // A processor failure at index 2 moves on to index 3, which is MIC.
        advanceAudioSource(this.getApplicationContext());
    }

    /**
     * Compares numbers by their last 10 characters after removing spaces; for example "+1 234 567
     * 8901" becomes "+12345678901" and then "2345678901", which matches a stored "2345678901". An
     * empty or missing list matches nothing.
     */
    public final boolean isNumberInList(Context context, String phoneNumber, String whichRecordingList) {
        ArrayList<ContactEntry> list = PrefsHelper.getContactList(context,
                whichRecordingList);
        if (list == null || list.size() == 0)
            return false;

        String phone = phoneNumber.trim().replace(" ", "");
        if (phone.length() > 10) {
            phone = phone.substring(phone.length() - 10);
        }
        for (ContactEntry entry : list) {
            String number = entry.number;
            if (TextUtils.isEmpty(number))
                continue;
            number = number.trim().replace(" ", "");
            if (number.length() > 10) {
                number = number.substring(number.length() - 10);
            }
            if (phone.equals(number)) {
                return true;
            }
        }
        return false;
    }

    public final void notifyRunningNotification(NotificationManager mNotificationManager, String time) {
        try {
            notification = buildRunningNotification();
            // The text is set on the view object the notification already holds, so the following
            // notify shows the new time.
            notificationView.setTextViewText(R.id.number, "" + time);
            mNotificationManager.notify(2, notification);
        } catch (Exception e) {
            AppLogger.error("CallRecordService", "Error in notifyRunningNotification");
        }
    }

    public final Notification buildRunningNotification() {
        // The view and the stop receiver are created once per recording. stopRecording clears
        // notificationView, and updateNotificationText(false) unregisters the receiver, so the
        // next recording registers again.
        if (notificationView == null) {
            notificationView = new RemoteViews(getPackageName(),
                    R.layout.custom_running_notification);
            // The stop button sends this action as a broadcast, and StopRecordingReceiver,
            // registered just below, turns it into stopRecording.
            Intent intent = new Intent("ACTION_STOP_RECORDING_INTERNAL");
            PendingIntent stopIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationView.setOnClickPendingIntent(R.id.btn_stop_recording, stopIntent);
            stopReceiver = new StopRecordingReceiver(this);
            registerReceiver(stopReceiver, new IntentFilter("ACTION_STOP_RECORDING_INTERNAL"));
        }

        if (notification == null) {
            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(this, "default");
            } else {
                mBuilder = new Notification.Builder(this);
            }

            // The content intent wraps an empty Intent, so tapping the notification body opens
            // nothing specific.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder = mBuilder.setSmallIcon(R.drawable.status_app_icon)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true)
                    .setContent(notificationView);

            notification = mBuilder.build();
        }

        return notification;
    }

    /**
     * Shows (or removes) the live-recording notification and its timer text.
     */
    public final synchronized void updateNotificationText(boolean isRecording, String time) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (isRecording) {
            notifyRunningNotification(manager, time);
        } else {
            cancelTimer();
            // Cancelling id 2 removes the live notification.
            manager.cancel(2);
            try {
                if (stopReceiver != null) {
                    unregisterReceiver(stopReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopReceiver = null;
        }
    }

    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public final void showRecordedNotification() {
        // Either the notification preference or the recording preference being off suppresses the
        // summary.
        if (!this.notifyEnabled || !this.recordCallsEnabled)
            return;
        Context context = getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            int count = PrefsHelper.getInt(context, "PREF_NOTICICATION_COUNT", 0);
            String contactName = CallUtils.lookupContactName(this,
                    this.phoneNumber);
            // When CallUtils.isRecordingDisabled() is true, or no contact name is found, only the
            // number is shown; otherwise the name comes before the number.
            String text = CallUtils.isRecordingDisabled()
                    ? this.phoneNumber
                    : (TextUtils.isEmpty(contactName)
                            ? this.phoneNumber
                            : contactName + " " + this.phoneNumber);
            Intent launch = new Intent(this, SplashActivity.class);
            launch.setAction(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // All three PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. They stay
            // separate because their action, category or target component differ, so one does not
            // overwrite another's extras.
            PendingIntent launchIntent = PendingIntent.getActivity(this, 0,
                    launch, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent note = new Intent(this, SplashActivity.class);
            note.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            note.putExtra("PARAM_FILE_PATH", this.outputFile.getPath());
            note.putExtra("PARAM_FROM_NOTI", true);
            note.putExtra("PARAM_FILE_TYPE", "PARAM_FILE_NOTE");
            PendingIntent noteIntent = PendingIntent.getActivity(this, 0,
                    note, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent player = new Intent(this, AppNotificationActivity.class);
            player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            player.putExtra("PARAM_FILE_PATH", this.outputFile.getPath());
            player.putExtra("PARAM_FROM_NOTI", true);
            player.putExtra("PARAM_FILE_TYPE", "PARAM_FILE_PLAYER");
            PendingIntent playerIntent = PendingIntent.getActivity(this, 0,
                    player, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(this, "default");
            } else {
                mBuilder = new Notification.Builder(this);
            }

            mBuilder.setContentTitle(getResources().getString(R.string.new_record_call))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.status_app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_100))
                    .setContentIntent(launchIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .addAction(android.R.drawable.ic_menu_edit, getResources().getString(R.string.add_note_notification_new), noteIntent)
                    .addAction(android.R.drawable.ic_media_play, getResources().getString(R.string.listen_notification), playerIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            // Id 1 differs from the live notification's id 2, so cancelling the live notification
            // leaves this summary in place.
            mNotificationManager.notify(1, mBuilder.build());
            PrefsHelper.putInt(context, "PREF_NOTICICATION_COUNT", count + 1);
            AppState.recordingNotificationShown = true;
            // Optionally asks the media scanner to index the new file so other apps can see it.
            if (PrefsHelper.getBoolean(context, "PREF_SHOW_SOUND_FILE", false)) {
                CallUtils.scanFiles(context, new String[]{this.outputFile.getAbsolutePath()});
            }
        }
    }

    /**
     * Runs processor.restoreState with the prepared bundle on a background thread; the string
     * argument is not used.
     */
    public static class ProcessingTask extends AsyncTask<String, Void, String> {

        public final ProcessingManager processor;
        public final Bundle params;

        public ProcessingTask(ProcessingManager processor, Bundle params) {
            this.processor = processor;
            this.params = params;
        }

        @Override
        public String doInBackground(String... strings) {
            processor.restoreState(params);
            return null;
        }
    }

    /**
     * Receives the broadcast from the notification's stop button and ends the recording on the
     * service it was built with.
     */
    public static class StopRecordingReceiver extends BroadcastReceiver {

        public final CallRecordService service;

        public StopRecordingReceiver(CallRecordService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            service.stopRecording();
        }
    }
}
