/*
 * Read-only access to signal history: queries over sent signal events and over task boundary
 * receivers, plus the signaled-task record of one task.
 */
package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.query.SignalEventQuery;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;

@PublicAPI
public interface IBpmSignalHistory {

  @PublicAPI
  SignalEventQuery createSignalEventQuery();

  @PublicAPI
  TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery();

  @PublicAPI
  ISignaledTask getSignaledTask(ITask task);
}
