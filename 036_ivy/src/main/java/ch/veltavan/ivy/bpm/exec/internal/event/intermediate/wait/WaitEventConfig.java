/*
 * Immutable pair of task setup and output mapping script, built by both wait factories and read by
 * WaitEventExecutor.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.wait;

import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

record WaitEventConfig(TaskConfig taskConfig, IvyScriptCode outputMappingScript) {
}
