package com.dalvino.live2d.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The start: after its delay the splash screen opens the viewer when a package is installed, else
 * the package manager with the import hint.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity splash;

    /** Starts the splash screen and returns what it opened once its delay has run. */
    private Intent next() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestPackages.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutPackagesOpensThePackageManagerWithTheHint() throws Exception {
        Intent started = next();
        assertEquals(PkgMgrActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(splash.getString(R.string.splash_to_import), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withAPackageOpensTheViewer() throws Exception {
        TestPackages.installLpk();
        Intent started = next();
        assertEquals(Live2DActivity.class.getName(), started.getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
