/*
 * Holds a timeout duration and error as strings, plus an IntermediateEventTimeoutAction.
 */
package ch.veltavan.ivy.process.schema.java;

import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeoutAction;

public record EventTimeoutSchema(String duration, String error, IntermediateEventTimeoutAction action) {}
