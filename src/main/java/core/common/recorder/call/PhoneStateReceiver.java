package core.common.recorder.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Turns the system's phone-state and outgoing-call broadcasts into call callbacks. A receiver is
 * made anew for each broadcast, so the call seen so far is kept in static fields. The system may
 * send a state twice (with and without the number); a repeat counts only when it brings a new
 * number.
 */
public abstract class PhoneStateReceiver extends BroadcastReceiver {
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming;
    private static String savedNumber;

    /**
     * The phone went back to idle after ringing, without the call being answered.
     */
    public abstract void onCallIdle(Context context, String number);

    public abstract void onOutgoingCallStarted(Context context, String number);

    public abstract void onOutgoingCallEnded(Context context, String number);

    public abstract void onIncomingCallStarted(Context context, String number);

    public abstract void onIncomingCallEnded(Context context, String number);

    /**
     * An incoming call rings and its number is known (for blocking it).
     */
    public abstract void onIncomingCallRinging(Context context, String number);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    public void onCallStateChanged(Context context, int state, String number) {
        boolean newNumber = !TextUtils.isEmpty(number) && !number.equals(savedNumber);
        if (state == lastState && !newNumber) {
            return;
        }
        if (newNumber) {
            savedNumber = number;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                onIncomingCallRinging(context, savedNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                    isIncoming = false;
                }
                if (isIncoming) {
                    onIncomingCallStarted(context, savedNumber);
                } else {
                    onOutgoingCallStarted(context, savedNumber);
                }
                break;
            default:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onCallIdle(context, savedNumber);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber);
                } else {
                    onOutgoingCallEnded(context, savedNumber);
                }
                savedNumber = null;
                break;
        }
        lastState = state;
    }
}
