/*
 * Presents a TaskStart through the IProcessStartInternal view, exposing its start request path and
 * the process element id of its task element. Equality and hash code delegate to the wrapped task
 * start, so two wrappers of the same start are equal and hash alike.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;

public class ProcessStartInternal implements IProcessStartInternal
{
  private final TaskStart taskStart;
  private TaskElement taskElement;

  /**
   * Rejects null and casts to the TaskStart implementation, so any other ITaskStart implementation
   * fails with a ClassCastException.
   */
  ProcessStartInternal(ITaskStart taskStart)
  {
    API.checkParameterNotNull(taskStart, "taskStart");
    this.taskStart = (TaskStart)taskStart;
  }

  public TaskElement getTaskElement()
  {
    if (taskElement == null)
    {
      // The task element is loaded once, inside a transaction of the task start, and cached; later
      // calls, including setChangedData and getProcessElementId, reuse it.
      taskElement = (TaskElement) taskStart.tx().executeAndGet(taskStart::getTaskElement);
    }
    return taskElement;
  }

  @Override
  public String getRequestPath() 
  {
    return taskStart.getStartRequestPath();
  }

  public void setChangedData(IPersistentTransaction tx, String processElementId)
  {
    getTaskElement().setChangedData(tx, processElementId);
  }

  @Override
  public String getProcessElementId()
  {
    return getTaskElement().getProcessElementId();
  }

  @Override
  public PID pid()
  {
    // The PID is parsed from the process element id string of the cached task element.
    return PID.of(getProcessElementId());
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if (obj instanceof ProcessStartInternal)
    {
      return this.taskStart.equals(((ProcessStartInternal) obj).taskStart);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return taskStart.hashCode();
  }

  @Override
  public TaskStart getTaskStart()
  {
    return taskStart;
  }

  @Override
  public String toString()
  {
    return "ProcessStart [id=" + taskStart.getId() + "]";
  }

}
