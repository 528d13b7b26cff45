package com.app.autocallrecorder.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.app.autocallrecorder.services.CallRecordService;

import core.common.recorder.call.PhoneStateReceiver;
import app.data.blocklist.ContactDatabase;
import app.common.AppLogger;
import app.utils.CallUtils;

/**
 * Receives phone call state change events and starts or stops the {@link CallRecordService}
 * accordingly.
 */
public class OutgoingReceiver extends PhoneStateReceiver {
    public static String EXTRA_MOB_NO = "mob_no";
    public static String EXTRA_CALL_TYPE = "call_type";
    public static String CALL_TYPE_INCOMING = "incomming";
    public static String CALL_TYPE_OUTGOING = "outgoing";

    @Override
    public void onCallIdle(Context context, String number) {
        // No-op for this receiver.
    }

    /**
     * Outgoing call started — start recording.
     */
    @Override
    public void onOutgoingCallStarted(Context context, String number) {
        AppLogger.debug("OutgoingReceiver", "Hello OutgoingReceiver.onOutgoingCallStarted " + number);
        startRecordingService(context, number, CALL_TYPE_OUTGOING);

        handleOutgoingCall(context, number, CALL_TYPE_OUTGOING);

    }

    /**
     * Outgoing call ended — stop recording.
     */
    @Override
    public void onOutgoingCallEnded(Context context, String number) {
        AppLogger.debug("OutgoingReceiver", "Hello OutgoingReceiver.onOutgoingCallEnded " + number);
        stopRecordingService(context);
    }

    /**
     * Incoming call started — start recording.
     */
    @Override
    public void onIncomingCallStarted(Context context, String number) {
        AppLogger.debug("OutgoingReceiver", "Hello OutgoingReceiver.onIncomingCallStarted " + number);
        startRecordingService(context, number, CALL_TYPE_INCOMING);
    }

    /**
     * Incoming call ended — stop recording.
     */
    @Override
    public void onIncomingCallEnded(Context context, String number) {
        AppLogger.debug("OutgoingReceiver", "Hello OutgoingReceiver.onIncomingCallEnded " + number);
        stopRecordingService(context);
    }

    /**
     * Hands the number to the contact database unless recording is disabled.
     */
    @Override
    public void onIncomingCallRinging(Context context, String number) {
        if (!CallUtils.isRecordingDisabled()) {
            ContactDatabase.blockIncomingCall(context, number);
        }
    }

    public final void handleOutgoingCall(Context context, String number, String callType) {
    }

    /**
     * Launches {@link CallRecordService} to begin recording for the given call.
     */
    public final void startRecordingService(Context context, String number, String callType) {
        AppLogger.debug("OutgoingReceiver", "Hello startService number = " + number + " " + callType);
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(context, CallRecordService.class);
        intent.putExtra(EXTRA_MOB_NO, number);
        intent.putExtra(EXTRA_CALL_TYPE, callType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Stops {@link CallRecordService}, ending any active recording.
     */
    public final void stopRecordingService(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, CallRecordService.class));
        }
    }
}
