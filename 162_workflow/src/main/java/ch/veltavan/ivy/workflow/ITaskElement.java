/*
 * Read-only view of a task element that ties its id, kind and process model version to the task
 * starts, ends and switch events returned for it.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.List;

@PublicAPI
public interface ITaskElement {

  @PublicAPI
  long getId();

  @PublicAPI
  IWorkflowProcessModelVersion getProcessModelVersion();

  @PublicAPI
  String getProcessElementId();

  @PublicAPI
  List<ITaskStart> getTaskStarts();

  @PublicAPI
  List<ITaskEnd> getTaskEnds();

  @PublicAPI
  List<ITaskSwitchEvent> getTaskSwitchEvents();

  @PublicAPI
  TaskElementKind getKind();

  @PublicAPI
  int getJoinPathes();
}
