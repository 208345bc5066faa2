/*
 * Immutable Maven id and version pair implementing MavenCoordinates.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.project.MavenCoordinates;

public record MavenCoordinatesImpl(String id, String version) implements MavenCoordinates {
}
