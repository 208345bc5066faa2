/*
 * Redirect exception targeting the given task's detail link URI.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.ivy.workflow.ITask;

public class RedirectToTaskDefaultPage extends RedirectToStandardPage
{
  public RedirectToTaskDefaultPage(ITask task)
  {
    super(task.getDetailLink().toUri());
  }
}
