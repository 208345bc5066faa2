package ch.veltavan.ivy.eclipse.util;

import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Executes a long running operation inside a progress monitor, while keeping the UI responsive.
 * 
 * <p>
 * Unhandled {@link Exception}s are displayed on the UI inside a dialog.
 * </p>
 * 
 */
public class ProgressExecutor
{
  private static final Logger LOGGER = Logger.getLogger(ProgressExecutor.class);
  /**
   * Queried only when an error dialog is shown, so the shell is looked up at the time of the
   * failure.
   */
  private final Supplier<Shell> shell;
  
  private String operation;

  public ProgressExecutor()
  {
    // Yields null when the thread calling the supplier has no display.
    this(() -> Optional.ofNullable(Display.getCurrent()).map(Display::getActiveShell).orElse(null));
  }
  
  public ProgressExecutor(Supplier<Shell> shell)
  {
    this.shell = shell;
  }
  
  /**
   * Use this method to specify the name of the long running method.
   * @param description the description of the operation.
   */
  public ProgressExecutor operation(String description)
  {
    // Used as the error dialog title and as the log message, and may be null.
    this.operation = description;
    return this;
  }

  /**
   * Executes the operation within a monitor progress context.
   * @param monitorable the long running operation
   */
  public void run(Consumer<IProgressMonitor> monitorable)
  {
    try
    {
      // Without a running platform the operation runs directly on the calling thread. Its
      // exceptions then reach the outer catch and are only logged, with no dialog.
      if (!Platform.isRunning())
      {
        monitorable.accept(new NullProgressMonitor());
        return;
      }
      PlatformUI.getWorkbench().getProgressService().busyCursorWhile(m ->
      {
        try
        {
          monitorable.accept(m);
        }
        catch (Exception ex)
        {
          // The failure is shown and logged, not rethrown, so run never lets an exception reach
          // the caller.
          SwtCommonDialogs.openErrorDialog(shell.get(), operation, ex.getLocalizedMessage(), ex);
          LOGGER.error(operation, ex);
        }
      });
    }
    catch (Exception ex)
    {
      // Also catches failures of the progress service itself, such as an interrupted or failed
      // busyCursorWhile.
      LOGGER.error(operation, ex);
    }
  }
}
