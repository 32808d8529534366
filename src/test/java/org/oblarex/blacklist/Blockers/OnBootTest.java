/*
 * Sends ACTION_BOOT_COMPLETED twice with different settings and checks what the boot receiver does
 * with them: whether it starts BlacklistPhoneStateListener and which of the SMS and MMS receivers
 * it leaves enabled. Only mmsBlock is set before the first boot; the other switches keep their
 * defaults.
 */
package org.oblarex.blacklist.Blockers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnBootTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean enabled(Class<?> receiver) {
        // Anything other than explicitly disabled counts as enabled, so a receiver still in its
        // default state passes.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Test
    public void bootStartsTheBlockerAndSwitchesReceiversToMatchSettings() {
        SettingsHandler settings = SettingsHandler.getInstance(app);
        settings.putBoolean("mmsBlock", false);
        boot();
        assertEquals(BlacklistPhoneStateListener.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(enabled(SMSReceiver.class));
        assertFalse(enabled(MMSReceiver.class));

        // With callsBlock off the second boot starts no service, while the SMS and MMS receivers
        // flip to the opposite states.
        settings.putBoolean("callsBlock", false);
        settings.putBoolean("smsBlock", false);
        settings.putBoolean("mmsBlock", true);
        boot();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(enabled(SMSReceiver.class));
        assertTrue(enabled(MMSReceiver.class));
    }
}
