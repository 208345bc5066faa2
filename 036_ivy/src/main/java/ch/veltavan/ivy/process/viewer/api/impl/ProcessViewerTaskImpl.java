/*
 * Highlights the start element of this one task plus the caller elements on its start call stack.
 */
package ch.veltavan.ivy.process.viewer.api.impl;

import ch.veltavan.ivy.workflow.ITask;

public class ProcessViewerTaskImpl extends ProcessViewerImpl
{
  private final ITask task;

  public ProcessViewerTaskImpl(ITask task)
  {
    super(task);
    this.task = task;
  }

  @Override
  void collectHightlightElements()
  {
    addStartTaskCallstack(task);
  }
}
