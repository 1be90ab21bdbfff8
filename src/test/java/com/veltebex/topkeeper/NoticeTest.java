/*
 * Tests the notice screen, opened from grid item 1. It lists only the notices of the user's
 * community, newest first, and each opens a detail screen with title, content and formatted start
 * date. notice builds server notices with yyyyMMddHHmmss start dates and a fixed far end date.
 * openNotices logs in and opens the list, and text reads a TextView's content. Further tests cover
 * notices without a start date and the hints shown for empty, refused or failed replies.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.Act_Main;
import com.veltebex.topkeeper.activity.Act_Notice;
import com.veltebex.topkeeper.activity.Act_NoticeDetail;
import com.veltebex.topkeeper.adapter.NoticeAdapter;
import com.veltebex.topkeeper.model.NoticeBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import localserver.CommunityApi;
import localserver.LocalServer;

/** Issue 4 job 3: the notices of the user's community and their details. */
public class NoticeTest extends AppTest {

    /**
     * end_date is fixed far in the future, so only start decides the order.
     */
    private static JSONObject notice(String community, String name, String start, String content) throws Exception {
        return new JSONObject().put("community_code", community).put("name", name).put("start_date", start)
                .put("end_date", "20991231000000").put("content", content);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Logs in, clicks grid item 1 and returns the Act_Notice it started. A user must already
     * exist.
     */
    private Act_Notice openNotices() {
        Act_Main main = logIn("ann", "pw1");
        MainScreenTest.clickGridItem(main, 1);
        return startedActivity(Act_Notice.class);
    }

    @Test
    public void noticesOfTheUsersCommunityListNewestFirstAndOpenTheirDetails() throws Exception {
        user("ann", "pw1");
        // Two notices of Garden Court and one of Other Park. The Other Park one is expected to be
        // filtered out.
        CommunityApi.announcements.add(notice("Garden Court", "Water off", "20240301080000", "No water 9-12."));
        CommunityApi.announcements.add(notice("Other Park", "Not ours", "20240501080000", "Elsewhere."));
        CommunityApi.announcements.add(notice("Garden Court", "Lift repair", "20240405093000", "Lift B is out."));
        Act_Notice notices = openNotices();
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.rv_notice);

        // Lift repair starts later than Water off, so it is row 0.
        waitFor("the notices", () -> list.getChildCount() == 2);
        assertEquals("Lift repair", text(list.getChildAt(0), R.id.tv_item_title));
        // The yyyyMMddHHmmss start is shown split into a yyyy-MM-dd date and an HH:mm:ss time.
        assertEquals("2024-04-05", text(list.getChildAt(0), R.id.tv_item_date));
        assertEquals("09:30:00", text(list.getChildAt(0), R.id.tv_item_time));
        assertEquals("Water off", text(list.getChildAt(1), R.id.tv_item_title));

        list.getChildAt(1).performClick();
        Act_NoticeDetail detail = startedActivity(Act_NoticeDetail.class);
        // The notice name becomes the title bar's title, drawn in main_textcolor.
        assertEquals("Water off", text(detail.findViewById(R.id.title_bar), R.id.title_bar_title));
        assertEquals("a dark title on the light bar", app.getColor(R.color.main_textcolor),
                ((TextView) detail.findViewById(R.id.title_bar_title)).getCurrentTextColor());
        assertEquals("No water 9-12.", text(detail.getWindow().getDecorView(), R.id.tv_content));
        // The detail screen joins date and time as yyyy-MM-dd HH:mm:ss.
        assertEquals("2024-03-01 08:00:00", text(detail.getWindow().getDecorView(), R.id.tv_start_date));
        // The body's own title view is hidden because the bar already shows the name.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_title).getVisibility());
    }

    @Test
    public void noticeWithoutStartDateStillOpens() throws Exception {
        user("ann", "pw1");
        // Has neither start_date nor end_date, yet it must still be listed and open.
        CommunityApi.announcements.add(new JSONObject().put("community_code", "Garden Court").put("name", "Fire drill")
                .put("content", "Friday."));
        RecyclerView list = (RecyclerView) openNotices().findViewById(R.id.rv_notice);
        waitFor("the notice", () -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        Act_NoticeDetail detail = startedActivity(Act_NoticeDetail.class);
        assertEquals("Friday.", text(detail.getWindow().getDecorView(), R.id.tv_content));

        // A notice whose start date was never set binds and opens as well.
        NoticeBean undated = new NoticeBean();
        undated.setName("Fire drill");
        // Binding a bean whose start date was never set must still fill the title.
        NoticeAdapter adapter = new NoticeAdapter(app, Collections.singletonList(undated));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Fire drill", text(row.itemView, R.id.tv_item_title));
        // Starts the detail screen with only name and content extras, without a start date.
        Act_NoticeDetail opened = Robolectric.buildActivity(Act_NoticeDetail.class,
                new Intent(app, Act_NoticeDetail.class).putExtra("name", "Fire drill").putExtra("content", "Friday."))
                .setup().get();
        assertEquals("Friday.", text(opened.getWindow().getDecorView(), R.id.tv_content));
    }

    @Test
    public void failedOrEmptyNoticeRepliesAreTold() throws Exception {
        user("ann", "pw1");
        Act_Notice empty = openNotices();
        // With no notices on the server, the no_notice toast is shown.
        waitFor("the empty hint", () -> empty.getString(R.string.no_notice).equals(lastToast()));

        // The route now answers with code 1500, and a fresh Act_Notice then shows
        // server_not_react.
        server.route("/veltebex/app/announcement", r -> LocalServer.ret(1500, "down"));
        Act_Notice refused = Robolectric.buildActivity(Act_Notice.class).setup().get();
        waitFor("the server hint", () -> refused.getString(R.string.server_not_react).equals(lastToast()));

        // The route now throws. That failure must give the check_network hint and leave the list
        // empty.
        server.route("/veltebex/app/announcement", r -> {
            throw new IllegalStateException("broken");
        });
        Act_Notice broken = Robolectric.buildActivity(Act_Notice.class).setup().get();
        waitFor("the network hint", () -> broken.getString(R.string.check_network).equals(lastToast()));
        assertEquals(0, ((RecyclerView) broken.findViewById(R.id.rv_notice)).getChildCount());
    }
}
