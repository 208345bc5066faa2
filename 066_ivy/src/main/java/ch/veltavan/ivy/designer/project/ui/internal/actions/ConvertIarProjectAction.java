/*
 * Packs an Ivy project into an archive file and unpacks an archive project back into a workspace
 * folder, asking the user through modal dialogs on the given Shell. Packing first refuses projects
 * that keep error markers, then picks the preferred archive path and deletes any existing file
 * after a Yes. It then runs the converter in a forked, cancelable progress dialog. Unpacking
 * deletes an existing workspace folder after a Yes and runs the unpack converter the same way. The
 * progress runnables store a CoreException in an AtomicReference, and handleException reports it
 * once the dialog has closed.
 */
package ch.veltavan.ivy.designer.project.ui.internal.actions;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.designer.project.ui.internal.ivyarchive.IvyArchiveExportProcessor;
import ch.veltavan.ivy.designer.project.ui.internal.ivyarchive.IvyArchivePackConverter;
import ch.veltavan.ivy.designer.project.ui.internal.ivyarchive.IvyArchiveUnpackConverter;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.validation.ValidationFramework;

public class ConvertIarProjectAction
{
  private static final Logger LOGGER = Logger.getPackageLogger(ConvertIarProjectAction.class);

  public static void packIvyArchive(final IIvyProject ivyProject, final Shell shell) throws Exception
  {
    IProject project = ivyProject.getProject();

    if(!isProjectValid(ivyProject, shell))
    {
      return;
    }
    
    Path targetIvyArchive = getTargetIvyArchive(shell, project);
    if(targetIvyArchive == null)
    {
      return;
    }
    
    packProject(ivyProject, targetIvyArchive, shell);
  }

  /**
   * Markers are checked twice: if errors are present, the method waits for all running validation
   * jobs to finish and checks again, so markers that a validation still in progress would clear do
   * not block packing.
   */
  private static boolean isProjectValid(final IIvyProject ivyProject, final Shell shell) throws CoreException, OperationCanceledException, InterruptedException
  {
    if(IvyArchiveExportProcessor.hasErrorMarkers(ivyProject.getProject()))
    {
      ValidationFramework.getDefault().join(null);
      if(IvyArchiveExportProcessor.hasErrorMarkers(ivyProject.getProject()))
      {
        showMessage("Failed to pack Project", "Projects with errors cannot be packed.\n\n"+
        "Please fix the errors and pack the project again.", shell);
        return false;
      }
    }
    return true;
  }

  /**
   * Returns null when the user declines to overwrite or the old file cannot be removed, and
   * packIvyArchive then stops without packing.
   */
  private static Path getTargetIvyArchive(final Shell shell, final IProject project)
  {
    Path preferredIarFile = IvyArchivePackConverter.getPreferredIarFile(project);
    if (Files.exists(preferredIarFile))
    {
      if (!shouldDelete(preferredIarFile, shell))
      {
        return null;
      }
      try
      {
        Files.delete(preferredIarFile);
      }
      catch (IOException ex)
      {/* no file ? */}
      // The existence check, not the caught IOException, decides failure, so a file that vanished
      // for another reason still counts as deleted.
      if (Files.exists(preferredIarFile))
      {
        showMessage("Failed to pack Project", "Could not delete existing Ivy Archive: "+
                preferredIarFile.toAbsolutePath(), shell);
        return null;
      }
    }
    return preferredIarFile;
  }

  private static void packProject(final IIvyProject ivyProject, final Path preferredIarFile, Shell shell) throws InvocationTargetException, InterruptedException
  {
    // Filled from inside the progress runnable, which runs on another thread because run is called
    // with fork true, and read after run returns.
    AtomicReference<Exception> exception = new AtomicReference<Exception>();
    packIvyArchive(ivyProject, preferredIarFile, exception, shell);
    handleException(shell, exception.get());
  }

  private static void packIvyArchive(final IIvyProject ivyProject, final Path preferredIarFile, final AtomicReference<Exception> exception, Shell shell) throws InvocationTargetException,
          InterruptedException
  {
    new ProgressMonitorDialog(shell).run(true, true, (monitor) -> {
        // Five work units in total: one for waiting on validation and four for the pack itself.
        monitor = MonitorUtil.begin(monitor, "Pack project "+ ivyProject.getName(), 5);
        try
        {
          ValidationFramework.getDefault().join(MonitorUtil.newSub(monitor, 1));
          final IvyArchivePackConverter packIvyArchiveHelper = new IvyArchivePackConverter(ivyProject, preferredIarFile);
          packIvyArchiveHelper.packIvyArchive(MonitorUtil.newSub(monitor, 4));

        }
        catch(IllegalArgumentException | CoreException ex)
        {
          // Only these two types are recorded; a cancel reported as a CoreException with CANCEL
          // severity becomes an information dialog in handleException.
          exception.set(ex);
        }
      });
  }

  private static boolean wasCancled(Exception exception)
  {
    // True only for a CoreException whose status severity is CANCEL; any other exception counts as
    // an error.
    return exception instanceof CoreException && // Exceptions as Type is not perfect here ...
            ((CoreException) exception).getStatus().getSeverity() == IStatus.CANCEL;
  }

  public static void unpackIvyArchive(final IIvyProject project, Shell shell) throws Exception
  {
    if(!isTargetProjectValid(project.getProject(), shell))
    {
      return;
    }
    
    AtomicReference<Exception> exception = new AtomicReference<Exception>();
    UnpackIvyArchive(project.getProject(), shell, exception);
    handleException(shell, exception.get());
  }

  /**
   * The check is on the folder the unpacked project would use in the workspace, named after the
   * project. An existing folder is deleted recursively after a Yes, and the method then confirms
   * the folder is gone.
   */
  private static boolean isTargetProjectValid(final IProject project, Shell shell)
  {
    Path workspaceProjectDirectory = IvyArchiveUnpackConverter.getProjectWorkspaceDirectory(project.getName());
    if(Files.exists(workspaceProjectDirectory))
    {
      if(!shouldDelete(workspaceProjectDirectory, shell))
      {
        return false;
      }
      PathUtils.delete(workspaceProjectDirectory);
      if(Files.exists(workspaceProjectDirectory))
      {
        showMessage("Failed to unpack Project", "Could not delete existing project folder: "+ workspaceProjectDirectory.toAbsolutePath(), shell);
        return false;
      }
    }
    return true;
  }

  private static void UnpackIvyArchive(final IProject project, Shell shell, final AtomicReference<Exception> exception)
          throws InvocationTargetException, InterruptedException
  {
    new ProgressMonitorDialog(shell).run(true, true, (monitor) -> {
        try{
          // Same split as packing: one unit for validation, four for unpacking.
          monitor = MonitorUtil.begin(monitor, "Unpack Project "+ project.getName(), 5);
          ValidationFramework.getDefault().join(MonitorUtil.newSub(monitor, 1));
          IvyArchiveUnpackConverter.unpackIvyArchive(project, MonitorUtil.newSub(monitor, 4));
        }
        catch(IllegalArgumentException ex)
        {
          // Unlike the pack path, an IllegalArgumentException is not recorded but propagates out
          // of the dialog's run.
          throw ex;
        }
        catch (CoreException ex)
        {
          exception.set(ex);
        }
      });
  }

  private static void handleException(final Shell shell, Exception exception)
  {
    // A null exception means the runnable finished without a recorded CoreException, so nothing is
    // shown.
    if (exception == null)
    {
      return;
    }
    if (wasCancled(exception))
    {
      SwtCommonDialogs.openInformationDialog(shell, "Un-/Packing canceled", "Un-/Packing of project was canceled.");
    }
    else
    {
      LOGGER.error(exception);
      SwtCommonDialogs.openErrorDialog(shell, "Un-/Packing error", "Could not pack the project. See error log for more details.", exception);
    }
  }

  /**
   * Yes is button index 0 and also the default. Pressing No (index 1) or closing the dialog (-1)
   * returns false.
   */
  private static boolean shouldDelete(Path iarFile, Shell shell)
  {
    String dialogTitle = "Override...?";
    String dialogMessage = "Override existing file '" + iarFile.toAbsolutePath() + "'?";
    MessageDialog messageDialog = new MessageDialog(shell, dialogTitle, null, dialogMessage, MessageDialog.QUESTION,
            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
    if(messageDialog.open() == 0)
    {
      return true;
    }
    return false;
  }

  private static void showMessage(String dialogTitle, String dialogMessage, Shell shell)
  {
    MessageDialog messageDialog = new MessageDialog(shell, dialogTitle, null, dialogMessage, MessageDialog.ERROR,
            new String[] { IDialogConstants.OK_LABEL }, 0);
    messageDialog.open();
  }
}
