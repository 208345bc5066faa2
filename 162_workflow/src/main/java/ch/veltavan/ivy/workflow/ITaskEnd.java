/*
 * Read-only view of a task end, linking its join request paths and owning task element to the
 * tasks it ended.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.List;

@PublicAPI
public interface ITaskEnd {

  @PublicAPI
  String getJoinRequestPath();

  @PublicAPI
  String getFullJoinRequestPath();

  @PublicAPI
  ITaskElement getTaskElement();

  @PublicAPI
  List<ITask> getEndedTasks();

  @PublicAPI
  long getId();

  @PublicAPI
  Integer getJoinPathId();
}
