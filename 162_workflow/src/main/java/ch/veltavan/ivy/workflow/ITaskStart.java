/*
 * Read-only view of a task start, linking its start request paths and owning task element to the
 * tasks started from it.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

@PublicAPI
public interface ITaskStart {

  @PublicAPI
  String getStartRequestPath();

  @PublicAPI
  String getFullStartRequestPath();

  @PublicAPI
  ITaskElement getTaskElement();

  @PublicAPI
  List<ITask> getStartedTasks();

  @PublicAPI
  long getId();

  PID getProcessElementId();

}
