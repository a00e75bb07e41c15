// Stand-in for Google Play services' Projection: the host program is absent here; it maps screen points with Web Mercator.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Screen pixels of a map view of the given size under the given camera (a 256-pixel world at zoom 0). */
public final class Projection {

    static final double WORLD = 256.0;

    private final double scale;
    private final double left;
    private final double top;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        // Only target and zoom are used: the view is always flat and north-up, whatever bearing or
        // tilt a real camera has.
        scale = Math.pow(2, camera.zoom);
        left = worldX(camera.target.longitude) * scale - width / 2.0;
        top = worldY(camera.target.latitude) * scale - height / 2.0;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng((left + point.x) / scale, (top + point.y) / scale);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * WORLD;
    }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    static LatLng latLng(double x, double y) {
        double latitude = 90.0 - 360.0 * Math.atan(Math.exp((y / WORLD - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(latitude, x / WORLD * 360.0 - 180.0);
    }
}
