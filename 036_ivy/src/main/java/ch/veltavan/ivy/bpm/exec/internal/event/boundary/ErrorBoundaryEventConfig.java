/*
 * Holds the prebuilt script that maps caught error data onto outgoing process data.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.boundary;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record ErrorBoundaryEventConfig(IvyScriptCode parameterMapping) {

}
