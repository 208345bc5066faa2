/*
 * Immutable value giving where a validation message points: a path of named parts, a character
 * range and a line/column range, any of which may be null.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Location;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.PositionRange;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

public record LocationImpl(Path path, TextRange range, PositionRange position) implements Location {}
