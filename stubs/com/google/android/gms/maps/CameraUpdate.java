// Stand-in for Google Play services' CameraUpdate: the host program is absent here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /**
     * These limits are fixed, and this class computes the camera itself; on a real map the maximum
     * zoom depends on the place and the map type.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera this update gives on a map view of the given size. */
    CameraPosition apply(int width, int height) {
        if (bounds == null) {
            return new CameraPosition(position.target, clamp(position.zoom));
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double spanX = Projection.worldX(bounds.northeast.longitude) - west;
        if (spanX < 0) {
            spanX += Projection.WORLD;
        }
        double south = Projection.worldY(bounds.southwest.latitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double zoomX = Math.log(Math.max(1, width - 2 * padding) / spanX) / Math.log(2);
        double zoomY = Math.log(Math.max(1, height - 2 * padding) / (south - north)) / Math.log(2);
        return new CameraPosition(Projection.latLng(west + spanX / 2, (south + north) / 2),
                clamp((float) Math.min(zoomX, zoomY)));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
