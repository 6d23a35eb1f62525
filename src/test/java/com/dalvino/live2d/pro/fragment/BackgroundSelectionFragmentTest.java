/*
 * Tests the background page of the option screen, opened on page 1 through OptionScreens. One test
 * picks an installed background package from the list after checking that its thumbnail loads and
 * is cached. The others pick an own file through the content picker, hand back a file Uri as the
 * picker's result and wait for the screen to close before checking what DataManager and the files
 * folder hold.
 */
package com.dalvino.live2d.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;
import com.dalvino.live2d.pro.adapter.BackgroundAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSelectionFragmentTest {

    /**
     * Reads the row's thumbnail bitmap by building the row view anew from the adapter.
     */
    private static Bitmap thumbnail(ListView list, int position) {
        ImageView image = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.ImageView_Character);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void pickingABackgroundSelectsItAndReturns() throws Exception {
        TestPackages.installBpk();
        DataManager data = DataManager.createInstance();
        OptionActivity activity = OptionScreens.open(1);
        final ListView list = (ListView) activity.findViewById(R.id.listview_background);
        // Two rows, with the installed background at position 1.
        assertEquals(2, list.getAdapter().getCount());

        // the thumbnail is decoded off the UI thread, then a new adapter finds it in the cache
        final ImageView image = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.ImageView_Character);
        TestPackages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
            }
        });
        // A fresh adapter's row must show the cached bitmap at once, without any wait.
        list.setAdapter(new BackgroundAdapter(activity));
        assertNotNull(thumbnail(list, 1));

        OptionScreens.click(list, 1);
        // The selected index is the String hashCode of the image's file name.
        assertEquals("blue.jpg".hashCode(), data.getBackgroundIndex());
        assertTrue(data.isBackgroundReady());
        // A pick also closes the option screen.
        assertTrue(activity.isFinishing());
    }

    /** Opens the background page, picks a file of these bytes as the own image and waits until the screen closes. */
    private static OptionActivity pickOwnImage(byte[] content) throws Exception {
        final OptionActivity activity = OptionScreens.open(1);
        activity.findViewById(R.id.button_pick_image).performClick();
        // The picker is started for a result; its request is kept so the reply can be matched to
        // it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        File picked = new File(activity.getCacheDir(), "picked");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(content);
        out.close();
        // The reply carries a file Uri to the written bytes, as a picker's data would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The screen closes after a good image and also after a file it can't decode, so finishing
        // marks the end of the work in both cases.
        TestPackages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return activity;
    }

    @Test
    public void pickingAnOwnImageMakesItTheCustomBackground() throws Exception {
        final DataManager data = DataManager.createInstance();
        OptionActivity activity = pickOwnImage(TestPackages.image("png", 0x00ff00));
        // An own image sets the index to the EXT_BG constant rather than to a file name's hash.
        assertEquals(DataManager.EXT_BG, data.getBackgroundIndex());
        assertTrue(data.isBackgroundReady());
        // cropped to a square and scaled to the smallest texture size
        Bitmap crop = BitmapFactory.decodeFile(new File(activity.getFilesDir(), DataManager.EXT_CROP_IMG_NAME).getPath());
        assertEquals(512, crop.getWidth());
        assertEquals(512, crop.getHeight());
    }

    @Test
    public void pickingAFileThatIsNoImageSetsNoBackground() throws Exception {
        DataManager data = DataManager.createInstance();
        OptionActivity activity = pickOwnImage("not an image".getBytes("UTF-8"));
        // Bytes that don't decode leave the background not ready and write no cropped file.
        assertFalse(data.isBackgroundReady());
        assertFalse(new File(activity.getFilesDir(), DataManager.EXT_CROP_IMG_NAME).exists());
    }
}
