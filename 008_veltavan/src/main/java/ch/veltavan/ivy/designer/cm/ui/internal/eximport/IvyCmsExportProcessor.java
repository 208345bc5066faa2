/*
 * Backs the CMS export wizard: it holds the chosen source project and destination file, validates
 * both, and writes the project's CMS content into an .xlsx file. The source starts as the first
 * non-immutable project of the workbench selection and can be replaced through setSource; the
 * destination is set through setDestination. Each setter returns its validation result so the page
 * can show it right away, and wizardFinishInvoked merges both checks. run performs the export as a
 * workspace operation and does not throw on export failure. Instead it stores the outcome, which
 * callers read through getStatus afterwards.
 */
package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.export.CmsExcelExporter;
import ch.veltavan.ivy.designer.ui.wizard.restricted.IWizardSupport;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Main exporter class for Ivy CMS. It is responsible for exporting all contents of a Ivy CMS
 * into Excel file
 */
@SuppressWarnings("restriction")
public class IvyCmsExportProcessor implements IWizardSupport, IRunnableWithProgress
{
  private IIvyProject selectedSourceProject;
  private FileResource selectedDestinationFile;
  private IStatus status = Status.OK_STATUS;

  public IvyCmsExportProcessor(IStructuredSelection selection)
  {
    selectedSourceProject = IvyCmsEximportUtil.getFirstNonImmutableIvyProject(selection);
  }

  @Override
  public String getWizardPageTitle(String pageId)
  {
    return "Export CMS";
  }

  @Override
  public String getWizardPageOkMessage(String pageId)
  {
    return "Please choose the location where the CMS should be stored.";
  }

  @Override
  public boolean wizardFinishInvoked()
  {
    WizardStatus okStatus = WizardStatus.createOkStatus();
    okStatus.merge(validateDestination());
    okStatus.merge(validateSource());
    // Both results are merged, and finishing is accepted only while the combined level stays below
    // 3.
    return okStatus.isLowerThan(3);
  }

  @Override
  public boolean wizardCancelInvoked()
  {
    return true;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException
  {
    SubMonitor progress = MonitorUtil.begin(monitor, "Exporting", 1);
    try
    {
      // Reset so that an error from an earlier run does not remain.
      status = Status.OK_STATUS;

      ContentManagementSystem cms = ContentManagementManager.instance().cms(IProcessModelVersion.of(selectedSourceProject.project()));
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      // The project is passed as the scheduling rule, so other workspace changes to it wait until
      // the export finishes.
      workspace.run(m -> new CmsExcelExporter(cms).to(selectedDestinationFile), selectedSourceProject.getProject(), 1,
              progress);
    }
    catch (Exception ex)
    {
      // Any exception becomes an error status that getStatus returns, instead of propagating to
      // the caller.
      status = EclipseUtil.createErrorStatus(ex);
    }
    finally
    {
      progress.done();
    }
  }

  /**
   * @return the name of the selected source project
   */
  String getSelectedSourceProjectName()
  {
    if (selectedSourceProject == null)
    {
      // Returns an empty name when no source project is chosen.
      return "";
    }
    return selectedSourceProject.getName();
  }

  public WizardStatus setDestination(String text)
  {
    // The text is resolved from the file system root; null clears the destination.
    this.selectedDestinationFile = text == null ? null
            : NioFileSystemProvider.create(Path.of("/")).root().file(text);
    return validateDestination();
  }

  public WizardStatus setSource(String projectName)
  {
    // Cleared first so that a null name leaves no project selected.
    selectedSourceProject = null;
    if (projectName != null)
    {
      selectedSourceProject = IIvyProjectManager.instance().getIvyProject(projectName);
    }
    return validateSource();
  }

  /**
   * @return the status of the {@link #run(IProgressMonitor)} operation.
   */
  public IStatus getStatus()
  {
    return status;
  }

  public boolean existsDestinationFile()
  {
    if (selectedDestinationFile != null && selectedDestinationFile.exists())
    {
      return true;
    }
    return false;
  }

  private WizardStatus validateDestination()
  {
    if (selectedDestinationFile == null)
    {
      return WizardStatus.createErrorStatus("Please specify a .xlsx file as destination");
    }
    // The extension check ignores case, so "cms.XLSX" passes. Checks run in order and the first
    // failing one decides; an existing file only gives a warning.
    String path = selectedDestinationFile.path().toString().toLowerCase();
    if (!path.endsWith(".xlsx"))
    {
      return WizardStatus.createErrorStatus("Please specify a valid file name as destination");
    }
    if (existsDestinationFile())
    {
      return WizardStatus.createWarningStatus("Destination file already exists");
    }
    return WizardStatus.createOkStatus();
  }

  private WizardStatus validateSource()
  {
    if (selectedSourceProject == null)
    {
      return WizardStatus.createErrorStatus("Please specify a project that the CMS should be exported");
    }
    return WizardStatus.createOkStatus();
  }

}
