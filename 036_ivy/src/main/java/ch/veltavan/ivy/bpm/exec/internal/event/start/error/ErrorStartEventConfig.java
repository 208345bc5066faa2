/*
 * Holds the compiled parameter mapping script that an error start event runs.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.error;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record ErrorStartEventConfig(IvyScriptCode parameterMapping) {}
