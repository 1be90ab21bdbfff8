/*
 * Tests card management for one door against its SimulatedDevice and the card lists held by
 * DeviceApi. Covered are swipe-add and swipe-delete modes entered and left from Act_CardManage,
 * server card lists applied through SerialCardManageActivity, typed numbers added, reported lost
 * and deleted in InputManageCard, and the error toasts of each path. Each test first gives ann a
 * key for SN through admin, logInWithKeys or bleKey. It then opens the card screen with the SN and
 * MAC extras. The tests both set and check the device's cards, lostCards, swipeMode and inRange
 * fields to play the door's side.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligoo.sdk.SimulatedDevice;
import com.intelligoo.sdk.SimulatedDevices;
import com.veltebex.topkeeper.activity.InputManageCard;
import com.veltebex.topkeeper.activity.device_manager.Act_CardManage;
import com.veltebex.topkeeper.activity.device_manager.Act_Device_Info;
import com.veltebex.topkeeper.activity.device_manager.SerialCardManageActivity;
import com.veltebex.topkeeper.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import localserver.DeviceApi;
import localserver.ServerData;

/** Issue 7 job 4: card management, by swiping, from the server's lists and by typed numbers. */
public class CardTest extends AppTest {

    /**
     * Every test works on this one device, whose MAC is "MAC-C0001".
     */
    private static final String SN = "C0001";
    private static final String MAC = "MAC-" + SN;

    /** Ann, logged in, as administrator of a card device of this type (card functions on), on the server too. */
    private SimulatedDevice admin(int devType) throws Exception {
        // Privilege 1 and the device type go on the server key, a matching local key is stored
        // with functions "6", and ann's client id is saved in prefs.
        ServerData.User ann = user("ann", "secret1");
        ann.keys.add(door(SN, "Gate", -60).put("privilege", 1).put("dev_type", devType));
        bleKey("ann", SN, MAC, devType, 1, "6");
        PrefUtil.savePref("client_id", ann.clientId, app);
        // The device object for SN, whose fields the tests read after acting and change to play
        // failures.
        return SimulatedDevices.get(SN);
    }

    private Act_CardManage cardScreen() {
        // The extras use the full key names that Act_CardManage reads. Opening the screen directly
        // skips the info screen.
        Intent intent = new Intent(app, Act_CardManage.class)
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", SN)
                .putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", MAC);
        return Robolectric.buildActivity(Act_CardManage.class, intent).setup().get();
    }

    private static boolean shown(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void infoScreenOpensCardsWhereSwipingAddsCardsUntilExit() throws Exception {
        // A privilege-1 key with function "2" still shows the card entry on the info screen, which
        // the click below needs.
        logInWithKeys("ann", door(SN, "Gate", -60).put("privilege", 1).put("function", "2"));
        SimulatedDevice door = SimulatedDevices.get(SN);
        Intent intent = new Intent(app, Act_Device_Info.class).putExtra("devSn", SN).putExtra("devMac", MAC)
                .putExtra("devType", 2);
        Act_Device_Info info = Robolectric.buildActivity(Act_Device_Info.class, intent).setup().get();
        click(info, R.id.bt_device_info_card);
        Act_CardManage cards = startedActivity(Act_CardManage.class);

        // Entering swipe-add mode hides both add buttons and shows exit. While the mode lasts, a
        // swiped card is accepted and stored.
        click(cards, R.id.bt_swipe_add);
        waitForToast(R.string.operation_success);
        assertTrue(shown(cards, R.id.bt_exit_swipe));
        assertFalse(shown(cards, R.id.bt_swipe_add) || shown(cards, R.id.bt_serial_add));
        assertTrue(door.swipeCard("5001"));
        assertEquals(Collections.singleton("5001"), door.cards);

        // Leaving the mode puts the device's swipeMode back to 0 and restores the add and delete
        // buttons, after which a swipe is refused.
        click(cards, R.id.bt_exit_swipe);
        waitFor("swipe mode left", () -> door.swipeMode == 0 && shown(cards, R.id.bt_swipe_add));
        assertFalse(shown(cards, R.id.bt_exit_swipe));
        assertTrue(shown(cards, R.id.bt_serial_add) && shown(cards, R.id.bt_serial_del));
        assertFalse(door.swipeCard("5002"));
    }

    /** Exit sends the command of the mode entered last (9 after a delete); device errors show their text. */
    @Test
    public void exitFollowsTheLastModeAndErrorsAreShown() throws Exception {
        // Swipe-delete is mode 7 on the device, and swiping the stored 5001 in that mode removes
        // it.
        SimulatedDevice door = admin(2);
        door.cards.add("5001");
        Act_CardManage cards = cardScreen();
        click(cards, R.id.bt_swipe_del);
        waitFor("swipe-delete mode", () -> door.swipeMode == 7 && shown(cards, R.id.bt_exit_swipe));
        assertTrue(door.swipeCard("5001"));
        assertTrue(door.cards.isEmpty());
        click(cards, R.id.bt_exit_swipe);
        waitFor("swipe mode left", () -> door.swipeMode == 0 && shown(cards, R.id.bt_swipe_del));

        // Out of range, entering a mode fails with the not-near toast and the exit button stays
        // hidden.
        door.inRange = false;
        click(cards, R.id.bt_swipe_add);
        waitForToast(R.string.device_not_near);
        assertFalse(shown(cards, R.id.bt_exit_swipe));

        // The device restarted while in swipe mode: leaving the mode it is no longer in is refused (10).
        door.inRange = true;
        click(cards, R.id.bt_swipe_add);
        waitFor("swipe-add mode", () -> door.swipeMode == 6 && shown(cards, R.id.bt_exit_swipe));
        // Setting swipeMode to 0 by hand plays the restart. The refused exit keeps the exit button
        // shown for another try.
        door.swipeMode = 0;
        click(cards, R.id.bt_exit_swipe);
        waitForToast(R.string.result_callback_error_mode);
        assertTrue(shown(cards, R.id.bt_exit_swipe));
    }

    @Test
    public void serverCardListIsWrittenToTheDevice() throws Exception {
        SimulatedDevice door = admin(2);
        // One pending "add" list with two cards and its time stamp is stored on the server for SN.
        DeviceApi.putCardList(SN, "add", "20240301120000", Arrays.asList("7001", "7002"));
        Act_CardManage cards = cardScreen();
        click(cards, R.id.bt_serial_add);
        SerialCardManageActivity list = waitForActivity(SerialCardManageActivity.class);

        // The serial screen shows the list's time after a fixed label and one row per card.
        assertEquals(app.getString(R.string.serial_card_last_time) + "20240301120000",
                ((TextView) list.findViewById(R.id.tv_serial_card_last_time)).getText().toString());
        assertEquals(2, ((ListView) list.findViewById(R.id.serial_card_list)).getAdapter().getCount());
        // Apply writes the cards and closes the screen. Comparing the arrays checks the order
        // 7001, 7002 as well as the contents.
        click(list, R.id.bt_serial_card_apply);
        waitFor("the cards written", list::isFinishing);
        assertEquals(Arrays.asList("7001", "7002"), Arrays.asList(door.cards.toArray()));
        waitForToast(R.string.operation_success);
    }

    /** "del" lists delete; a loss-list device (type 10) reports an "add" list lost; no list waiting says so. */
    @Test
    public void serialListRules() throws Exception {
        // Device type 10 shows the loss wording on the batch-add button.
        SimulatedDevice door = admin(10);
        door.cards.addAll(Arrays.asList("7001", "7002"));
        Act_CardManage cards = cardScreen();
        assertEquals(app.getString(R.string.card_manage_batch_add_loss),
                ((TextView) cards.findViewById(R.id.bt_serial_add)).getText().toString());
        // With no list stored yet for SN, batch delete gives the no-sync toast.
        click(cards, R.id.bt_serial_del);
        waitForToast(R.string.activity_device_no_syncInfo);

        // A "del" list and an "add" list are both stored, and each batch button opens its own.
        DeviceApi.putCardList(SN, "del", "20240302120000", Collections.singletonList("7001"));
        DeviceApi.putCardList(SN, "add", "20240302130000", Collections.singletonList("7002"));
        click(cards, R.id.bt_serial_del);
        SerialCardManageActivity list = waitForActivity(SerialCardManageActivity.class);
        click(list, R.id.bt_serial_card_apply);
        waitFor("the card deleted", () -> !door.cards.contains("7001"));
        // On type 10 the "add" list reports 7002 lost, so it joins lostCards and leaves cards.
        click(cards, R.id.bt_serial_add);
        list = waitForActivity(SerialCardManageActivity.class);
        click(list, R.id.bt_serial_card_apply);
        waitFor("the card reported lost", () -> door.lostCards.contains("7002") && !door.cards.contains("7002"));

        // An empty list leaves nothing to write; a device out of range stops the batch with its error.
        DeviceApi.putCardList(SN, "del", "20240303120000", Collections.<String>emptyList());
        click(cards, R.id.bt_serial_del);
        list = waitForActivity(SerialCardManageActivity.class);
        // With an empty list, apply is disabled.
        assertFalse(list.findViewById(R.id.bt_serial_card_apply).isEnabled());
        DeviceApi.putCardList(SN, "del", "20240303130000", Collections.singletonList("7002"));
        // Out of range, apply shows the not-near toast, keeps the screen open and enables apply
        // again for a retry.
        door.inRange = false;
        click(cards, R.id.bt_serial_del);
        list = waitForActivity(SerialCardManageActivity.class);
        click(list, R.id.bt_serial_card_apply);
        waitForToast(R.string.device_not_near);
        assertFalse(list.isFinishing());
        assertTrue(list.findViewById(R.id.bt_serial_card_apply).isEnabled());
    }

    @Test
    public void typedCardNumbersAreAddedReportedLostAndDeleted() throws Exception {
        // Type 12 with functions "6" shows the report-lost button, and only bleKey sets up the key
        // here.
        bleKey("ann", SN, MAC, 12, 1, "6");
        SimulatedDevice door = SimulatedDevices.get(SN);
        Act_CardManage cards = cardScreen();
        click(cards, R.id.bt_input_manager);
        InputManageCard input = startedActivity(InputManageCard.class);
        assertTrue(shown(input, R.id.bt_card_report_lost));

        type(input, R.id.et_card_no, "8001");
        click(input, R.id.bt_card_add);
        waitFor("the card added", () -> door.cards.contains("8001"));
        waitForToast(R.string.operation_success);
        // A successful add clears the number field for the next card.
        assertEquals("", ((TextView) input.findViewById(R.id.et_card_no)).getText().toString());
        // The same number is then reported lost, which moves it from cards to lostCards, and is
        // then deleted, which empties lostCards.
        type(input, R.id.et_card_no, "8001");
        click(input, R.id.bt_card_report_lost);
        waitFor("the card reported lost", () -> door.lostCards.contains("8001") && !door.cards.contains("8001"));
        type(input, R.id.et_card_no, "8001");
        click(input, R.id.bt_card_delete);
        waitFor("the card deleted", () -> door.lostCards.isEmpty());
    }

    @Test
    public void typedCardErrorsAndPlainDevices() {
        // Type 2 with functions "2" hides the report-lost button.
        bleKey("ann", SN, MAC, 2, 1, "2");
        Act_CardManage cards = cardScreen();
        click(cards, R.id.bt_input_manager);
        InputManageCard input = startedActivity(InputManageCard.class);
        assertFalse(shown(input, R.id.bt_card_report_lost));

        // Adding with an empty number gives the cardno_null toast.
        click(input, R.id.bt_card_add);
        waitForToast(R.string.cardno_null);
        // A device error keeps the typed number, unlike a successful add, which clears it.
        SimulatedDevices.get(SN).inRange = false;
        type(input, R.id.et_card_no, "8002");
        click(input, R.id.bt_card_add);
        waitForToast(R.string.device_not_near);
        assertEquals("8002", ((TextView) input.findViewById(R.id.et_card_no)).getText().toString());
    }
}
