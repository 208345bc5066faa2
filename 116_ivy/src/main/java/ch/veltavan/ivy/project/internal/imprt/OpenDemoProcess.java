/*
 * Opens in an editor every process of a project whose model contains a "demo" tag. The processes
 * are looked up through the project's data model, filtered by a tag search, and their resources
 * are cast to files. Each file is then handed to the first workbench window on the UI thread. A
 * ResourceDataModelException during the lookup ends the whole attempt with a warning, while an
 * editor that fails to open is logged for that file only.
 */
package ch.veltavan.ivy.project.internal.imprt;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Finds processes in a project that has a demo tag and tries to open it in
 * the IDE.
 */
public class OpenDemoProcess
{
  private static final Logger LOGGER = Logger.getLogger(IvyProjectImportRunner.class);

  public static void openDemo(IProject project)
  {
    try
    {
      var demos = getDemoProcesses(project);
      for (IFile demo : demos)
      {
        ideOpen(demo);
      }
    }
    catch (ResourceDataModelException e)
    {
      LOGGER.warn("Failed to open demo tag on " + project, e);
    }
  }

  private static List<IFile> getDemoProcesses(IProject project) throws ResourceDataModelException
  {
    var projectDataModel = IProcessManager.instance().getProjectDataModelFor(project);
    if (projectDataModel == null)
    {
      // A project without a process data model has no demos, so nothing is opened.
      return List.of();
    }
    return projectDataModel.getAllProcesses(new NullProgressMonitor()).stream()
      .filter(OpenDemoProcess::hasDemo)
      .map(IResourceDataModel::getResource)
      .map(IFile.class::cast)
      .collect(Collectors.toList());
  }

  private static void ideOpen(IFile file)
  {
    // Without a running workbench or any window, the file is skipped silently.
    if (!PlatformUI.isWorkbenchRunning())
    {
      return;
    }
    IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
    if (ArrayUtils.isEmpty(workbenchWindows))
    {
      return;
    }
    // asyncExec queues the editor opening on the UI thread, so openDemo can be called from a
    // background thread and returns before any editor opens.
    Display.getDefault().asyncExec(() -> {
      try
      {
        var window = workbenchWindows[0];
        IDE.openEditor(window.getActivePage(), file);
      }
      catch (PartInitException e)
      {
        LOGGER.warn("Failed to open demo tag " + file, e);
      }
    });
  }

  private static boolean hasDemo(IProcess process)
  {
    // One tag found anywhere by the search is enough to mark the process as a demo.
    var firstDemoTag = process.getModel().search().tag("demo").findOneDeep();
    if (firstDemoTag != null)
    {
      return true;
    }
    return false;
  }
}
