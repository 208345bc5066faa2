/*
 * While the case is active, highlights the start elements of its active tasks; otherwise
 * highlights the end elements of done tasks that started no follow-up task.
 */
package ch.veltavan.ivy.process.viewer.api.impl;

import ch.veltavan.ivy.workflow.ICase;

public class ProcessViewerCaseImpl extends ProcessViewerImpl
{
  private final ICase caze;

  public ProcessViewerCaseImpl(ICase caze)
  {
    super(caze);
    this.caze = caze;
  }

  @Override
  void collectHightlightElements()
  {
    if (caze.getState().isActive())
    {
      caze.tasks().allActive().forEach(this::addStartTaskCallstack);
    }
    else
    {
      caze.tasks().all().stream()
              .filter(this::isProcessEnd)
              .forEach(this::addEndTaskCallstack);
    }
  }
}
