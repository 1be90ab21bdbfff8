/*
 * Covers the screen that lists, searches and shares the files in the external
 * "VelteBexOpenRecordData" folder, and the screen that shows a photo from the camera. The record
 * tests create files on Robolectric's external storage before building the activity. They then
 * wait for the list's background load, and for its loading dialog to close, before asserting. The
 * photo test answers the camera's capture intent itself through the shadow activity's
 * receiveResult.
 */
package com.veltebex.topkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.activity.RecordManageActivity;
import com.veltebex.topkeeper.activity.TakePhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The open-record files screen and the photo screen. */
public class RecordAndPhotoTest extends AppTest {

    /**
     * Copies the adapter's items and sorts them, so assertions do not depend on the order in which
     * the screen lists files. Every item is cast to a String name.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void recordFilesAreListedSearchedAndShared() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "VelteBexOpenRecordData");
        // A subfolder is made beside the files so the test can check that directories are left out
        // of the list; mkdirs also creates the record folder itself.
        assertTrue(new File(folder, "archive").mkdirs());
        for (String name : new String[]{"records-2024-01.txt", "records-2024-02.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes());
            }
        }
        RecordManageActivity screen = Robolectric.buildActivity(RecordManageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_record_manage);
        waitFor("the two files (not the folder)", () -> rows(list).toString().equals("[records-2024-01.txt, records-2024-02.txt]"));

        // A quick tap on a row while the search runs finds it gone, and shares nothing.
        screen.OnSearchClick("-02");
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A real down/up pair 50 ms apart is dispatched instead of performItemClick, so the tap
        // goes through the list's touch handling while the search is replacing the rows.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getX() + 1, row.getY() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getX() + 1, row.getY() + 1, 0));
        waitForLoad();
        // The tap started nothing, and after the load the list holds only the matching file.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("[records-2024-02.txt]", rows(list).toString());
        // A click on the remaining row starts an ACTION_SEND intent whose stream is that file's
        // Uri.
        shadowOf(list).performItemClick(0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(folder, "records-2024-02.txt")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A term that matches no file shows a toast and empties the list.
        search(screen, "2023");
        waitForToast(R.string.not_found);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The loading dialog of the list's last load or search, once it has closed. */
    private void waitForLoad() {
        // Reads whichever dialog was shown last, so call it only after a load or search has opened
        // its loading dialog.
        waitFor("the load", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheFolderTheListStaysEmptyAndSearchFindsNothingQuietly() throws Exception {
        RecordManageActivity screen = Robolectric.buildActivity(RecordManageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_record_manage);
        // Without the folder, both the load and an empty search finish with no rows and no toast,
        // unlike the unmatched search in the test above.
        waitForLoad();
        search(screen, "");
        waitForLoad();
        assertEquals(0, list.getAdapter().getCount());
        assertNull(lastToast());
    }

    @Test
    public void thePhotoFromTheCameraIsShownAndACancelKeepsIt() throws Exception {
        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        ImageView picture = screen.findViewById(R.id.iv_picture);

        click(screen, R.id.btn_take_photo);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The capture intent is answered with an 8×6 bitmap in the "data" extra, and the screen
        // must show that very object along with the photo_taken prompt.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertSame(photo, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(app.getString(R.string.photo_taken), ((TextView) screen.findViewById(R.id.tv_prompt)).getText().toString());

        click(screen, R.id.btn_take_photo);
        asked = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled second capture with a null intent leaves the earlier photo in place.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertSame(photo, ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }
}
