/*
 * Process data type name and output mapping script for a signal start event.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.signal;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record SignalStartEventConfig(
        String processDataType,
        IvyScriptCode parameterMapping) {
}
