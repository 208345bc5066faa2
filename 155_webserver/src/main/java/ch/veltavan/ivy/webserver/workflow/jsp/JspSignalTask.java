package ch.veltavan.ivy.webserver.workflow.jsp;

import ch.veltavan.ivy.workflow.ITask;

/**
 * A task as shown with its signals on the workflow pages.
 */
public class JspSignalTask
{
  private final ITask task;

  public JspSignalTask(ITask task)
  {
    this.task = task;
  }
}
