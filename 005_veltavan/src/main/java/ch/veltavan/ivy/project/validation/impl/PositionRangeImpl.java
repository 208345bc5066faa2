/*
 * Immutable pair of start and end positions; the message builder uses it to hold a line/column
 * span.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Position;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.PositionRange;

@SuppressWarnings("removal")
public record PositionRangeImpl(Position start, Position end) implements PositionRange {}
