/*
 * Tests ExchangeActivity, where points from the server unlock shop costumes for this device. setUp
 * installs a package with the character Alice and two costumes, marks its config as v2 and selects
 * Alice. It also fills a temporary folder that a local server serves: items.json lists three items
 * out of order, plus an image and a users folder. Each test writes the account file for device
 * dev-1 and opens the activity, which loads asynchronously until its list and points line are
 * filled. The tests check the grouping of the list, a paid unlock that is stored in UserConfig and
 * changes the selection and lock icons, a refusal when points are too few, and an unlock recorded
 * for another device.
 */
package com.dalvino.live2d.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvino.live2d.StandInServer;
import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.SettingsStore;
import com.dalvino.live2d.manager.UserConfig;
import com.dalvino.live2d.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    /**
     * Costume ids join the package name and the model path with "__", as in "shop" +
     * "a/model.json".
     */
    private static final String SUMMER = "shop__a/model.json";
    private static final String WINTER = "shop__b/model.json";

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private ExchangeActivity activity;
    private DataManager data;

    /** A v2 package (Alice: Summer, Winter) is installed; the shop sells both and one other costume, unsorted. */
    @Before
    public void setUp() throws Exception {
        // The generated config has an empty type, which is replaced so the package is read as v2.
        String config = new String(TestPackages.config("shop", "1", false, "Alice", "Summer", "a/model.json", "Winter", "b/model.json"),
                StandardCharsets.UTF_8).replace("\"type\":\"\"", "\"type\":\"v2\"");
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        // Each model file is a single byte; it only has to exist in the archive.
        entries.put("a/model.json", new byte[1]);
        entries.put("b/model.json", new byte[1]);
        TestPackages.installLpk("shop.lpk", config.getBytes(StandardCharsets.UTF_8), false, entries);
        data = DataManager.createInstance();
        TestPackages.select(data, "Alice");

        new File(server.getRoot(), "users").mkdirs();
        new File(server.getRoot(), "img").mkdirs();
        Files.write(new File(server.getRoot(), "img/a.png").toPath(), TestPackages.image("png", 0x3080ff));
        // The items are listed as Winter, Carol's Red, then Summer, so the expected rows show the
        // activity doing its own ordering.
        Files.write(new File(server.getRoot(), "items.json").toPath(), TestPackages.text("{'items':["
                + item("Shop pack", "Alice", "Winter", WINTER, "10") + "," + item("Another pack", "Carol", "Red", "other__c/model.json", "5")
                + "," + item("Shop pack", "Alice", "Summer", SUMMER, "9") + "]}").getBytes(StandardCharsets.UTF_8));
        StandInServer.start(server.getRoot());
        // The account file read from the server is the one named after this device id,
        // users/dev-1.json.
        TestPackages.bootDevice("dev-1");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server lets the next test start it again on its own fresh folder.
        StandInServer.stop();
    }

    private static String item(String lpk, String character, String costume, String cid, String point) {
        return "{'charname':'" + character + "','cosname':'" + costume + "','lpkname':'" + lpk + "','cid':'" + cid
                + "','img':'http://www.studio.example/img/a.png','description':'','point':'" + point + "'}";
    }

    /** The user's account on the server, as only a test may write it. */
    private void user(String json) throws Exception {
        // The file name matches the id set by bootDevice, so it is the account the activity loads.
        Files.write(new File(server.getRoot(), "users/dev-1.json").toPath(), TestPackages.text(json).getBytes(StandardCharsets.UTF_8));
    }

    private void open() throws Exception {
        activity = Robolectric.setupActivity(ExchangeActivity.class);
        // Loading runs off the main thread; five rows means both package headers and all three
        // items are in place, and the points line has been written.
        TestPackages.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.adapter.getItemCount() == 5 && activity.emptyView.getText().length() > 0;
            }
        });
    }

    /** Each row: a header's package name, or an item's "character costume button". */
    private List<String> rows() {
        // Idle first so the RecyclerView lays out; findViewHolderForAdapterPosition gives null for
        // a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.content_view);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Header rows are plain TextViews, and item rows carry three text views.
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : text(row, R.id.Title) + " " + text(row, R.id.Subtitle) + " " + text(row, R.id.ActionButton));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tapItem(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.content_view);
        // The click goes to the row's action button, not to the row itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock icon of each of Alice's costumes on the character page. */
    private static List<Integer> lockIcons() {
        // Page 0 is the character page; clicking row 1 there picks the character whose costumes
        // are then read back.
        OptionActivity options = Robolectric.setupActivity(OptionActivity.class);
        ((ViewPager) options.findViewById(R.id.pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView characters = (ListView) options.findViewById(R.id.listview_character);
        characters.performItemClick(characters.getAdapter().getView(1, null, characters), 1, 1);
        ListView costumes = (ListView) options.findViewById(R.id.listview_costume);
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < costumes.getAdapter().getCount(); i++) {
            // Each costume row's lock icon visibility, in list order.
            icons.add(costumes.getAdapter().getView(i, null, costumes).findViewById(R.id.item_icon).getVisibility());
        }
        return icons;
    }

    @Test
    public void loadsUserAndItemsGroupedByPackage() throws Exception {
        // Winter is already unlocked on this account.
        user("{'points':'10','config':{'" + WINTER + "':'Winter'}}");
        open();

        assertEquals("UID: dev-1", ((TextView) activity.findViewById(R.id.uid)).getText().toString());
        assertEquals("Point: 10 P", activity.emptyView.getText().toString());
        // Headers are in alphabetical order, and Summer comes before Winter although items.json
        // lists Winter first; the unlocked Winter shows the button text in place of its price.
        assertEquals(Arrays.asList("Another pack", "Carol Red 5P", "Shop pack", "Alice Summer 9P", "Alice Winter 已解锁"), rows());
    }

    @Test
    public void unlockWithEnoughPointsReachesTheCostume() throws Exception {
        user("{'points':'10'}");
        // With no costume unlocked yet, the selected id is 0.
        assertEquals(0, data.getSelectedId());
        open();

        // 10 points against a price of 9
        tapItem(3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认用 9P 解锁该模型?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unlock is done once the points line shows 10 - 9 = 1.
        TestPackages.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.emptyView.getText().toString().equals("Point: 1 P");
            }
        });

        assertEquals("Alice Summer 已解锁", rows().get(3));
        // The unlock is also saved locally, tied to this device and holding only the costume just
        // bought.
        UserConfig unlocked = SettingsStore.loadUserData();
        assertEquals("dev-1", unlocked.deviceIdentifier);
        assertEquals(new HashMap<String, String>(java.util.Collections.singletonMap(SUMMER, "Summer")), unlocked.costumeNames);
        // Once a costume can be used, the selection moves off 0.
        assertNotEquals(0, DataManager.getInstance().getSelectedId());
        // Summer, now unlocked, loses its lock icon, while Winter, which this account never
        // bought, keeps it.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), lockIcons());
    }

    @Test
    public void tooFewPointsAreRefused() throws Exception {
        user("{'points':'9'}");
        open();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        // 9 points against a price of 10: no confirm dialog, nothing unlocked
        tapItem(4);
        // The latest dialog is still the one from before the tap, so no confirmation was shown.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Alice Winter 10P", rows().get(4));
    }

    @Test
    public void anotherDevicesUnlockStaysLocked() throws Exception {
        // Saved under dev-2 while the device booted as dev-1.
        UserConfig other = new UserConfig();
        other.deviceIdentifier = "dev-2";
        other.costumeNames = new HashMap<String, String>(java.util.Collections.singletonMap(SUMMER, "Summer"));
        SettingsStore.saveUserData(other);

        // A new DataManager reads the stored user data again, and it must not count the other
        // device's unlock.
        data = DataManager.createInstance();
        TestPackages.select(data, "Alice");
        assertEquals(0, data.getSelectedId());
    }
}
