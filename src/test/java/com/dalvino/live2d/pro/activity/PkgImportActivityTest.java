/*
 * Tests PkgImportActivity, a browser over external storage that lists package files and copies or
 * moves the ticked ones into the package folder. setUp writes three small files into the folder
 * "dl" and opens the activity at the storage root. Clicking a folder row enters it, the "/.." row
 * goes back, and clicking a file ticks it. The "current" view opens a menu whose first item copies
 * and whose second moves, and the import runs until a completion toast appears. The tests check
 * the listing, the no-selection message, back navigation, and the result of a copy and a move on
 * both folders.
 */
package com.dalvino.live2d.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.adapter.FileEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PkgImportActivityTest {

    private PkgImportActivity activity;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Each file holds its own name as bytes; only the names and extensions matter here.
        folder = new File(Environment.getExternalStorageDirectory(), "dl");
        folder.mkdirs();
        for (String name : new String[] {"a.lpk", "b.bpk", "note.txt"}) {
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
        activity = Robolectric.setupActivity(PkgImportActivity.class);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // The listed names, in adapter order.
        for (int i = 0; i < activity.adapter.getCount(); i++) names.add(((FileEntry) activity.adapter.getItem(i)).displayName);
        return names;
    }

    private void click(String name) {
        int position = names().indexOf(name);
        // The row view comes from the adapter, and its position is passed as both position and id.
        activity.listView.performItemClick(activity.adapter.getView(position, null, activity.listView), position, position);
    }

    /** Ticks the files, opens the import menu and picks its item (0 copy, 1 move); waits for the end. */
    private void importBy(int item, String... files) throws Exception {
        // Enter "dl" from the root listing before ticking files.
        click("/dl");
        for (String file : files) click(file);
        activity.findViewById(R.id.current).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the menu's first item is the copy action before picking an item by index.
        assertEquals(activity.getString(R.string.pkgimport_dialog_message_copy), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(item);
        // The import runs off the main thread, so the test waits for the toast that ends it.
        TestPackages.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "导入完毕".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void browseAndCopy() throws Exception {
        click("/dl");
        // note.txt is not listed, since only package files show, and "/.." leads back to the
        // parent.
        assertEquals(Arrays.asList("/..", "a.lpk", "b.bpk"), names());
        // nothing ticked: no menu, the message instead
        activity.findViewById(R.id.current).performClick();
        assertEquals(activity.getString(R.string.pkgimport_no_selection), ShadowToast.getTextOfLatestToast());
        // Back goes up from "dl" to the root, which has no "/.." row.
        activity.onBackPressed();
        assertFalse(names().contains("/.."));

        importBy(0, "a.lpk");
        assertTrue(new File(TestPackages.packageDir(), "a.lpk").exists());
        // Only the ticked file is imported.
        assertFalse(new File(TestPackages.packageDir(), "b.bpk").exists());
        // A copy leaves the source file in place.
        assertTrue(new File(folder, "a.lpk").exists());
    }

    @Test
    public void move() throws Exception {
        // Both packages are ticked and moved.
        importBy(1, "a.lpk", "b.bpk");
        assertTrue(new File(TestPackages.packageDir(), "a.lpk").exists());
        assertTrue(new File(TestPackages.packageDir(), "b.bpk").exists());
        // the list is refreshed: the moved files are gone from the folder
        assertEquals(Arrays.asList("/.."), names());
        assertFalse(new File(folder, "a.lpk").exists());
    }
}
