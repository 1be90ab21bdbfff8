/*
 * Drives the visitor-pass flow: a user logs in with BLE keys and one video intercom, opens the
 * pass screen from the main grid, picks a device from the device list, and sets a period with date
 * and time pickers. The test then creates the pass and shares it. The helpers are called in that
 * order: openPassScreen sets the ann field and waits for the devices to be stored, pickDevice
 * hands the list's result back, choosePeriod fills all four pickers, and establish returns the
 * share intent. Access requests are read back through resourcesAsked, created passes through
 * VisitorApi.passes, and shares through OnekeyShare's recorded list, which is cleared around each
 * test; ZXing decodes the QR images.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltebex.topkeeper.activity.Act_Device_Details;
import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.Act_Share;
import com.veltebex.topkeeper.activity.Act_VisitorPass;
import com.veltebex.topkeeper.activity.Act_VisitorPassDevice;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.util.ShareUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import localserver.LocalServer;
import localserver.ServerData;
import localserver.VisitorApi;

/** Issue 6: create a visitor pass, pick its device, see the device's details, share the pass. */
public class VisitorPassTest extends AppTest {

    /**
     * Path of the requests that create passes; each request names the pass kind in its resource
     * field.
     */
    private static final String ACCESS = "/veltebex/app/access/control";
    /**
     * Location under external storage where the QR image is written for the share tools.
     */
    private static final String QR_FILE = "/veltebexQRPhoto/qrPhoto.png";

    /**
     * The server-side user of the current test; tests edit its keys to change what the server
     * answers.
     */
    private ServerData.User ann;

    @Before
    public void mountStorage() {
        // Mounted storage lets the QR file be written; clearing the recorded shares keeps one
        // test's shares out of the next.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OnekeyShare.clearShared();
    }

    @After
    public void forgetShares() {
        OnekeyShare.clearShared();
    }

    /**
     * The function string decides which pass kinds a device offers, as the tests show: "10" a
     * password only, "20" a QR only, "30" both, and "1" neither.
     */
    private static JSONObject key(String sn, String name, int type, String function) throws Exception {
        return new JSONObject().put("dev_sn", sn).put("dev_mac", "MAC-" + sn).put("dev_name", name)
                .put("dev_type", type).put("ekey", "key-" + sn).put("function", function)
                .put("start_date", "20240101000000").put("end_date", "20391231235959");
    }

    /**
     * An intercom record has no function field, and its voip account is "20" followed by the
     * serial.
     */
    private static JSONObject intercom(String sn, String name) throws Exception {
        return new JSONObject().put("community_code", "C1").put("dev_name", name).put("dev_sn", sn)
                .put("dev_type", 30).put("dev_voip_account", "20" + sn);
    }

    /** Logs ann in with these BLE keys and one video intercom "Lobby", then opens grid item 0. */
    private Act_VisitorPass openPassScreen(JSONObject... keys) throws Exception {
        ann = user("ann", "secret1");
        ann.keys.addAll(java.util.Arrays.asList(keys));
        ann.videoDevices.add(intercom("V1", "Lobby"));
        Act_Main main = logIn("ann", "secret1");
        // Waits until every key and the intercom are stored locally before grid item 0 is tapped,
        // so the pass screen and its device list start with them.
        waitFor("the keys and the intercom", () -> {
            List<?> saved = new AccessDeviceDao(app).findDevicesByUser("ann");
            return saved != null && saved.size() == keys.length && new DeviceDao(app).findDevice("ann", "V1") != null;
        });
        ((GridView) main.findViewById(R.id.gv_main)).performItemClick(null, 0, 0);
        return startedActivity(Act_VisitorPass.class);
    }

    /** Taps the device row, which opens the device list for a result. */
    private Act_VisitorPassDevice openDeviceList(Act_VisitorPass pass) {
        // The tap may start other activities first, so started-for-result intents are drained
        // until the device list's. A positive request code is required so that a result can come
        // back.
        click(pass, R.id.rv_content);
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(pass).getNextStartedActivityForResult();
        } while (request != null && !Act_VisitorPassDevice.class.getName().equals(request.intent.getComponent().getClassName()));
        assertTrue("the device list opens for a result", request != null && request.requestCode > 0);
        return Robolectric.buildActivity(Act_VisitorPassDevice.class, request.intent).setup().get();
    }

    /** Picks the device list's row and hands the list's result back to the pass screen. */
    private void pickDevice(Act_VisitorPass pass, int row) {
        // Row 0 is the intercom and row 1 the first key, because intercoms are listed first.
        Act_VisitorPassDevice list = openDeviceList(pass);
        ((RecyclerView) list.findViewById(R.id.recyList)).getChildAt(row).performClick();
        assertTrue(list.isFinishing());
        // The two activities were built separately, so the list's result code and intent are
        // handed to the pass screen with receiveResult.
        shadowOf(pass).receiveResult(new Intent(pass, Act_VisitorPassDevice.class),
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Through the four pickers: yyyy, month (1-12), day, hour, minute for start then end. */
    private static void choosePeriod(Act_VisitorPass pass, int[] start, int[] end) {
        // DatePicker months are zero-based, so month 1 is passed as 0; each picker is confirmed
        // and the looper idled before the next row is tapped.
        int[][] dates = {start, end};
        int[] dateRows = {R.id.rv_start_date, R.id.rv_end_date};
        int[] timeRows = {R.id.rv_start_time, R.id.rv_end_time};
        for (int i = 0; i < 2; i++) {
            click(pass, dateRows[i]);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(dates[i][0], dates[i][1] - 1, dates[i][2]);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            click(pass, timeRows[i]);
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(dates[i][3], dates[i][4]);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /**
     * A start at 08:00 and an end at 18:30 on the next day; passing them in reverse triggers the
     * end-before-start check.
     */
    private static final int[] START = {2030, 1, 2, 8, 0};
    private static final int[] END = {2030, 1, 3, 18, 30};

    /** Creates the pass and returns the intent that opens its share screen. */
    private Intent establish(Act_VisitorPass pass) {
        click(pass, R.id.btn_establish);
        final Intent[] share = new Intent[1];
        // peek leaves the intent queued while waiting, and the share screen must be the next
        // started activity or the wait never succeeds; the intent is then taken off the queue.
        waitFor("the share screen", () -> (share[0] = shadowOf(app).peekNextStartedActivity()) != null
                && Act_Share.class.getName().equals(share[0].getComponent().getClassName()));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Lists the resource of each access request in order, for example temp_pwd then temp_qrcode
     * for a device offering both.
     */
    private List<String> resourcesAsked() {
        List<String> kinds = new java.util.ArrayList<>();
        for (LocalServer.Request r : server.requestsTo(ACCESS)) {
            kinds.add(r.json().optString("resource"));
        }
        return kinds;
    }

    /**
     * Copies the bitmap's ARGB pixels row by row into ZXing's luminance source; decode throws if
     * no QR code is found.
     */
    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Returns the most recent share, or null when nothing was shared.
     */
    private static OnekeyShare.Shared lastShare() {
        List<OnekeyShare.Shared> shared = OnekeyShare.getShared();
        return shared.isEmpty() ? null : shared.get(shared.size() - 1);
    }

    private static File qrFile() {
        return new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + QR_FILE);
    }

    @Test
    public void createsAPassForTheChosenDeviceDrawsItsQrAndOpensItsShareScreen() throws Exception {
        Act_VisitorPass pass = openPassScreen(key("K1", "Front gate", 2, "30"));
        // Row 1 is the first key, since the intercom takes row 0.
        pickDevice(pass, 1);
        assertEquals("Front gate", ((TextView) pass.findViewById(R.id.et_explain)).getText().toString());
        choosePeriod(pass, START, END);
        // The pass screen shows dates as yyyy-MM-dd and times as HH:mm.
        assertEquals("2030-01-02", ((TextView) pass.findViewById(R.id.et_start_date)).getText().toString());
        assertEquals("18:30", ((TextView) pass.findViewById(R.id.et_end_time)).getText().toString());
        type(pass, R.id.et_country_code, "86");
        type(pass, R.id.et_visitor, "13900000001");
        type(pass, R.id.et_transit_times, "3");
        type(pass, R.id.et_idcard, "ID-42");

        Intent share = establish(pass);

        // A device offering both kinds gets two requests, the password first.
        assertEquals(java.util.Arrays.asList("temp_pwd", "temp_qrcode"), resourcesAsked());
        JSONObject sent = server.requestsTo(ACCESS).get(0).json();
        assertEquals(ann.clientId, sent.getString("client_id"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals("K1", data.getString("dev_sn"));
        // The period is sent in yyyyMMddHHmmss, with seconds always 00.
        assertEquals("20300102080000", data.getString("start_date"));
        assertEquals("20300103183000", data.getString("end_date"));
        assertEquals("13900000001", data.getString("visitor"));
        assertEquals("86", data.getString("country_code"));
        assertEquals(3, data.getInt("use_count"));
        assertEquals("ID-42", data.getString("id_card"));

        // passes holds created passes in request order, so index 0 is the password pass and index
        // 1 the QR pass.
        JSONObject pwdPass = VisitorApi.passes.get(0);
        JSONObject qrPass = VisitorApi.passes.get(1);
        assertEquals(pwdPass.getString("pwd"), share.getStringExtra("pwd"));
        assertEquals(pwdPass.getString("link"), share.getStringExtra("link"));
        assertEquals("20300102080000", share.getStringExtra("start_date"));
        assertEquals("20300103183000", share.getStringExtra("end_date"));
        assertEquals("K1", share.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN"));
        // The share intent carries the QR as a bitmap extra, and it must decode to the server's
        // qrcode.
        assertEquals(qrPass.getString("qrcode"), decodeQr((Bitmap) share.getParcelableExtra("bitmap")));

        assertEquals(View.VISIBLE, pass.findViewById(R.id.rl_state).getVisibility());
        assertEquals(app.getString(R.string.vp_state_valid, "2030-01-02 08:00", "2030-01-03 18:30"),
                ((TextView) pass.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.VISIBLE, pass.findViewById(R.id.qrcode_layout).getVisibility());
        ImageView qr = pass.findViewById(R.id.show_qrcode_image);
        assertEquals(qrPass.getString("qrcode"), decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // The QR is shared from here at once, from the file the share tools read.
        assertTrue(qrFile().length() > 0);
        // The pass screen saves the QR file itself, so it can share from here without the share
        // screen; QQ then gets only the image and no text.
        click(pass, R.id.wechat_share);
        assertEquals("Wechat", lastShare().platform);
        assertEquals(qrFile().getPath(), lastShare().imagePath);
        click(pass, R.id.qq_share);
        assertEquals("QQ", lastShare().platform);
        assertNull(lastShare().text);
        assertEquals(qrFile().getPath(), lastShare().imagePath);
    }

    @Test
    public void deviceListKeepsPassDevicesSearchesAndShowsDetails() throws Exception {
        Act_VisitorPass pass = openPassScreen(key("K1", "Front gate", 2, "30"), key("K4", "Garage", 4, "30"),
                key("K8", "Side door", 8, "10"));
        Act_VisitorPassDevice list = openDeviceList(pass);
        RecyclerView rows = list.findViewById(R.id.recyList);
        assertEquals("intercoms first, then the pass types (not type 4)", 3, rows.getChildCount());
        String[] titles = {"Lobby", "Front gate", "Side door"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_item_title)).getText().toString());
        }

        // By name, by serial, by type name; a keyword matching nothing says so.
        String[][] searches = {{"Side", "Side door"}, {"V1", "Lobby"}, {app.getString(R.string.lock_type_2), "Front gate"}};
        for (String[] search : searches) {
            // OnSearchClick filters the list in place, so the child count reflects the matching
            // rows only.
            list.OnSearchClick(search[0]);
            assertEquals(search[0], 1, rows.getChildCount());
            assertEquals(search[1], ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());
        }
        list.OnSearchClick("Nowhere");
        assertEquals(0, rows.getChildCount());
        waitForToast(R.string.no_permission);

        // An empty keyword restores the full list, so row 1 is the first key again.
        list.OnSearchClick("");
        rows.getChildAt(1).findViewById(R.id.iv_item_explain).performClick();
        Act_Device_Details details = startedActivity(Act_Device_Details.class);
        // The details screen shows the type name, serial, name and the key's period with slashes
        // and a spaced dash.
        String[] shown = {app.getString(R.string.entrance_guard_machine), "K1", "Front gate",
                "2024/01/01 00:00:00 - 2039/12/31 23:59:59"};
        int[] ids = {R.id.tv_type, R.id.tv_serial, R.id.tv_name, R.id.tv_effective_date};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) details.findViewById(ids[i])).getText().toString());
        }

        // Leaving by the title bar picks nothing.
        click(list, R.id.left_layout);
        // Leaving this way sets RESULT_CANCELED, so the pass screen keeps its previous device.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void missingDeviceOrPeriodAndDevicesWithoutPassesAreRefusedBeforeAnyRequest() throws Exception {
        // Function "1" offers neither pass kind, so the last step ends on the unsupported toast.
        Act_VisitorPass pass = openPassScreen(key("K0", "Wiegand only", 2, "1"));
        // The checks come in order (device, period, order of dates, supported kinds), and each
        // refuses with its own toast before any request.
        click(pass, R.id.btn_establish);
        waitForToast(R.string.vp_choose_device);

        pickDevice(pass, 1);
        click(pass, R.id.btn_establish);
        waitForToast(R.string.vp_choose_period);

        // END as the start and START as the end makes the end earlier than the start.
        choosePeriod(pass, END, START);
        click(pass, R.id.btn_establish);
        waitForToast(R.string.vp_end_before_start);

        choosePeriod(pass, START, END);
        click(pass, R.id.btn_establish);
        waitForToast(R.string.vp_not_supported);
        assertTrue(server.requestsTo(ACCESS).isEmpty());
        assertEquals(View.GONE, pass.findViewById(R.id.rl_state).getVisibility());
    }

    @Test
    public void eachDeviceIsAskedOnlyForThePassesItOffers() throws Exception {
        Act_VisitorPass pass = openPassScreen(key("KP", "Keypad", 2, "10"), key("KQ", "Scanner", 2, "20"));
        // The period is chosen once and kept while the device changes.
        choosePeriod(pass, START, END);

        pickDevice(pass, 1);
        Intent share = establish(pass);
        assertEquals(java.util.Arrays.asList("temp_pwd"), resourcesAsked());
        assertEquals(VisitorApi.passes.get(0).getString("pwd"), share.getStringExtra("pwd"));
        // A password-only pass has no bitmap extra, and the QR area stays hidden.
        assertNull(share.getParcelableExtra("bitmap"));
        assertEquals(View.GONE, pass.findViewById(R.id.qrcode_layout).getVisibility());

        pickDevice(pass, 2);
        share = establish(pass);
        // resourcesAsked accumulates over the test, so the QR-only device adds only temp_qrcode.
        assertEquals(java.util.Arrays.asList("temp_pwd", "temp_qrcode"), resourcesAsked());
        assertEquals("a QR-only pass has an empty password", "", share.getStringExtra("pwd"));
        assertEquals(VisitorApi.passes.get(1).getString("qrcode"), decodeQr((Bitmap) share.getParcelableExtra("bitmap")));
        assertEquals(View.VISIBLE, pass.findViewById(R.id.qrcode_layout).getVisibility());

        // A video intercom has no function bits: both are asked for.
        pickDevice(pass, 0);
        establish(pass);
        assertEquals(java.util.Arrays.asList("temp_pwd", "temp_qrcode", "temp_pwd", "temp_qrcode"), resourcesAsked());
        // Index 3 is the fourth pass created: the intercom's QR pass, after its password pass at
        // index 2.
        assertEquals("V1", VisitorApi.passes.get(3).getString("dev_sn"));
    }

    @Test
    public void aRefusedPassShowsTheServersReasonAndNothingElse() throws Exception {
        Act_VisitorPass pass = openPassScreen(key("K1", "Front gate", 2, "30"));
        pickDevice(pass, 1);
        choosePeriod(pass, START, END);
        ann.keys.clear(); // the key was taken back on the server

        click(pass, R.id.btn_establish);
        // The failure toast wraps the server's message in the vp_create_failed format.
        String refused = app.getString(R.string.vp_create_failed, "no such device");
        waitFor("the refusal", () -> refused.equals(lastToast()));
        // The create button is enabled again after the refusal, so the user can retry.
        assertTrue(pass.findViewById(R.id.btn_establish).isEnabled());
        assertEquals(View.GONE, pass.findViewById(R.id.rl_state).getVisibility());
        assertEquals(1, server.requestsTo(ACCESS).size());
        idle();
        // After idling, the next started activity, if any, must not be the share screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next == null || !Act_Share.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void shareScreenShowsThePassSavesTheQrAndSharesItToEachPlatform() throws Exception {
        Act_VisitorPass pass = openPassScreen(key("K1", "Front gate", 2, "30"));
        pickDevice(pass, 1);
        choosePeriod(pass, START, END);
        Intent intent = establish(pass);
        // Deleting the file first shows that the share screen writes the QR itself, apart from the
        // pass screen.
        assertTrue(qrFile().delete());
        Act_Share share = Robolectric.buildActivity(Act_Share.class, intent).setup().get();
        String pwd = VisitorApi.passes.get(0).getString("pwd");
        String link = VisitorApi.passes.get(0).getString("link");

        assertEquals(pwd, ((TextView) share.findViewById(R.id.tv_visitor_pwd)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.iv_qrcode_image).getVisibility());
        assertTrue("the share screen saves the QR", qrFile().length() > 0);

        RecyclerView grid = share.findViewById(R.id.rv_share);
        assertEquals("header + WeChat, QQ, SMS, WhatsApp", 5, grid.getChildCount());
        // Child 0 is the header, so the platforms start at child 1 in the order WeChat, QQ, SMS,
        // WhatsApp; child 3 is SMS.
        grid.getChildAt(3).findViewById(R.id.item_iv).performClick();
        assertEquals("ShortMessage", lastShare().platform);
        assertEquals("Visitor pass for Front gate: temporary password " + pwd + ", valid until 2030-01-03 18:30 "
                + "(enter it at the door or show its QR code). Please keep it to yourself.", lastShare().text);

        grid.getChildAt(2).findViewById(R.id.item_iv).performClick();
        assertEquals("QQ", lastShare().platform);
        // QQ gets the link as its title URL, the QR image, and a text containing the password.
        assertEquals(link, lastShare().titleUrl);
        assertEquals(qrFile().getPath(), lastShare().imagePath);
        assertTrue(lastShare().text.contains(pwd));

        grid.getChildAt(4).findViewById(R.id.item_iv).performClick();
        assertEquals("WhatsApp", lastShare().platform);
        // WhatsApp gets the link as its whole text.
        assertEquals(link, lastShare().text);

        // WeChat with a password and a QR asks which one.
        grid.getChildAt(1).findViewById(R.id.item_iv).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView items = ((android.app.AlertDialog) choice).getListView();
        assertEquals(2, items.getCount());
        // Item 1 of the two-item choice shares the QR image.
        items.performItemClick(null, 1, 1);
        assertEquals("Wechat", lastShare().platform);
        assertEquals(qrFile().getPath(), lastShare().imagePath);
        // Four shares in all: SMS, QQ, WhatsApp and WeChat.
        assertEquals(4, OnekeyShare.getShared().size());

        click(share, R.id.btn_copy_link);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy toast is a fixed literal, not a string resource.
        assertEquals("复制成功", lastToast());
    }

    @Test
    public void qrOnlyPassesShareTheImageAndWithoutAPasswordNothingIsShared() throws Exception {
        Act_VisitorPass pass = openPassScreen(key("KQ", "Scanner", 2, "20"));
        pickDevice(pass, 1);
        choosePeriod(pass, START, END);
        Act_Share share = Robolectric.buildActivity(Act_Share.class, establish(pass)).setup().get();
        RecyclerView grid = share.findViewById(R.id.rv_share);
        assertEquals("no SMS without a password", 4, grid.getChildCount());
        assertEquals(View.GONE, share.findViewById(R.id.tv_visitor_pwd).getVisibility());
        // Without the SMS item, child 1 is WeChat and child 3 is WhatsApp.
        grid.getChildAt(1).findViewById(R.id.item_iv).performClick();
        assertEquals("Wechat", lastShare().platform);
        assertEquals(qrFile().getPath(), lastShare().imagePath);
        grid.getChildAt(3).findViewById(R.id.item_iv).performClick();
        assertEquals("WhatsApp", lastShare().platform);
        // WhatsApp shares no text for this QR-only pass.
        assertNull(lastShare().text);

        // A share intent that carries only a link and no password.
        Intent noPassword = new Intent(app, Act_Share.class).putExtra("link", "http://example.invalid/p");
        Act_Share empty = Robolectric.buildActivity(Act_Share.class, noPassword).setup().get();
        // Clearing after setup makes only the taps in the loop count.
        OnekeyShare.clearShared();
        RecyclerView none = empty.findViewById(R.id.rv_share);
        assertEquals(4, none.getChildCount());
        for (int i = 1; i < none.getChildCount(); i++) {
            // The toast count is taken before each tap, so the wait sees that tap's own toast.
            int toasts = ShadowToast.shownToastCount();
            none.getChildAt(i).findViewById(R.id.item_iv).performClick();
            waitFor("the refusal toast", () -> ShadowToast.shownToastCount() == toasts + 1);
            assertEquals(app.getString(R.string.temporary_password_not_obtained), lastToast());
        }
        // Every platform refused, so nothing was shared.
        assertTrue(OnekeyShare.getShared().isEmpty());
    }

    @Test
    public void aPasswordSharedToQqCarriesThePassword() {
        // Called directly without a screen; the text is the password label, a colon, a space and
        // the password.
        ShareUtils.shareVisitorPassword(ShareUtils.qqPlatformName, "482916");
        assertEquals("QQ", lastShare().platform);
        assertEquals(app.getString(R.string.temporary_password) + ": 482916", lastShare().text);
    }
}
