/*
 * Flattens a location-model GeoPosition into a GeoPositionBean by reading each angle in degrees
 * and the altitude in meters. The position is held from construction until toGeoPosition is
 * called.
 */
package ch.veltavan.ivy.workflow.rest.task.location;

import ch.veltavan.ivy.location.GeoPosition;

public class GeoPositionToGeoPositionBeanConverter {

    private final GeoPosition position;

    public GeoPositionToGeoPositionBeanConverter(GeoPosition position) {
        this.position = position;
    }

    public GeoPositionBean toGeoPosition() {
        return new GeoPositionBean(
                position.getLatitude().getAngle().inDegrees(),
                position.getLongitude().getAngle().inDegrees(),
                position.getAltitude().inMeters());
    }

}
