/*
 * Tests the package manager screen against a local HTTP server whose root is a temporary folder
 * holding three packages under "pkg/". Each test installs its local packages first where it needs
 * them, then opens the screen, which fetches the server's list; open waits for the latest dialog
 * to close before anything is read. The rows helper renders every adapter row into a map of name
 * to section and visible buttons, and tap clicks a button found by row name and label, so tests
 * assert on what a user would see and do. Downloads are checked by their toast, by the files left
 * in the package and cache folders, and by a fresh DataManager.
 */
package com.dalvino.live2d.pro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvino.live2d.StandInServer;
import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.FileLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PkgMgrActivityTest {

    /**
     * A new empty folder for each test, removed afterwards; its root is what the server shares.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    /**
     * Kept so a test can recreate the activity; after a recreate the new activity comes from
     * controller.get(), not from the activity field.
     */
    private ActivityController<PkgMgrActivity> controller;
    private PkgMgrActivity activity;

    /** The server holds same (version 1), test (version 2) and other (version 1). */
    @Before
    public void startServer() throws Exception {
        new File(server.getRoot(), "pkg").mkdirs();
        for (String id : new String[] {"same", "test", "other"}) {
            // Every package gets the same model entries under "chara/" and differs only in its
            // config; only "test" gets version "2", which is what makes an installed version 1 of
            // it show Update.
            Map<String, byte[]> entries = TestPackages.modelEntries("chara/");
            entries.put(FileLoader.CONFIG_FILE_NAME, config(id, id.equals("test") ? "2" : "1"));
            TestPackages.zip(new File(server.getRoot(), "pkg/" + id + ".lpk"), entries);
        }
        // Started after the files are written, so the first list request already sees all three.
        StandInServer.start(server.getRoot());
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, including those that stopped the server earlier themselves.
        StandInServer.stop();
    }

    private static byte[] config(String id, String version) {
        // The id is used both as the package id and as the character name; costume and model path
        // come from TestPackages constants.
        return TestPackages.config(id, version, false, id, TestPackages.COSTUME, TestPackages.MODEL_JSON);
    }

    private static void install(String id, String version) {
        // Writes the package straight into the package folder with no server involved, so the
        // screen sees it as installed when it opens.
        TestPackages.installLpk(id + ".lpk", config(id, version), false, TestPackages.modelEntries("chara/"));
    }

    /** Opens the screen and waits until the server's list has been fetched (or has failed). */
    private void open() throws Exception {
        // setup runs create, start and resume, which starts the list fetch.
        controller = Robolectric.buildActivity(PkgMgrActivity.class).setup();
        activity = controller.get();
        TestPackages.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog is dismissed whether the fetch succeeded or failed, so this wait ends
                // in both cases.
                return !ShadowAlertDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Each package row by name: its section and its visible buttons, e.g. "Installed: Update Delete". */
    private Map<String, String> rows() {
        // Runs posted main-thread work first so the adapter reflects the latest list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.pkgListView;
        Map<String, String> rows = new HashMap<String, String>();
        String section = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Header rows hide the item container and show only a section title, which then
            // applies to every following row until the next header.
            if (row.findViewById(R.id.pkg_item_container).getVisibility() != View.VISIBLE) {
                section = ((TextView) row.findViewById(R.id.pkg_item_header)).getText().toString();
                continue;
            }
            StringBuilder state = new StringBuilder(section + ":");
            for (int id : new int[] {R.id.pkg_item_button1, R.id.pkg_item_button2}) {
                Button button = (Button) row.findViewById(id);
                if (button.getVisibility() == View.VISIBLE) state.append(" ").append(button.getText());
            }
            // Names are map keys, so two rows with the same name would keep only the last one
            // read.
            rows.put(((TextView) row.findViewById(R.id.pkg_item_name)).getText().toString(), state.toString());
        }
        return rows;
    }

    /** Taps the row's button that reads text. */
    private void tap(String name, String text) throws Exception {
        ListView list = activity.pkgListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by getView with no recycled view, and both buttons are
            // checked in order.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.pkg_item_button1, R.id.pkg_item_button2}) {
                Button button = (Button) row.findViewById(id);
                if (((TextView) row.findViewById(R.id.pkg_item_name)).getText().toString().equals(name)
                        && button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text)) {
                    Thread.sleep(110); // taps closer than 100 ms apart are dropped
                    button.performClick();
                    // The click's work may be posted, so the looper is drained before returning.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no row of that name shows a visible button with that label.
        throw new AssertionError("no " + text + " on " + name);
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the most recent toast only, so a matching toast that a later one
                // replaced no longer counts.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void listMergesInstalledAndServerPackagesByIdAndVersion() throws Exception {
        // same matches the server's version, test is older than the server's version 2, and mine
        // is unknown to the server.
        install("same", "1");
        install("test", "1");
        install("mine", "1");
        open();

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("same package", "Installed: Delete");
        expected.put("test package", "Installed: Update Delete");
        expected.put("mine package", "Installed: Delete");
        expected.put("other package", "Not installed: Download");
        // Rows are matched by id and version: an equal version gives Delete, an older one adds
        // Update, and a server-only package offers Download.
        assertEquals(expected, rows());

        // Menu item 101 starts an activity whose data is the manual page's address.
        shadowOf(activity).clickMenuItem(101);
        assertEquals("http://pkg.example/Live2DViewerEX-Pro-Manual.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.pkg_import).performClick();
        assertEquals(PkgImportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadInstallsThePackage() throws Exception {
        open();
        tap("other package", "Download");
        // The toast text is the message followed directly by the file name, with no separator.
        TestPackages.waitFor(toast("Download finishedother.lpk"));

        File installed = new File(TestPackages.packageDir(), "other.lpk");
        assertArrayEquals(Files.readAllBytes(new File(server.getRoot(), "pkg/other.lpk").toPath()), Files.readAllBytes(installed.toPath()));
        // The download passes through the cache folder and must be gone from there once installed.
        assertFalse(new File(FileLoader.getCacheDirectory(), "other.lpk").exists());
        assertEquals("Installed: Delete", rows().get("other package"));
        // A new DataManager reads the package folder again and must find the character "other".
        assertNotEquals(-1, TestPackages.characterKey(DataManager.createInstance(), "other"));
    }

    @Test
    public void downloadSentInChunksWithoutALengthInstallsThePackage() throws Exception {
        open();
        final byte[] lpk = Files.readAllBytes(new File(server.getRoot(), "pkg/other.lpk").toPath());
        StandInServer.stop();
        // With StandInServer stopped, a plain HttpServer takes port 80 on the loopback address and
        // serves the same bytes for any path.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        chunked.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 makes HttpServer send the body chunked with no Content-Length,
                // which is the case under test.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(lpk);
                exchange.close();
            }
        });
        chunked.start();
        try {
            tap("other package", "Download");
            TestPackages.waitFor(toast("Download finishedother.lpk"));
        } finally {
            // Stopped in finally so a failed wait still frees the port for later tests.
            chunked.stop(0);
        }
        assertArrayEquals(lpk, Files.readAllBytes(new File(TestPackages.packageDir(), "other.lpk").toPath()));
    }

    @Test
    public void failedDownloadSaysSoAndLeavesNothing() throws Exception {
        open();
        // the file is gone from the server after the list was fetched: it answers 404
        assertTrue(new File(server.getRoot(), "pkg/other.lpk").delete());
        tap("other package", "Download");
        TestPackages.waitFor(toast("Download failedother.lpk"));

        assertFalse(new File(TestPackages.packageDir(), "other.lpk").exists());
        // Neither an installed file nor a partial cache file may remain after the failure.
        assertFalse(new File(FileLoader.getCacheDirectory(), "other.lpk").exists());
        assertEquals("Not installed: Download", rows().get("other package"));
    }

    @Test
    public void deleteAfterConfirm() throws Exception {
        install("same", "1");
        open();
        tap("same package", "Delete");
        // The delete button only asks; nothing is removed until the positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this package?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion and list refresh that the confirmation posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(TestPackages.packageDir(), "same.lpk").exists());
        assertEquals("Not installed: Download", rows().get("same package"));
    }

    @Test
    public void deleteQuestionClosesWhenTheScreenIsRotated() throws Exception {
        install("same", "1");
        open();
        tap("same package", "Delete");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // The question lives in a fragment tagged "dialog"; after recreation it must be gone, and
        // the package kept because it was never confirmed.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("dialog"));
        assertTrue(new File(TestPackages.packageDir(), "same.lpk").exists());
    }

    @Test
    public void withoutServerTheInstalledPackagesStillShow() throws Exception {
        // With the server stopped before open, the list fetch fails and only local packages can be
        // listed.
        StandInServer.stop();
        install("mine", "1");
        open();

        assertEquals("无法从服务器获取数据", ShadowToast.getTextOfLatestToast());
        assertEquals("Installed: Delete", rows().get("mine package"));
    }
}
