/*
 * Immutable settings for a trigger call: the target start's signature, plus its parameter and
 * output mapping scripts.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call.trigger;

import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record TriggerCallConfig(ProcessCallSignature callTarget, IvyScriptCode parameterMappingScript,
        IvyScriptCode outputMappingScript) {
}
