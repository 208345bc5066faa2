/*
 * Runs as a background job that builds a search index for each search space in a given list, one
 * progress unit per space. Cancellation makes it return CANCEL_STATUS. Any other failure is shown
 * in an error dialog on the UI thread, and the job still reports OK. The static isRunning flag is
 * true only while run is active.
 */
package ch.veltavan.ivy.designer.search;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateIndexJob extends Job
{
  private final List<ISearchSpace> spacesWithoutIndex;
  private final Shell shell;
  public static boolean isRunning = false;

  public CreateIndexJob(List<ISearchSpace> spacesWithoutIndex)
  {
    super("Create search index");
    this.spacesWithoutIndex = spacesWithoutIndex;
    // The shell is captured at construction, so an active workbench window must exist when the job
    // is created.
    this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
  }

  @Override
  public IStatus run(IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, "Indexing search spaces", spacesWithoutIndex.size());
    isRunning = true;
    try
    {
      for (ISearchSpace space : spacesWithoutIndex)
      {
        // Cancellation is checked before each space begins indexing.
        MonitorUtil.checkCanceled(monitor);
        space.createSearchIndex(MonitorUtil.newSub(monitor, 1));
      }
    }
    catch (OperationCanceledException ex)
    {
      return Status.CANCEL_STATUS;
    }
    catch (Throwable ex)
    {
      // run executes off the UI thread, so the dialog is posted to the display asynchronously.
      shell.getDisplay().asyncExec(() -> {
        SwtCommonDialogs.openErrorDialog(shell, "Indexing failed", "An error occured during indexing", ex);
      });
    }
    finally
    {
      isRunning = false;
      monitor.done();
    }
    return Status.OK_STATUS;
  }
}
