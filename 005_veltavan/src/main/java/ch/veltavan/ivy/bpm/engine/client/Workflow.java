/*
 * Exposes workflow state: the active case, the executed task, all active tasks as a list, any
 * single one of them, a TaskSelector for picking one, and the workflow session.
 */
package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.List;
import java.util.Optional;

@PublicAPI
public interface Workflow {

  @PublicAPI
  ICase activeCase();

  @PublicAPI
  ITask executedTask();

  @PublicAPI
  List<ITask> activeTasks();

  @PublicAPI
  Optional<ITask> anyActiveTask();

  @PublicAPI
  TaskSelector activeTask();

  @PublicAPI
  IWorkflowSession session();
}
