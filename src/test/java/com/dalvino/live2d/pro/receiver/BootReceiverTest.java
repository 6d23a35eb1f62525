/*
 * Checks that the boot broadcast starts the desktop service when its switch is on and stops it
 * when the switch is off.
 */
package com.dalvino.live2d.pro.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.service.Live2DDesktopService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's record of the service starts and stops the application requests.
     */
    private final ShadowApplication device = shadowOf(app);

    /** Boots with the desktop switch as given, the application's own start forgotten. */
    private void boot(boolean desktop) {
        app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
                .putBoolean(app.getString(R.string.PREFS_KEY_START_WALLPAPER_SERVICE), desktop).commit();
        // Clears what the application's own startup started or stopped, so only the boot's effect
        // is left to read.
        device.clearStartedServices();
        // Each call removes one recorded stop, until none is left.
        while (device.getNextStoppedService() != null) {
            continue;
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver, which the broadcast only queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDesktopService(Intent intent) {
        // Compares the resolved service class, so the check holds however the intent names the
        // service.
        assertEquals(Live2DDesktopService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
    }

    @Test
    public void bootStartsOrStopsTheDesktopServiceBySwitch() {
        boot(true);
        assertDesktopService(device.getNextStartedService());
        assertNull(device.getNextStoppedService());

        // With the switch off, a stop is recorded and no start.
        boot(false);
        assertDesktopService(device.getNextStoppedService());
        assertNull(device.getNextStartedService());
    }
}
