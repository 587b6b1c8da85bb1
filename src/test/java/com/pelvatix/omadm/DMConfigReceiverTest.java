/*
 * Robolectric tests that set the shadow telephony manager's SIM operator, subscriber ID and group
 * ID level 1, send a broadcast carrying an "ss" extra, and check whether DMConfigUpdateService was
 * started with that broadcast's action. Each send returns the next started service intent, or null
 * when none started.
 */
package com.pelvatix.omadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DMConfigReceiverTest {
    private static final String SIM = "android.intent.action.SIM_STATE_CHANGED";
    private static final String CLEAR = "android.intent.action.MASTER_CLEAR_NOTIFICATION";

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent send(String action, String ss, String op, String imsi, String gid1) {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimOperator(op);
        tm.setSubscriberId(imsi);
        tm.setGroupIdLevel1(gid1);
        app.sendBroadcast(new Intent(action).putExtra("ss", ss));
        // Idling the main looper delivers the queued broadcast before the check; without it no
        // service start would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private static void assertStarted(String action, Intent svc) {
        assertEquals(DMConfigUpdateService.class.getName(), svc.getComponent().getClassName());
        assertEquals(action, svc.getAction());
    }

    @Test
    public void simLoadedOnTableOperatorStartsService() {
        assertStarted(SIM, send(SIM, "LOADED", "310004", "", null));
    }

    @Test
    public void masterClearOnImsiAndGid1StartsService() {
        assertStarted(CLEAR, send(CLEAR, null, "", "204041234567890", "BAE0000000000000"));
    }

    @Test
    public void rules() {
        // Same 311480 value that starts the service as an IMSI prefix below, but with state
        // ABSENT, so no start.
        assertNull(send(SIM, "ABSENT", "311480", "", null));
        assertNull(send(SIM, "LOADED", "310260", "", null));
        // Same IMSI as the master-clear test, but GID1 FFFF instead of BAE…, so no start.
        assertNull(send(SIM, "LOADED", "", "204041234567890", "FFFF"));
        assertNull(send(CLEAR, null, "", "", null));
        assertStarted(SIM, send(SIM, "LOADED", "", "311480123456789", null));
    }
}
