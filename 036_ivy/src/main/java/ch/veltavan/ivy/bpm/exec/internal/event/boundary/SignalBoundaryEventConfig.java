/*
 * Holds the prebuilt script that maps a received signal onto process data.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.boundary;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record SignalBoundaryEventConfig(IvyScriptCode parameterMapping) {

}
