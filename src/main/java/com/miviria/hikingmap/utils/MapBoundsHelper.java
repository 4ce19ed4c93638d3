/*
 * Tests whether a map position lies near any registered peak by keeping one axis-aligned square
 * per peak. Callers add peak positions with addPeakBoundingBox, clear them with
 * clearBoundingBoxes, and query with isInAnyPeakArea, which checks the boxes in the order they
 * were added.
 */
package com.miviria.hikingmap.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapBoundsHelper {
    /**
     * Half-width of each box in degrees, applied equally to latitude and longitude.
     */
    private static final double PEAK_BUFFER = 0.0003; // 依離峰頂距離調整

    private List<BoundingBox> peakBoundingBoxes;

    public MapBoundsHelper() {
        peakBoundingBoxes = new ArrayList<>();
    }

    public void clearBoundingBoxes() {
        peakBoundingBoxes.clear();
    }

    public void addPeakBoundingBox(LatLng peakPosition) {
        peakBoundingBoxes.add(new BoundingBox(peakPosition));
    }

    /**
     * Returns at the first box that contains the position; with no boxes registered the answer is
     * false.
     */
    public boolean isInAnyPeakArea(LatLng position) {
        for (BoundingBox box : peakBoundingBoxes) {
            if (box.contains(position)) {
                return true;
            }
        }
        return false;
    }

    static class BoundingBox {
        double minLat, maxLat, minLng, maxLng;

        /**
         * Example: a peak at (25.0, 121.5) gives latitude 24.9997 to 25.0003 and longitude
         * 121.4997 to 121.5003.
         */
        BoundingBox(LatLng peakPosition) {
            minLat = peakPosition.latitude - PEAK_BUFFER;
            maxLat = peakPosition.latitude + PEAK_BUFFER;
            minLng = peakPosition.longitude - PEAK_BUFFER;
            maxLng = peakPosition.longitude + PEAK_BUFFER;
        }

        /**
         * Edges are inclusive, so a point exactly PEAK_BUFFER from the peak on either axis counts
         * as inside.
         */
        boolean contains(LatLng position) {
            return position.latitude >= minLat && position.latitude <= maxLat &&
                    position.longitude >= minLng && position.longitude <= maxLng;
        }
    }
}
