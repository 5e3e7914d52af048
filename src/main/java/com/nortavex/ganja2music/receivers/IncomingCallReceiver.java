package com.nortavex.ganja2music.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.nortavex.ganja2music.services.PlayerService;

/**
 * Each broadcast registers the one listener of the process with the TelephonyManager; listening
 * again with it adds no second one. The listener writes back into its receiver's fields and
 * starts the service with the context of the latest broadcast.
 */
public class IncomingCallReceiver extends BroadcastReceiver {
    private static Context mContext;
    private static CustomPhoneStateListener customPhoneListener;
    private int prev_state;
    private boolean beInPlayMode = false;
    String incoming_number;

    /**
     * Registers a call state listener that pauses the player on an incoming call.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (customPhoneListener == null)
            customPhoneListener = new CustomPhoneStateListener();
        tMgr.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public class CustomPhoneStateListener extends PhoneStateListener {
        private static final String TAG = "CustomPhoneStateListener";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // This intent goes to PlayerService on every call state change. It carries PS_CMD_STOP
            // only when ringing, and PS_CMD_PLAY_RESUME only when a call ends in play mode. Otherwise
            // it has no command.
            Intent commandIntent = new Intent(mContext, PlayerService.class);
            // Null or empty numbers keep the last known number.
            if (incomingNumber != null && incomingNumber.length() > 0)
                incoming_number = incomingNumber;

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    /** INCOMING CALL */
                    prev_state = state;
                    commandIntent.putExtra(PlayerService.PS_COMMAND, PlayerService.PS_CMD_STOP);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    /** INCOMING CALL ANSWERED, OR OUTGOING CALL */
                    prev_state = state;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    /** INCOMING OR OUTGOING CALL ENDED */
                    // Going from offhook to idle
                    if (prev_state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        prev_state = state;
                        if (beInPlayMode)
                            commandIntent.putExtra(PlayerService.PS_COMMAND, PlayerService.PS_CMD_PLAY_RESUME);
                    }
                    // Going from ringing to idle
                    if (prev_state == TelephonyManager.CALL_STATE_RINGING) {
                        prev_state = state;
                        if (beInPlayMode)
                            commandIntent.putExtra(PlayerService.PS_COMMAND, PlayerService.PS_CMD_PLAY_RESUME);
                    }

                    break;
            }
            mContext.startService(commandIntent);
        }
    }
}
