/*
 * Checks the map's area search. Users are placed on the server by position, a square is drawn on
 * the map overlay with raw touch events, and only users inside it must come back as markers. The
 * host side is set up by hand before the activity is built: a MessengerService instance answers
 * bindService, and location permissions are granted. Bob's position comes from the map's own
 * projection, so he lands inside the square whatever the camera shows.
 */
package com.evmevik.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.Hala.Messenger.R;
import com.evmevik.messenger.testing.Waiting;
import com.evmevik.messenger.connectivity.MessengerService;
import com.evmevik.messenger.model.SyncRequest;
import com.evmevik.messenger.model.UserDataResponse;
import com.evmevik.messenger.testing.ApiServerRule;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores a user's position on the server through an Initialization sync, with latitude and
     * longitude sent as decimal strings.
     */
    private void placeUser(String id, LatLng position) throws Exception {
        SyncRequest sync = new SyncRequest();
        sync.setUserId(id);
        sync.setLatitude(Double.toString(position.latitude));
        sync.setLongitude(Double.toString(position.longitude));
        api.call(id, "Initialization", sync, UserDataResponse.class);
    }

    /**
     * Sends one synthetic event at the given pixel. The down time is 0 for every event, so all
     * events of a stroke share it, and the meta state is 0.
     */
    private static void touch(View view, int action, Point p) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x, p.y, 0));
    }

    @Test
    public void theMapSearchListsTheUsersInsideADrawnArea() throws Exception {
        api.signIn("33", "612345678", "Ana");
        String bob = api.registerUser("33", "698765432", "Bob");
        String carl = api.registerUser("33", "611111111", "Carl");
        // the host's part: the location service the activity binds, and the location permission
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        // bindService for MessengerService is answered with this instance's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerService.class),
                service.onBind(new Intent(app, MessengerService.class)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        final MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, new Intent(app, MapsActivity.class))
                .setup().get();
        final GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        final View overlay = maps.findViewById(R.id.mapOverLayView);
        maps.findViewById(R.id.fab_button_draw).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The pixel maths below needs the overlay laid out: with width 0 the centre would be (0,0)
        // and the square would fall off the view.
        Waiting.until(() -> overlay.getWidth() > 0);
        int cx = overlay.getWidth() / 2, cy = overlay.getHeight() / 2;
        // Bob sits 5 px right of and below the centre, inside the square that spans cx-40 to
        // cx+40. Carl at 60,150 must not appear among the markers.
        placeUser(bob, map.getProjection().fromScreenLocation(new Point(cx + 5, cy + 5)));
        placeUser(carl, new LatLng(60, 150));

        // Down, two moves and up trace the top-left, top-right, bottom-right and bottom-left
        // corners of an 80-pixel square around the centre.
        touch(overlay, MotionEvent.ACTION_DOWN, new Point(cx - 40, cy - 40));
        touch(overlay, MotionEvent.ACTION_MOVE, new Point(cx + 40, cy - 40));
        touch(overlay, MotionEvent.ACTION_MOVE, new Point(cx + 40, cy + 40));
        touch(overlay, MotionEvent.ACTION_UP, new Point(cx - 40, cy + 40));
        Waiting.until(() -> !map.getMarkers().isEmpty());

        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // Exactly one polyline is expected. The set of marker titles holds only Bob by his full
        // name, and the overlay is hidden again afterwards.
        assertEquals(1, map.getPolylines().size());
        assertEquals("[Bob Test]", new TreeSet<>(titles).toString());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
