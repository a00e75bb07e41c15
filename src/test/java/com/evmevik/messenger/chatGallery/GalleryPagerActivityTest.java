/*
 * Seeds tbl_chat with six rows of which only three count as the conversation's media: m1, m5 and
 * m6 belong to JID, are images or video and have finished files, while m2 is text, m3 belongs to
 * another contact and m4 is still in progress. The pager is opened with the extras a tapped chat
 * row gives, and open polls until the background load has handed it exactly those three items. One
 * test walks the pages, the full-screen tap, the grid and its reopen; the other pinches a picture
 * and checks that the pager refuses swipes until the picture is back to fit.
 */
package com.evmevik.messenger.chatGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.chat.ChatBaseAdapter.FileStatus;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.MessageObject.MessageState;
import com.evmevik.messenger.provider.MessengerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A conversation's media full screen, opened from a tapped chat row (ChatActivity.onItemClick), and
 * its grid, whose tap reopens the pager on that item.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPagerActivityTest {

    /**
     * Its rows are deleted at the start of each test, so rows left by another test can't change
     * the expected count of three.
     */
    private static final String JID = "gallerycontact";

    @Test
    public void pagerOpensOnTheTappedMediaOfTheConversationAndTheGridReopensIt() throws Exception {
        MessengerDatabase db = MessengerDatabase.getInstance();
        MessengerDatabase.database.delete("tbl_chat", "remote_jid=?", new String[]{JID});
        store(db, JID, "m1", RowType.RIGHT_CHAT_IMAGE, FileStatus.FILE_COMPLETED, "/sdcard/a.jpg");
        store(db, JID, "m2", RowType.RIGHT_CHAT_TEXT, FileStatus.NOT_FILE, "");
        store(db, "someoneelse", "m3", RowType.LEFT_CHAT_IMAGE, FileStatus.FILE_COMPLETED, "/sdcard/b.jpg");
        store(db, JID, "m4", RowType.RIGHT_CHAT_IMAGE, FileStatus.FILE_IN_PROGRESS, "/sdcard/c.jpg");
        store(db, JID, "m5", RowType.LEFT_CHAT_IMAGE, FileStatus.FILE_COMPLETED, "/sdcard/d.jpg");
        store(db, JID, "m6", RowType.LEFT_CHAT_VIDEO, FileStatus.FILE_COMPLETED, "/sdcard/e.mp4");

        // Opened on m5, which is second of the three media (m1, m5, m6), hence item 1 and the text
        // "2/3".
        GalleryPagerActivity pager = open(fromChatRow(db, "m5"));
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals("2/3", pager.positionText.getText().toString());
        assertEquals("m1", pager.gridItems.get(0).id);
        assertEquals("m6", pager.gridItems.get(2).id);
        // findViewFromObject maps a page position to its view; each page is an OutlineContainer
        // with the photo view as its first child.
        View page = pager.viewPager.findViewFromObject(1);
        assertTrue(((OutlineContainer) page).getChildAt(0) instanceof GalleryPhotoView);

        // a single tap on a picture shows it full screen
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap; idling the looper for a
        // second lets a delayed single-tap decision run before the action bar is checked.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pager.getSupportActionBar().isShowing());

        // Moves from item 1 to item 2, the video m6.
        pager.findViewById(R.id.next).performClick();
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals("3/3", pager.positionText.getText().toString());
        // a video's page shows the play button over its picture
        assertTrue(((OutlineContainer) pager.viewPager.findViewFromObject(2)).getChildAt(1).isShown());

        pager.findViewById(R.id.grid_button).performClick();
        // getNextStartedActivity hands back the intent instead of launching it, so the grid is
        // built here by hand.
        Intent gridIntent = shadowOf(pager).getNextStartedActivity();
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, gridIntent).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gridview);
        assertEquals(3, cells.getAdapter().getCount());
        // Tapping cell 0 asks for m1, carried as the "ID" extra.
        cells.performItemClick(null, 0, 0);
        Intent again = shadowOf(grid).getNextStartedActivity();
        assertEquals("m1", again.getStringExtra("ID"));
        GalleryPagerActivity reopened = open(again);
        assertEquals(0, reopened.viewPager.getCurrentItem());
        assertEquals("1/3", reopened.positionText.getText().toString());
    }

    @Test
    public void aPinchZoomsThePictureAndHoldsThePagerUntilThePictureIsBackToFit() throws Exception {
        MessengerDatabase db = MessengerDatabase.getInstance();
        MessengerDatabase.database.delete("tbl_chat", "remote_jid=?", new String[]{JID});
        store(db, JID, "p1", RowType.RIGHT_CHAT_IMAGE, FileStatus.FILE_COMPLETED, "/sdcard/a.jpg");
        store(db, JID, "p2", RowType.LEFT_CHAT_IMAGE, FileStatus.FILE_COMPLETED, "/sdcard/b.jpg");
        store(db, JID, "p3", RowType.LEFT_CHAT_IMAGE, FileStatus.FILE_COMPLETED, "/sdcard/c.jpg");
        GalleryPagerActivity pager = open(fromChatRow(db, "p2"));
        GalleryPhotoView photo = (GalleryPhotoView) ((OutlineContainer) pager.viewPager.findViewFromObject(1)).getChildAt(0);

        // From 180 to 310 pixels apart, about 1.72 times the span, so the scale must pass 1.3 even
        // if the view keeps less than the full ratio.
        pinch(photo, 180, 310);
        assertTrue(photo.getScale() > 1.3f);
        // While the picture is zoomed the pager rejects a new touch, which keeps a drag on the
        // picture from turning the page.
        assertFalse(pager.viewPager.onTouchEvent(down()));

        // 310 down to 175 undoes the first pinch and then some (about 0.56 of the span); idling
        // lets any pending settle finish before the scale is checked at 1.
        pinch(photo, 310, 175);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, photo.getScale(), 0.01f);
        assertTrue(pager.viewPager.onTouchEvent(down()));
    }

    /** Two fingers on the picture's middle row, from fromSpan pixels apart to toSpan apart. */
    private static void pinch(View view, int fromSpan, int toSpan) {
        // All events share one down time, and their event times grow by 10 ms per step so the
        // gesture has a plausible pace.
        long t = SystemClock.uptimeMillis();
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, cx - fromSpan / 2f, cy, 0));
        // The pointer index 1 shifted into the action marks the second finger, at the opposite
        // side of the centre, as the one going down.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx - fromSpan / 2f, cy, cx + fromSpan / 2f));
        for (int step = 1; step <= 10; step++) {
            // Linear span for this step; for 180 to 310 at step 5 it is 180 + 130 × 0.5 = 245, so
            // each finger sits 122.5 pixels from the centre.
            float half = (fromSpan + (toSpan - fromSpan) * step / 10f) / 2;
            view.dispatchTouchEvent(touch(t + step * 10, MotionEvent.ACTION_MOVE, 2, cx - half, cy, cx + half));
        }
        float half = toSpan / 2f;
        // The second finger lifts first, then the first finger ends the gesture at the final span.
        view.dispatchTouchEvent(touch(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx - half, cy, cx + half));
        view.dispatchTouchEvent(touch(t + 130, MotionEvent.ACTION_UP, 1, cx - half, cy, 0));
    }

    private static MotionEvent touch(long time, int action, int fingers, float x0, float y, float x1) {
        // Pointer ids are 0 and 1 in index order; finger 0 is placed at x0 and finger 1 at x1,
        // both on row y.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = y;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // Meta state, buttons, device, edge flags, source and flags are all 0, with precision 1 on
        // both axes.
        return MotionEvent.obtain(time, time, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static MotionEvent down() {
        // A one-finger down at (10, 10), used only to ask the pager whether it would take a touch.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    /** A media row as the chat stores it (ChatMediaSendTask), with its file's state. */
    private static void store(MessengerDatabase db, String jid, String id, RowType type, FileStatus status, String path) {
        // Every row is stored as sent and SERVER_DELIVERED with the same timestamps; only the
        // type, file status and path tell the rows apart for the gallery.
        db.insertChat(jid, "Friend", "device", id, ChatActivity.Type.sent.ordinal(), type.toString(), "image",
                MessageState.SERVER_DELIVERED.ordinal(), "", "1000", "", path, "0", status.ordinal(), "0.0", "0.0", "",
                "1700000000000", "1700000000000");
    }

    /** The extras ChatActivity.onItemClick puts for a tapped media row. */
    private static Intent fromChatRow(MessengerDatabase db, String messageId) {
        // The six values are read by index: name, path, id, type, date and contact id, in the
        // order the extras below use them.
        String[] details = db.getChatDetails(messageId);
        Bundle bundle = new Bundle();
        // POSITION is always 0; the test expects the pager to find the item by ID, as m5 opening
        // at item 1 shows.
        bundle.putInt("POSITION", 0);
        bundle.putString("CONTACTNAME", details[0]);
        bundle.putString("PATH", details[1]);
        bundle.putString("ID", details[2]);
        bundle.putString("TYPE", details[3]);
        bundle.putString("DATE", details[4]);
        bundle.putString("CONTACTID", details[5]);
        return new Intent(RuntimeEnvironment.getApplication(), GalleryPagerActivity.class).putExtras(bundle);
    }

    /** Starts the pager and waits for GalleryLoadTask to hand it the conversation's media. */
    private static GalleryPagerActivity open(Intent intent) throws Exception {
        final GalleryPagerActivity pager = Robolectric.buildActivity(GalleryPagerActivity.class, intent).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits for exactly three pages, so every test here must seed three media items for JID;
        // the main looper is idled so the load's result posted to it gets delivered, and ten
        // seconds without it fails the test.
        while (pager.pagerAdapter.getCount() != 3) {
            if (System.currentTimeMillis() > deadline) fail("the media were not loaded");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return pager;
    }
}
