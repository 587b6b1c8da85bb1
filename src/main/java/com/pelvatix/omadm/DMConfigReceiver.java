/*
 * Listens for SIM-state and master-clear broadcasts and, when the SIM's operator code or
 * subscriber ID matches a fixed table, forwards the broadcast's action to DMConfigUpdateService.
 * onReceive filters the action first, and only then does isVerizon query TelephonyManager.
 */
package com.pelvatix.omadm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Starts the OMA-DM configuration update service when a SIM has been loaded
 * or a master clear is signalled, provided the UICC belongs to Verizon.
 */
public class DMConfigReceiver extends BroadcastReceiver {
    /**
     * Read once when the class loads, so a later change to the tag's log level takes effect only
     * in a new process.
     */
    private static boolean DEBUG = Log.isLoggable("DMConfigReceiver", Log.DEBUG);

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (DEBUG) Log.d("DMConfigReceiver", "action: " + action);
        // A SIM change counts only when its "ss" extra is LOADED, while a master clear passes
        // whatever its extras. isVerizon is checked last, so telephony is queried only for
        // accepted actions.
        if ((("android.intent.action.SIM_STATE_CHANGED".equals(action) &&
                    "LOADED".equals(intent.getStringExtra("ss"))) ||
                "android.intent.action.MASTER_CLEAR_NOTIFICATION".equals(action)) &&
                isVerizon(context)) {
            Intent svc = new Intent(context, DMConfigUpdateService.class);
            // Copying the action lets the service tell which broadcast started it.
            svc.setAction(action);
            context.startService(svc);
        }
    }

    private boolean isVerizon(Context context) {
        TelephonyManager tm = TelephonyManager.from(context);

        String simOp = tm.getSimOperator();
        String imsi = tm.getSubscriberId();

        if (DEBUG) {
            Log.d("DMConfigReceiver", "simOperator: " + simOp
                    + " IMSI: " + imsi);
        }

        // With both operator and subscriber ID empty, no lookup is tried and false is returned.
        if (!TextUtils.isEmpty(simOp) || !TextUtils.isEmpty(imsi)) {
            // The two arrays are parallel: VZW_SUBID[i] is the GID1 value required alongside
            // VZW_MCCMNC[i].
            final String VZW_MCCMNC[] = {"311480", "310004", "20404"};
            final String VZW_SUBID[] = {"", "", "BAE0000000000000"};

            // Fetched once before the loop; a null gid1 never equals a non-empty VZW_SUBID entry.
            String gid1 = tm.getGroupIdLevel1();

            if (DEBUG) {
                Log.d("DMConfigReceiver", "gid1: " + gid1);
            }

            for (int i = 0; i < VZW_MCCMNC.length; i++) {
                // Match on the SIM operator, or on the IMSI prefix plus GID1
                // where a GID1 value is required for that MCC/MNC.
                if ((!TextUtils.isEmpty(simOp) && simOp.equals(VZW_MCCMNC[i])) ||
                    (!TextUtils.isEmpty(imsi) && imsi.startsWith(VZW_MCCMNC[i]) &&
                    (TextUtils.isEmpty(VZW_SUBID[i]) || VZW_SUBID[i].equals(gid1)))) {
                    Log.d("DMConfigReceiver", "We have a VZW UICC");
                    return true;
                }
            }

        }
        return false;
    }
}
