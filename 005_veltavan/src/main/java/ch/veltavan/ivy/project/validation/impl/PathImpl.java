/*
 * Immutable path stored as an ordered list of string parts.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import java.util.List;

@SuppressWarnings("removal")
public record PathImpl(List<String> parts) implements Path {}
