/*
 * Holds the two scripts of a callable sub start: one maps call parameters into process data, one
 * maps back the results.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.call;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record CallStartConfig(
    IvyScriptCode parameterMappingScript,
    IvyScriptCode resultMappingScript) {
}
