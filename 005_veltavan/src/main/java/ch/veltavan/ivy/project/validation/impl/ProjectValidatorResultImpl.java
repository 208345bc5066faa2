/*
 * Immutable result wrapping the list of messages a validation produced; the record keeps the list
 * it is given and does not copy it.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import java.util.List;

@SuppressWarnings("removal")
public record ProjectValidatorResultImpl(List<Message> messages) implements ProjectValidatorResult {}
