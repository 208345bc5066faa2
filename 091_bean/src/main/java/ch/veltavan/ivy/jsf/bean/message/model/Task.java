/*
 * Wraps a workflow task for display. Priority and state become icon names, timestamps become text
 * through the supplied DateFormat, and the activator becomes a display name. Each getter reads the
 * wrapped task again on every call, so nothing is cached.
 */
package ch.veltavan.ivy.jsf.bean.message.model;

import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.task.IActivator;

import java.text.DateFormat;

public class Task
{
  private ITask iTask;
  private DateFormat dateFormat;
  
  public Task(ITask iTask, DateFormat dateFormat)
  {
    this.iTask = iTask;
    this.dateFormat = dateFormat;
  }
  
  public String getName()
  {
    return iTask.getName();
  }

  public String getPriority()
  {
    return iTask.getPriority().name();
  }
  
  /**
   * EXCEPTION maps to double-up, HIGH to up and NORMAL to minus; any other priority falls through
   * to "angle-down".
   */
  public String getPriorityIcon()
  {
    WorkflowPriority priority = iTask.getPriority();
    if (priority == WorkflowPriority.EXCEPTION)
      return "angle-double-up";
    else if (priority == WorkflowPriority.HIGH)
      return "angle-up";
    else if (priority == WorkflowPriority.NORMAL)
      return "minus";
    else
      return "angle-down";
  }
  
  public TaskState getState()
  {
    return iTask.getState();
  }
  
  public String getStateIcon()
  {
    TaskState state = iTask.getState();
    // Only CREATED, SUSPENDED, RESUMED and PARKED get their own icon; every other state shows
    // "question".
    if (state == TaskState.CREATED)
      return "file";
    else if (state == TaskState.SUSPENDED)
      return "hourglass";
    else if (state == TaskState.RESUMED)
      return "cog";
    else if (state == TaskState.PARKED)
      return "pause";
    else
      return "question";
  }

  public String getDescription()
  {
    return iTask.getDescription();
  }
  
  public String getStartTimestamp()
  {
    // A missing start time yields an empty string, not a formatted date.
    return iTask.getStartTimestamp() != null ? dateFormat.format(iTask.getStartTimestamp()) : "";
  }

  public String getExpiryTimestamp()
  {
    return iTask.getExpiryTimestamp() != null ? dateFormat.format(iTask.getExpiryTimestamp()) : "";
  }

  public String getStartLink()
  {
    return iTask.getStartLinkEmbedded().getRelativeEncoded();
  }
  
  public boolean isActivatorUser()
  {
    return iTask.activator().isUser();
  }
  
  /**
   * When no activator is available, the fixed text "Everybody" is shown instead of a name.
   */
  public String getActivator()
  {
    IActivator taskActivator = iTask.activator();
    if (taskActivator.available())
    {
      return taskActivator.displayName();
    }
    return "Everybody";
  }
  
}
