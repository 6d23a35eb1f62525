/*
 * Accessibility service that watches window-state changes and broadcasts WINDOW_CHANGE_ACTION,
 * with an isHome extra, each time the package in front differs from the previous one. The desktop
 * service starts it in onCreate and stops it in onDestroy. Its ScreenStateReceiver uses isHome to
 * show the overlay only over a launcher in desktop mode 0. Only one event type is requested, and
 * home detection compares the package against every activity that resolves for the home intent.
 */
package com.dalvino.live2d.pro.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

public class WindowChangeDetectingService extends AccessibilityService {
    private String lastPackage;

    public static final String WINDOW_CHANGE_ACTION_NAME = "WINDOW_CHANGE_ACTION";
    private Intent changeIntent;
    private Intent homeIntent;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();  //配置一些Accessibility服务的参数。
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;  //设置 你感兴趣哪种Accessibility事件，这里是窗口变化事件。
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;  //无障碍服务的反馈类型，这里是通用反馈
        // This flag is only set on API level 16 and above.
        if (Build.VERSION.SDK_INT >= 16)
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // An event without a package name tells nothing of the app in front and is skipped.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
        	
            String currentPackage = event.getPackageName().toString();

            // The first event always broadcasts; after that, repeated window changes inside one
            // app send nothing until another package comes to the front.
            if (lastPackage == null || !lastPackage.equals(currentPackage)) {
                // One intent is reused, and putExtra overwrites isHome on each broadcast.
                if (changeIntent == null) {
                    changeIntent = new Intent(WINDOW_CHANGE_ACTION_NAME);
                }
                changeIntent.putExtra("isHome", isHomePackage(currentPackage));
                sendBroadcast(changeIntent);
                lastPackage = currentPackage;
            }
        }
    }

    /**
     * Returns true if the package owns any activity that answers MAIN with CATEGORY_HOME, so with
     * several launchers installed, any of them counts as home.
     */
    private boolean isHomePackage(String currentPackage) {
        // The home intent is built once and cached, but the package query runs on every call.
        if (homeIntent == null) {
            homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
        }
        boolean isHome = false;
        List<ResolveInfo> launchers = getPackageManager().queryIntentActivities(
                homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo launcher : launchers) {
        	if(currentPackage.equals(launcher.activityInfo.packageName)){
        		isHome=true;
        		break;
        	}
        }
        return isHome;
    }

    @Override
    public void onInterrupt() {

    }

}
