/*
 * Tests the main screen after login: paging between tabs, work done at start-up such as saving
 * managed rooms and turning Bluetooth on, the self-start and permission dialogs, the two-press
 * back exit, the banner and bottom adverts, the grid items and the rent variant. Advert images
 * come from a local HttpServer that image creates lazily and stopImages stops after each test.
 * fetchedImages records which image names the app actually requested. The helpers date and advert
 * build advert JSON with validity windows relative to now. clickGridItem, drag and
 * nextStartedClass drive the UI and read which screen a click started, and MessageTest and
 * NoticeTest reuse clickGridItem.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veltebex.topkeeper.activity.Act_BlackList;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.Act_Notice;
import com.veltebex.topkeeper.activity.Act_OpenRecord;
import com.veltebex.topkeeper.activity.Act_Setting;
import com.veltebex.topkeeper.activity.Act_VisitorPass;
import com.veltebex.topkeeper.activity.ContactsActivity;
import com.veltebex.topkeeper.activity.ManageCommunityActivity;
import com.veltebex.topkeeper.activity.RentActivity;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.ManageCommunityDao;
import com.veltebex.topkeeper.model.ManageCommunityBean;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import localserver.CommunityApi;
import localserver.LocalServer;
import localserver.ServerData;

/** Issue 4 jobs 1, 2 and 5: the main screen's tabs and start-up work, the community tab, the rent menu. */
@Config(qualifiers = "h800dp")
public class MainScreenTest extends AppTest {

    /**
     * Image host for the test, created on the first image call. It stays null in tests that serve
     * no images, which is why stopImages checks it.
     */
    private HttpServer images;
    /**
     * Concurrent set, because the HttpServer handlers add to it on server threads while the test
     * thread reads it.
     */
    private final Set<String> fetchedImages = ConcurrentHashMap.newKeySet();

    @After
    public void stopImages() {
        // The rent test changes this static field, so it is put back to 1 here. Otherwise later
        // tests in the same JVM would inherit the change.
        DeviceTypeUtil.type = 1;
        if (images != null) {
            images.stop(0);
        }
    }

    /** A URL of a w x h PNG on an image host of this test; fetches are recorded by name. */
    private String image(String name, int w, int h) throws Exception {
        // Binding to port 0 lets the system pick a free port, which the returned URL then reads
        // back through getAddress.
        if (images == null) {
            images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            images.start();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        // Each name gets its own path on the host. Every request for that path first records the
        // name, then answers 200 with the PNG whose width identifies the image.
        images.createContext("/" + name, exchange -> {
            fetchedImages.add(name);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/" + name;
    }

    /**
     * Formats now plus offsetDays whole days as yyyyMMddHHmmss in the US locale. For example, −1
     * is 86,400,000 ms before now, and the long offset keeps larger counts from overflowing.
     */
    private static String date(long offsetDays) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    /**
     * Builds one advert valid from now + fromDays to now + toDays with the given image URLs. With
     * no URLs it is an in-date advert with an empty image list.
     */
    private static JSONObject advert(long fromDays, long toDays, String... urls) throws Exception {
        return new JSONObject().put("start_date", date(fromDays)).put("end_date", date(toDays))
                .put("image_link_list", new JSONArray(urls));
    }

    /**
     * Returns the width of the bitmap an ImageView shows, or −1 when it shows no BitmapDrawable.
     * The distinct test image widths tell which image is on screen.
     */
    private static int bitmapWidth(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /**
     * Clicks the main grid item at a position, passing the position as the id as well. The
     * position must be laid out as a child of the grid.
     */
    static void clickGridItem(Activity main, int position) {
        GridView grid = (GridView) main.findViewById(R.id.gv_main);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Takes the next activity the application started and returns its class name, or null when
     * none is left.
     */
    private String nextStartedClass() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Swipes across a view at mid-height. One DOWN at fromX, MOVEs to the midpoint and to toX, and
     * an UP at toX, spaced 50 ms apart, give the pager a drag and a velocity.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void mainScreenSwitchesTabsAndSavesTheManagedRooms() throws Exception {
        ServerData.User ann = user("ann", "pw1");
        ann.manageRooms.add(new JSONObject().put("community_name", "Garden Court").put("community_id", "C1")
                .put("building_name", "Block A").put("building_id", "B1").put("room_name", "101").put("room_id", "R101"));
        Act_Main main = logIn("ann", "pw1");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_main);

        // Page 0 is shown first. The intelligent tab selects page 2.
        assertEquals(0, pager.getCurrentItem());
        click(main, R.id.rb_main_intelligent);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.bt_exit).isShown());
        // Dragging right from 10% to 90% of the width moves the pager back one page, from 2 to 1.
        // The radio group must follow the page, checking the key-door tab.
        drag(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.rb_main_keydoor, tabs.getCheckedRadioButtonId());
        assertTrue(main.findViewById(R.id.dm_bt_open).isShown());

        // The managed rooms are saved off the main thread, so the test polls the database until
        // the room under C1/B1 appears.
        waitFor("the managed rooms", () -> !new ManageCommunityDao(app).getRooms("C1", "B1").isEmpty());
        ManageCommunityBean room = new ManageCommunityDao(app).getRooms("C1", "B1").get(0);
        assertEquals("101", room.getRoomName());
        // The managed-rooms request carries the logged-in user's client id.
        assertEquals(ann.clientId, server.requestsTo("/veltebex/server/user_manage_community").get(0).param("client_id"));
        // Start-up has turned Bluetooth on and recorded openValue under bleStateKey.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(ApiUrls.openValue, PrefUtil.getStringPref(ApiUrls.bleStateKey));
    }

    @Test
    public void managedRoomsReplyWithoutARoomListKeepsTheMainScreenRunning() throws Exception {
        user("ann", "pw1");
        // Answers the managed-rooms request with a data object that has no room list. The test
        // passes if reading that reply throws nothing.
        server.route("/veltebex/server/user_manage_community", r -> LocalServer.ret(0, "ok").put("data", new JSONObject()));
        logIn("ann", "pw1");
        waitFor("the managed rooms request", () -> !server.requestsTo("/veltebex/server/user_manage_community").isEmpty());
        // Its reply is read on the main thread, which these rounds run.
        long end = System.currentTimeMillis() + 500;
        // Keeps the rounds going for 500 ms of wall time, so the reply has been read before the
        // test ends.
        waitFor("the reply read", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void selfStartDialogComesOnceAndItsOkOpensTheSettings() throws Exception {
        user("ann", "pw1");
        Act_Main main = logIn("ann", "pw1");
        // The dialog shown after the first login. Its title must end with the self-start
        // permission text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith(main.getString(R.string.self_starting_permission_is_required)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A second login must not show the dialog again, so the latest dialog is still the first
        // one.
        logIn("ann", "pw1");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndTurnsBluetoothBackOff() throws Exception {
        user("ann", "pw1");
        Act_Main main = logIn("ann", "pw1");
        // As on a phone whose Bluetooth was off until the app turned it on.
        PrefUtil.savePref(ApiUrls.bleStateKey, ApiUrls.closeValue, main);
        // The same ACTION_DOWN back event is sent twice in immediate succession.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor("the exit hint", () -> main.getString(R.string.press_the_exit_procedure_again).equals(lastToast()));
        assertFalse(shadowOf(main).isTaskMovedToBack());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // The second press comes right after the hint. It moves the task back and, because of
        // closeValue, turns Bluetooth off again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void permissionResultTellsOnlyOfDeniedPermissions() throws Exception {
        user("ann", "pw1");
        Act_Main main = logIn("ann", "pw1");
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting them in the shadow as well makes the app's own permission checks agree with the
        // results passed below.
        shadowOf(app).grantPermissions(asked);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Request code 2 with all results 0, which is PERMISSION_GRANTED, must show no dialog.
        main.onRequestPermissionsResult(2, asked, new int[] {0, 0, 0, 0, 0});
        assertSame("no dialog when all are granted", before, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // CAMERA now gets −1, which is PERMISSION_DENIED. The dialog title joins tips1, the CAMERA
        // text and tips2 with single spaces.
        main.onRequestPermissionsResult(2, asked, new int[] {0, -1, 0, 0, 0});
        assertEquals(main.getString(R.string.permission_setting_tips1) + " " + main.getString(R.string.permission_setting_CAMERA)
                        + " " + main.getString(R.string.permission_setting_tips2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void bannerAndBottomAdvertsShowTheirInDateImages() throws Exception {
        user("ann", "pw1");
        // Top adverts in order: top1 in date (width 13), expired entirely in the past (17), an
        // in-date advert with no image, and top2 in date (19). Only top1 and top2 should reach the
        // banner.
        CommunityApi.topAdverts.add(advert(-1, 1, image("top1", 13, 7)));
        CommunityApi.topAdverts.add(advert(-3, -2, image("expired", 17, 7)));
        CommunityApi.topAdverts.add(advert(-1, 1));
        CommunityApi.topAdverts.add(advert(-1, 1, image("top2", 19, 7)));
        CommunityApi.bottomAdverts.add(advert(-1, 1));
        // The first bottom advert has no image. The two images of the second fill the two bottom
        // slots, 23 and 29 wide.
        CommunityApi.bottomAdverts.add(advert(-1, 1, image("bottom1", 23, 5), image("bottom2", 29, 5)));
        Act_Main main = logIn("ann", "pw1");
        ImageView banner = (ImageView) ((ViewGroup) main.findViewById(R.id.vpb)).getChildAt(0);

        // The banner's first page shows the first in-date image, top1.
        waitFor("the first banner image", () -> bitmapWidth(banner) == 13);
        waitFor("the bottom adverts", () -> bitmapWidth((ImageView) main.findViewById(R.id.iv_bottom_adv1)) == 23
                && bitmapWidth((ImageView) main.findViewById(R.id.iv_bottom_adv2)) == 29);
        // Advances the main looper clock by 3000 ms so the banner turns to its next page, which
        // must be top2. The expired and empty adverts are skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor("the next banner image", () -> bitmapWidth(banner) == 19);
        // Out-of-date adverts are dropped before any image is fetched.
        assertFalse(fetchedImages.contains("expired"));
    }

    @Test
    public void bannerKeepsItsOwnImagesWithoutAdverts() throws Exception {
        user("ann", "pw1");
        // Only an expired advert exists, so the banner must keep its built-in banner1 and banner2
        // drawables.
        CommunityApi.topAdverts.add(advert(-3, -2, image("expired", 17, 7)));
        Act_Main main = logIn("ann", "pw1");
        ImageView banner = (ImageView) ((ViewGroup) main.findViewById(R.id.vpb)).getChildAt(0);
        // Two requests to the advertisement path must have been made before the test checks that
        // nothing changed.
        waitFor("the advert replies", () -> server.requestsTo("/veltebex/app/advertisement").size() == 2);
        idle();
        // Drawables are compared by their ConstantState, which resources share for the same image.
        assertEquals(main.getDrawable(R.drawable.banner1).getConstantState(), banner.getDrawable().getConstantState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(main.getDrawable(R.drawable.banner2).getConstantState(), banner.getDrawable().getConstantState());
        assertTrue(fetchedImages.isEmpty());
    }

    @Test
    public void gridItemsOpenTheirScreens() throws Exception {
        user("ann", "pw1");
        Act_Main main = logIn("ann", "pw1");
        // Clears the activities started at login, so each click below is matched with its own
        // start.
        shadowOf(app).clearNextStartedActivities();
        // Positions 0 to 7 of the grid with the screen each should start. The null positions, 2
        // and 7, only show a toast.
        Class<?>[] screens = {Act_VisitorPass.class, Act_Notice.class, null, Act_BlackList.class,
                Act_OpenRecord.class, ContactsActivity.class, Act_Setting.class, null};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) {
                continue; // the toast items, below, one at a time: each toast is posted from a thread of its own
            }
            clickGridItem(main, i);
            idle();
            assertEquals("item " + i, screens[i].getName(), nextStartedClass());
        }
        // Position 2 shows the no-property toast.
        clickGridItem(main, 2);
        waitFor("the property toast", () -> main.getString(R.string.no_property_info).equals(lastToast()));
        clickGridItem(main, 7);
        waitFor("the not-yet toast", () -> main.getString(R.string.open_yet).equals(lastToast()));
        // Neither toast item started a screen.
        assertNull(nextStartedClass());
    }

    @Test
    public void rentFlavourListsTheRentMenuWhoseRowsOpenTheManagedRooms() throws Exception {
        // Type 12 switches the grid to the rent variant for this test only, since stopImages
        // restores 1.
        DeviceTypeUtil.type = 12;
        user("ann", "pw1");
        Act_Main main = logIn("ann", "pw1");
        GridView grid = (GridView) main.findViewById(R.id.gv_main);
        // In this variant, grid item 7 is labelled rent, where the default grid has a toast item.
        assertEquals(main.getString(R.string.rent), ((TextView) grid.getChildAt(7).findViewById(R.id.tv_item)).getText());

        clickGridItem(main, 7);
        RentActivity rent = startedActivity(RentActivity.class);
        idle();
        ListView rows = (ListView) rent.findViewById(R.id.lv_rent);
        // The rent screen shows exactly the entries of the rent string array, in order.
        List<String> expected = Arrays.asList(rent.getResources().getStringArray(R.array.rent));
        assertEquals(expected.size(), rows.getAdapter().getCount());
        assertEquals(expected.get(1), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_community)).getText());
        // Clicking row 1 starts ManageCommunityActivity. startedActivity is given that class.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        startedActivity(ManageCommunityActivity.class);
    }
}
