/*
 * Application subclass that publishes itself as a static instance and, on start, records an app
 * key and the telephony device id. It then loads AppSettings and starts or stops the desktop
 * service to match the stored flag. Activities register and unregister themselves, so restartApp
 * can finish each one, reload settings, relaunch SplashActivity and broadcast
 * action_live2d_update. getSignatureHash digests the package's signing certificates.
 */
package com.dalvino.live2d.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dalvino.live2d.pro.activity.SplashActivity;
import com.dalvino.live2d.util.AppUtils;

import java.security.MessageDigest;
import java.util.ArrayList;

public class Live2DApplication extends Application {

    public static Live2DApplication instance;

    private String appKey;
    /**
     * Compared by CardAdapter with the identifier saved in the stored user config to decide
     * whether an item shows as unlocked.
     */
    private String deviceIdentifier;

    private ArrayList<Activity> activities = new ArrayList<>();


    public static Live2DApplication getInstance() {
        return instance;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getDeviceIdentifier() {
        return deviceIdentifier;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before AppSettings.load, which reaches the context through getInstance and
        // would otherwise meet null.
        instance = this;
        appKey = AppUtils.getVersionName();

        @SuppressWarnings("ConstantConditions")
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceIdentifier = tm.getDeviceId();

        AppSettings.getInstance().load();
        if (AppSettings.getInstance().startDesktopService) {
            // setPackage limits this implicit action to a service in this app's own package.
            startService(new Intent("android.service.wallpaper.desktopService").setPackage(getPackageName()));
        } else {
            stopService(new Intent("android.service.wallpaper.desktopService").setPackage(getPackageName()));
        }
    }

    public final void restartApp() {
        // finish does not remove entries here, so the list is walked by index without changing its
        // size.
        for (int i = 0; i < activities.size(); i++)
            activities.get(i).finish();

        AppSettings.getInstance().load();

        final Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is required because the activity is started from the Application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Tells any receiver of this action to refresh after the settings reload.
        sendBroadcast(new Intent("action_live2d_update"));
    }

    public final void registerActivity(final Activity activity) {
        activities.add(activity);
    }

    public final void unregisterActivity(final Activity activity) {
        activities.remove(activity);
    }


    /**
     * Base64 SHA hash of the signing certificate; with several signatures the last one is returned.
     */
    public final String getSignatureHash() {
        String hash = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64 flag 0 is the default mode, which ends the text with a line break; "SHA"
                // names SHA-1, whose 20-byte digest encodes to 28 characters before that break.
                hash = new String(Base64.encode(md.digest(), 0));
            }
        } catch (Exception e) {
            // Any exception is swallowed, so the method returns "" or the hash of the last
            // signature processed before the failure.
            e.printStackTrace();
        }
        return hash;
    }
}
