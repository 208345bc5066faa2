/*
 * Wraps a task start as an internal process start and reads the process element id and request
 * path from it. The task element is loaded lazily inside a transaction and then kept for later
 * calls, and two instances are equal when they wrap equal task starts.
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

  ProcessStartInternal(ITaskStart taskStart)
  {
    API.checkParameterNotNull(taskStart, "taskStart");
    // The cast requires the concrete TaskStart implementation, so any other ITaskStart fails here.
    this.taskStart = (TaskStart) taskStart;
  }

  public TaskElement getTaskElement()
  {
    // The task element is fetched once in a transaction of the task start and cached. Later calls
    // and setChangedData reuse the same instance.
    if (taskElement == null)
    {
      taskElement = taskStart.tx().executeAndGet(taskStart::getTaskElement);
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
    // Builds the PID from the process element id string of the cached task element.
    return PID.of(getProcessElementId());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (!(obj instanceof ProcessStartInternal))
    {
      return false;
    }
    // Equality and hashCode depend only on the wrapped task start, so wrappers of the same start
    // are interchangeable in sets and maps.
    return taskStart.equals(((ProcessStartInternal) obj).taskStart);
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
