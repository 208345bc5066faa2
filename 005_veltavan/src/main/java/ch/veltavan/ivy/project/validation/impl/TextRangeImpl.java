/*
 * Immutable start and end pair giving a character span in a text.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

@SuppressWarnings("removal")
public record TextRangeImpl(int start, int end) implements TextRange {}
