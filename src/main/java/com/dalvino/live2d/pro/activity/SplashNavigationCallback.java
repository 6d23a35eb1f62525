/*
 * Runs after the splash delay and leaves the splash screen. It goes to Live2DActivity when
 * FilePkgManager reports local packages; otherwise it shows a toast asking for an import and goes
 * to PkgMgrActivity.
 */
package com.dalvino.live2d.pro.activity;

import android.content.Intent;
import android.widget.Toast;

import com.dalvino.live2d.manager.FilePkgManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.OnTaskComplete;

/**
* 切换到 Live2DActivity 或 PkgMgrActivity
*/
final class SplashNavigationCallback implements OnTaskComplete {

    final SplashActivity activity;

    SplashNavigationCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        // A second delay task (the splash resumed again) finds the splash already finished.
        if (activity.isFinishing()) {
            return;
        }
        if (FilePkgManager.getInstance().hasLocalPackages()) {
            activity.startActivity(new Intent(activity, Live2DActivity.class));
        } else {
            Toast.makeText(activity, activity.getString(R.string.splash_to_import), Toast.LENGTH_LONG).show();
            activity.startActivity(new Intent(activity, PkgMgrActivity.class));
        }
        // Finishing the splash takes it off the back stack, so any later call to this method
        // returns early.
        activity.finish();
    }
}
