/*
 * Immutable pair handed to the gateway executor: the task creation configuration plus every task
 * identifier the gateway defines.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.task;

import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.Set;

record TaskSwitchGatewayConfig(TaskConfig taskConfig, Set<TaskIdentifier> taskIdentifiers) {
}
