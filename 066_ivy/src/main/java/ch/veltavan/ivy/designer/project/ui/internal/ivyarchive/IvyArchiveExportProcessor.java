/*
 * Holds the export state shared by page and wizard: the source ivy project, the destination file
 * and the status of the last run. Setters store the chosen value and return a validation status.
 * The destination must be set and end in .iar in any case, and an existing file gives a warning.
 * The source must be set and have no error-severity problem markers apart from maven ones. run
 * builds the project, checks the markers again, then copies an immutable project's location or
 * asks the project manager to write the archive, and records any failure in status instead of
 * throwing.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.ui.IvyProjectUIPlugin;
import ch.veltavan.ivy.designer.ui.wizard.restricted.IWizardSupport;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.marker.EclipseMarker;
import ch.veltavan.ivy.resource.marker.EclipseMarkers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;

public class IvyArchiveExportProcessor implements IWizardSupport, IRunnableWithProgress
{

  public static final String PROJECT_HAS_ERRORS_MESSAGE = "Projects with errors cannot be packed.\n\nPlease fix the errors and pack the project again.";
  
  private IIvyProject selectedSourceProject;
  private File selectedDestinationFile;
  /**
   * Reset at the start of each run and read by the page after the run returns.
   */
  private IStatus status = Status.OK_STATUS;

  public IvyArchiveExportProcessor(IStructuredSelection selection)
  {
    selectedSourceProject = getFirstIvyProject(selection);
  }
  
  static IIvyProject getFirstIvyProject(IStructuredSelection selection) 
  {
    if (selection != null) {
      // The first element that is a resource of an ivy project wins; other elements are skipped,
      // and null is returned when none matches.
      for (Object selectedObject : selection.toList())
      {
        if (selectedObject != null)
        {
          IIvyProject project = null;
          if (selectedObject instanceof IResource)
          {
            project = IvyProjectNavigationUtil.getIvyProject((IResource) selectedObject);
          }
          if (project != null) 
          {
            return project;
          }
        }
      }
    }
    return null;
  }

  @Override
  public String getWizardPageTitle(String pageId)
  {
    return "Export ivy Archive (*.iar)";
  }

  @Override
  public String getWizardPageOkMessage(String pageId)
  {
    return "Please specify an *.iar file where the archive should be stored.";
  }

  public boolean wizardFinishInvoked()
  {
    WizardStatus wizardStatus = WizardStatus.createOkStatus();
    wizardStatus.merge(validateDestination());
    wizardStatus.merge(validateSource());
    return wizardStatus.isLowerThan(3);
  }

  public boolean wizardCancelInvoked()
  {
    return true;
  }

  public String getSelectedSourceProjectName()
  {
    if (selectedSourceProject == null)
    {
      // Returns an empty string instead of null, which the page uses as combo text and in the
      // suggested file name.
      return "";
    }
    return selectedSourceProject.getName();
  }

  public String getSelectedSourceProjectNameWithVersion()
  {
    String name = getSelectedSourceProjectName();
    try
    {
      String version = ILibraryConfiguration.of(selectedSourceProject.project()).getVersion().getRaw();
      return name + "-" + version;
    }
    catch (Exception ex)
    {
      // Any failure, including no selected project or no readable version, falls back to the plain
      // name, which is "" when no project is selected.
      return name;
    }
  }

  public List<String> getIvyProjectNames()
  {
    ArrayList<String> projectNames = new ArrayList<String>();
    for (IIvyProject project : IIvyProjectManager.instance().getIvyProjects())
    {
      projectNames.add(project.getName());
    }
    return projectNames;
  }
  
  public WizardStatus setDestination(String text)
  {
    if (text != null)
    {
      // An empty text gives File(""), which then fails the .iar check.
      selectedDestinationFile = new File(text);
    }
    else
    {
      selectedDestinationFile = null;
    }
    return validateDestination();
  }

  private WizardStatus validateDestination()
  {
    if (selectedDestinationFile == null)
    {
      return WizardStatus.createErrorStatus("Please specify a *.iar file as destination");
    }
    // The path is lower-cased first, so "Out.IAR" is accepted.
    if (!selectedDestinationFile.getPath().toLowerCase().endsWith(".iar"))
    {
      return WizardStatus.createErrorStatus("Please specify a valid file name as destination");
    }

    if (existsDestinationFile())
    {
      return WizardStatus.createWarningStatus("Destination file already exists.");
    }
    return WizardStatus.createOkStatus();
  }

  public WizardStatus setSource(String projectName)
  {
    try
    {
      if (projectName != null)
      {
        selectedSourceProject = IIvyProjectManager.instance().getIvyProject(projectName);
      }
      else
      {
        selectedSourceProject = null;
      }
    }
    catch (PersistencyException ex)
    {
      return WizardStatus.createFatalStatus(ex);
    }
    return validateSource();
  }

  private WizardStatus validateSource()
  {
    if (selectedSourceProject == null)
    {
      return WizardStatus.createErrorStatus("Please specify an ivy project that should be exported");
    }
    try
    {
      // A CoreException while reading markers becomes a fatal status, which the page shows in a
      // bug dialog.
      if (hasBuildErrors()) {
        return WizardStatus.createErrorStatus(PROJECT_HAS_ERRORS_MESSAGE);
      }
    }
    catch (CoreException ex)
    {
      return WizardStatus.createFatalStatus(ex);
    }

    return WizardStatus.createOkStatus();
  }

  private boolean hasBuildErrors() throws CoreException
  {
    return hasErrorMarkers(selectedSourceProject.getProject());
  }
  
  public static boolean hasErrorMarkers(IProject project) throws CoreException {
    return !findExportBlockingMarkers(project).isEmpty();
  }
  
  /**
   * Errors that might prevent a correct export.
   * 
   * @param project the project to find build blocking Markers
   * @return the error markers of the project, without maven problems
   * @throws CoreException if the markers cannot be read
   */
  public static List<EclipseMarker> findExportBlockingMarkers(IProject project) throws CoreException
  {
    // Collects problem markers of the project and all its descendants, then drops maven problems
    // and anything below error severity, so warnings never block an export.
    EclipseMarkers markers = EclipseMarkers.from(project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)); 
    markers.removeMarkers("org.eclipse.m2e.core.maven2Problem");
    markers.removeSeverityLowerThan(IMarker.SEVERITY_ERROR);
    return markers.asList();
  }

  public IStatus getStatus()
  {
    return status;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException,
          InterruptedException
  {
    monitor = MonitorUtil.begin(monitor, "Build and export project", 2);
    try
    {
      // Cleared first so that an error from an earlier attempt is not reported again.
      status = Status.OK_STATUS;
      
      // Builds first so that the marker check below sees the current state.
      selectedSourceProject.build();
      if (hasBuildErrors())
      {
        status = new Status(IStatus.ERROR, IvyProjectUIPlugin.getDefault().getBundle().getSymbolicName(), "Could not export project because it has errors.");
        return;
      }
      // An immutable project's location is copied as one file, replacing the destination; the page
      // has already confirmed overwriting.
      if (selectedSourceProject.isImmutable())
      {
        URI sourceUri = selectedSourceProject.getProject().getLocationURI();
        Files.copy(new File(sourceUri.getPath()).toPath(), selectedDestinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      else
      {
        IIvyProjectManager.instance().exportIvyArchive(selectedSourceProject, selectedDestinationFile.toPath());
      }
    }
    catch (Exception ex)
    {
      // Failures become an error status instead of propagating, so the page shows them in its
      // error dialog.
      status = EclipseUtil.createErrorStatus(ex);
    }
    finally
    {
      // Runs on the early return after build errors as well.
      MonitorUtil.ensureDone(monitor);
    }
  }

  public boolean existsDestinationFile()
  {
    if ((selectedDestinationFile != null) && (selectedDestinationFile.exists()))
    {
      return true;
    }

    return false;
  }

}
