package ch.veltavan.ivy.process.viewer.api;

import ch.veltavan.ivy.process.viewer.api.impl.ProcessViewerCaseImpl;
import ch.veltavan.ivy.process.viewer.api.impl.ProcessViewerImpl;
import ch.veltavan.ivy.process.viewer.api.impl.ProcessViewerTaskImpl;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.start.IProcessWebStartable;

/**
 * Allows to get a URL to display the process element(s) that were used to produce a
 * {@link ITask} or {@link ICase} instance.
 */
public interface ProcessViewer
{
  /**
   * Highlights are gathered from the task's start and its callers when url() is first called.
   */
  static ProcessViewer of(ITask task)
  {
    return new ProcessViewerTaskImpl(task);
  }

  /**
   * Highlights depend on the case state; they are gathered when url() is first called.
   */
  static ProcessViewer of(ICase caze)
  {
    return new ProcessViewerCaseImpl(caze);
  }

  /**
   * Highlights only the start element itself.
   */
  static ProcessViewer of(IProcessWebStartable startable)
  {
    return new ProcessViewerImpl(startable);
  }

  /**
   * Build an URL to open the ivy process-viewer
   *
   * @return An URL builder
   */
  ProcessViewerUrlBuilder url();

  /**
   * Check if the requested url is allowed to be viewed by the current user.
   * <p>
   * It only checks the ivy granted permissions for the current user for this
   * {@link ICase} or {@link ITask}.
   *
   * @return {@code true} if the user is allowed to view the requested entity
   */
  boolean isViewAllowed();
}
