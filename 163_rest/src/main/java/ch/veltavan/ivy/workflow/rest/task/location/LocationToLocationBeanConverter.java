/*
 * Copies the name, type, note, address and timestamp of an ILocation into a LocationBean and
 * delegates the position to GeoPositionToGeoPositionBeanConverter. A location passed in must
 * therefore have a non-null position, or toGeoPosition throws NullPointerException.
 */
package ch.veltavan.ivy.workflow.rest.task.location;

import ch.veltavan.ivy.location.ILocation;

public class LocationToLocationBeanConverter {

    private final ILocation location;

    public LocationToLocationBeanConverter(ILocation location) {
        this.location = location;
    }

    public LocationBean toLocation() {
        return new LocationBean(
                location.getName(),
                location.getType(),
                location.getNote(),
                location.getAddress(),
                location.getTimestamp(),
                new GeoPositionToGeoPositionBeanConverter(location.getPosition()).toGeoPosition()
                );
    }
}
