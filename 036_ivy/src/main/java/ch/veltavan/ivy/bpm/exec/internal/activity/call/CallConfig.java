/*
 * Immutable bundle of a sub-process call's target signature, the script that builds its parameter,
 * and the script that maps its result back.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call;

import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record CallConfig(
    ProcessCallSignature callTarget,
    IvyScriptCode parameterMappingScript,
    IvyScriptCode outputMappingScript) {}
