/*
 * Tests the "Me" tab's community screens against the local server data. CommunityListActivity
 * shows the login's own communities with case-sensitive search. ManageCommunityActivity is one
 * list that steps from communities to buildings to rooms, with search at each level, back steps,
 * and a room tap that opens RoomActivity. Rows are read back by having each list's adapter draw
 * every row, so the checks see text even for rows that are not laid out. The last test taps a row
 * while a search is starting, and the tap must not act on a row that the search removes.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.CommunityListActivity;
import com.veltebex.topkeeper.activity.ManageCommunityActivity;
import com.veltebex.topkeeper.activity.RoomActivity;
import com.veltebex.topkeeper.database.ManageCommunityDao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import localserver.ServerData;

/** The "Me" tab's community screens: my house (communities of the login) and the managed communities, units and rooms. */
public class CommunityTest extends AppTest {

    /** Logs in and opens the "Me" tab, as the user does. */
    private Act_Main meTab(String name) {
        // rb_main_intelligent is the button that opens the "Me" tab here.
        Act_Main main = logIn(name, "pw");
        click(main, R.id.rb_main_intelligent);
        idle();
        return main;
    }

    /** The texts of a list's rows, as its adapter draws them. */
    private static List<String> rows(ListView list) {
        // A null adapter gives an empty list. getView with no view to reuse builds a new row for
        // each index.
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(text(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /**
     * A row is either a bare TextView or a layout that holds tv_community. Any other layout fails
     * with a NullPointerException.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return ((TextView) view.findViewById(R.id.tv_community)).getText().toString();
    }

    /** A quick tap on the list's first shown row, as a finger gives it: down, then up at once. */
    private static void tapFirstRow(ListView list) {
        // The touch point is the centre of row 0. An empty list fails here with a
        // NullPointerException.
        View row = list.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The up event comes 50 ms after the down event, well under the long-press timeout, so the
        // list takes it through its own touch handling as a tap.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_bar_title)).getText().toString();
    }

    @Test
    public void myHouseListsTheLoginsCommunitiesAndSearchesThem() throws Exception {
        // Only Lake View is added here, yet two rows are expected with Garden Court among them.
        ServerData.User u = user("13600000001", "pw");
        u.rooms.add(new JSONObject().put("community", "Lake View").put("room_id", 202));
        Act_Main main = meTab("13600000001");

        click(main, R.id.tv_house);
        CommunityListActivity house = startedActivity(CommunityListActivity.class);
        ListView list = house.findViewById(R.id.lv_community);
        waitFor("the communities", () -> rows(list).size() == 2);
        assertTrue(rows(list).containsAll(java.util.Arrays.asList("Garden Court", "Lake View")));

        // Search keeps only the rows that contain the text.
        search(house, "Lake");
        waitFor("the match", () -> rows(list).equals(java.util.Arrays.asList("Lake View")));

        // Case matters: "lake" is no match.
        search(house, "lake");
        waitForToast(R.string.not_found);
        assertEquals(0, rows(list).size());

        // An empty search brings back the full list.
        search(house, "");
        waitFor("all again", () -> rows(list).size() == 2);
        click(house, R.id.left_layout);
        assertTrue(house.isFinishing());
    }

    /**
     * Each call adds one managed room with its community and building names and ids. Rooms that
     * share ids are expected under one community or building row.
     */
    private void manageRoom(ServerData.User u, String community, String communityId, String building,
                            String buildingId, String room, String roomId) throws Exception {
        u.manageRooms.add(new JSONObject().put("community_name", community).put("community_id", communityId)
                .put("building_name", building).put("building_id", buildingId).put("room_name", room)
                .put("room_id", roomId));
    }

    /** The managed-communities screen, opened from the "Me" tab once the login's managed rooms are stored. */
    private ManageCommunityActivity openManaged() throws Exception {
        // Four rooms in two communities, three of them in Garden Court over two blocks.
        ServerData.User u = user("13600000002", "pw");
        manageRoom(u, "Garden Court", "c1", "Block 1", "b1", "101", "r101");
        manageRoom(u, "Garden Court", "c1", "Block 1", "b1", "102", "r102");
        manageRoom(u, "Garden Court", "c1", "Block 2", "b2", "201", "r201");
        manageRoom(u, "Lake View", "c2", "Tower A", "t1", "1A", "r1a");
        Act_Main main = meTab("13600000002");
        // The wait lasts until ManageCommunityDao holds both communities, so the screen finds the
        // managed rooms when it opens.
        waitFor("the managed rooms", () -> new ManageCommunityDao(app).getCommunities().size() == 2);
        click(main, R.id.tv_manage_community);
        ManageCommunityActivity screen = startedActivity(ManageCommunityActivity.class);
        ListView list = screen.findViewById(R.id.lv_manage_community);
        waitFor("the communities", () -> rows(list).size() == 2);
        return screen;
    }

    /** Taps the row with this text and waits for the next level's rows. */
    private void tap(ManageCommunityActivity screen, String row, String expectedRows) {
        ListView list = screen.findViewById(R.id.lv_manage_community);
        // indexOf gives -1 for a row that is not shown.
        shadowOf(list).performItemClick(rows(list).indexOf(row));
        // The rows are compared in List.toString form, for example "[Block 1, Block 2]".
        waitFor(expectedRows, () -> rows(list).toString().equals(expectedRows));
    }

    @Test
    public void managedCommunitiesLeadThroughBuildingsToARoom() throws Exception {
        ManageCommunityActivity screen = openManaged();
        // The title follows the level: community, then unit, then room.
        assertEquals(app.getString(R.string.community), title(screen));

        tap(screen, "Garden Court", "[Block 1, Block 2]");
        assertEquals(app.getString(R.string.unit), title(screen));
        tap(screen, "Block 1", "[101, 102]");
        assertEquals(app.getString(R.string.room), title(screen));

        ListView list = screen.findViewById(R.id.lv_manage_community);
        // Row 1 under Block 1 is room 102, so its id r102 goes into the intent.
        shadowOf(list).performItemClick(1);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("r102", room.getExtras().getString("room_id"));
    }

    @Test
    public void searchFiltersTheCurrentLevelAndBackStepsUp() throws Exception {
        ManageCommunityActivity screen = openManaged();
        ListView list = screen.findViewById(R.id.lv_manage_community);
        tap(screen, "Garden Court", "[Block 1, Block 2]");

        // Search filters only the current level, so "2" keeps Block 2 among Garden Court's
        // buildings.
        search(screen, "2");
        waitFor("the building match", () -> rows(list).toString().equals("[Block 2]"));
        tap(screen, "Block 2", "[201]");
        // At the room level "9" matches nothing, so it toasts and empties the list.
        search(screen, "9");
        waitForToast(R.string.not_found);
        assertEquals(0, rows(list).size());

        // left_layout and back each step one level up and restore that level's rows and title.
        // Back at the top level finishes the screen.
        click(screen, R.id.left_layout);
        waitFor("the buildings again", () -> rows(list).toString().equals("[Block 1, Block 2]"));
        assertEquals(app.getString(R.string.unit), title(screen));
        screen.onBackPressed();
        waitFor("the communities again", () -> rows(list).toString().equals("[Garden Court, Lake View]"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRowTappedWhileTheSearchRunsIsNoLongerThere() throws Exception {
        ManageCommunityActivity managed = openManaged();
        ListView communities = managed.findViewById(R.id.lv_manage_community);
        // OnSearchClick is called directly and the tap follows at once. The list still ends as the
        // match with the community title, so the tap did not step into a row the search removed.
        managed.OnSearchClick("Lake");
        tapFirstRow(communities);
        waitFor("the managed match", () -> rows(communities).toString().equals("[Lake View]"));
        assertEquals(app.getString(R.string.community), title(managed));

        // The same check on the house list, which holds the one community of the login from
        // openManaged.
        CommunityListActivity house = Robolectric.buildActivity(CommunityListActivity.class).setup().get();
        ListView list = house.findViewById(R.id.lv_community);
        waitFor("the login's community", () -> list.getChildCount() == 1);
        house.OnSearchClick("Garden");
        tapFirstRow(list);
        waitFor("the match", () -> rows(list).toString().equals("[Garden Court]"));
    }
}
