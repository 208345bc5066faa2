/*
 * Immutable line and column pair marking one point in a text.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Position;

@SuppressWarnings("removal")
public record PositionImpl(int line, int column) implements Position {}
