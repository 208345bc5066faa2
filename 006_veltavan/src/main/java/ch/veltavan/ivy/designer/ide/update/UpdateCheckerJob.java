/*
 * Runs an update check as a background job and, when a newer release or service release is found
 * or the user asked for the check, moves to the UI thread to show the update popup. The
 * scheduledByUser flag, set through setScheduledByUser, overrides the preference that turns
 * automatic checks off. The flag is also passed to the popup, which then decides for itself
 * whether to appear.
 */
package ch.veltavan.ivy.designer.ide.update;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.designer.preferences.DesignerSettings;
import ch.veltavan.ivy.update.manager.IUpdateManager;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.time.Duration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UpdateCheckerJob extends Job
{
  private static final Logger LOGGER = Logger.getPackageLogger(UpdateCheckerJob.class);

  @Inject
  private IUpdateManager updateManager;
  private boolean scheduledByUser;

  public UpdateCheckerJob()
  {
    super("Check For Updates");
  }

  @Override
  protected IStatus run(IProgressMonitor monitor)
  {
    // The job still finishes with OK when it skips the check, so a disabled check is never
    // reported as a failure.
    if (!shouldRunUpdateCheck())
    {
      return Status.OK_STATUS;
    }

    try
    {
      // Any exception from the check or the result queries is logged at debug level only, and the
      // job returns OK either way.
      updateManager.checkForUpdates();
      if (updateManager.isNewerReleaseAvailable()
              || updateManager.isNewerServiceReleaseAvailable()
              || scheduledByUser)
      {
        // SWT widgets must be created on the display thread; asyncExec queues the popup there
        // without blocking this job thread.
        new SwtRunnable(PlatformUI.getWorkbench().getDisplay()) {
          @Override
          public void run()
          {
            showUpdateMessageDialog();
          }
        }.asyncExec();
      }
    }
    catch (Exception ex)
    {
      LOGGER.debug("Could not check for updates", ex);
    }
    return Status.OK_STATUS;
  }

  private boolean shouldRunUpdateCheck()
  {
    // A check the user started runs even when automatic checking is switched off in the
    // preferences.
    if (!isAutoUpdateCheckingEnabled() && !scheduledByUser)
    {
      return false;
    }
    return true;
  }

  private boolean isAutoUpdateCheckingEnabled()
  {
    IPreferenceStore store = DesignerSettings.SINGLETON.getPreferenceStore();
    return store.getBoolean("ch.veltavan.ivy.exit.automaticUpdateCheckingPolicy");
  }

  /**
   * Opens the update popup if the popup itself decides it should be displayed.
   */
  private void showUpdateMessageDialog()
  {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    UpdateMessagePopup dialog = new UpdateMessagePopup(shell, updateManager, scheduledByUser);
    if (dialog.shouldDisplay())
    {
      dialog.open();
    }
  }

  public void scheduleUpdateCheck()
  {
    if (EclipsePlatformUtils.isPluginTestRunning())
    {
      return; 
    }
    // One minute is 60000 ms; while plugin tests run, nothing is scheduled at all.
    long delay = Duration.ofMinutes(1).toMillis();
    this.schedule(delay);
  }

  /**
   * Must be set before the job runs, because run reads it both for the preference override and for
   * the popup's mode.
   */
  void setScheduledByUser(boolean userCall)
  {
    this.scheduledByUser = userCall;
  }
}
