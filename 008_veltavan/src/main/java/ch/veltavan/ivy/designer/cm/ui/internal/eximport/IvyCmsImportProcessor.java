package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.export.CmsExcelImporter;
import ch.veltavan.ivy.cm.export.ImportReport;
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
 * Main importer class for Ivy CMS. It reads the contents of an Excel file, as the export writes
 * it, into the CMS of a project.
 */
@SuppressWarnings("restriction")
public class IvyCmsImportProcessor implements IWizardSupport, IRunnableWithProgress
{
  private IIvyProject selectedTargetProject;
  private FileResource selectedSourceFile;
  private IStatus status = Status.OK_STATUS;

  public IvyCmsImportProcessor(IStructuredSelection selection)
  {
    // The target is preset from the selection and may stay null until setTarget is called.
    selectedTargetProject = IvyCmsEximportUtil.getFirstNonImmutableIvyProject(selection);
  }

  @Override
  public String getWizardPageTitle(String pageId)
  {
    return "Import CMS";
  }

  @Override
  public String getWizardPageOkMessage(String pageId)
  {
    return "Please choose the Excel file to import and the project whose CMS receives it.";
  }

  @Override
  public boolean wizardFinishInvoked()
  {
    WizardStatus okStatus = WizardStatus.createOkStatus();
    okStatus.merge(validateSource());
    okStatus.merge(validateTarget());
    return okStatus.isLowerThan(WizardStatus.ERROR);
  }

  @Override
  public boolean wizardCancelInvoked()
  {
    return true;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException
  {
    SubMonitor progress = MonitorUtil.begin(monitor, "Importing", 1);
    try
    {
      status = Status.OK_STATUS;
      ContentManagementSystem cms = ContentManagementManager.instance().cms(IProcessModelVersion.of(selectedTargetProject.project()));
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      // The project is the scheduling rule; resource change events are held back until the
      // import is done.
      workspace.run(m -> report(new CmsExcelImporter(cms).from(selectedSourceFile)),
              selectedTargetProject.getProject(), IWorkspace.AVOID_UPDATE, progress);
    }
    catch (Exception ex)
    {
      // Failures are not rethrown. Callers must check getStatus after run.
      status = EclipseUtil.createErrorStatus(ex);
    }
    finally
    {
      progress.done();
    }
  }

  private void report(ImportReport report)
  {
    if (report.isFailed())
    {
      status = EclipseUtil.createErrorStatus(report.failReason(), report.getExceptino());
    }
  }

  /**
   * @return the name of the selected target project; empty if none is selected
   */
  String getSelectedTargetProjectName()
  {
    if (selectedTargetProject == null)
    {
      return "";
    }
    return selectedTargetProject.getName();
  }

  public WizardStatus setSource(String text)
  {
    // The text is resolved from the file system root, so it is treated as an absolute path. Null
    // clears the source.
    this.selectedSourceFile = text == null ? null
            : NioFileSystemProvider.create(Path.of("/")).root().file(text);
    return validateSource();
  }

  public WizardStatus setTarget(String projectName)
  {
    selectedTargetProject = null;
    if (projectName != null)
    {
      selectedTargetProject = IIvyProjectManager.instance().getIvyProject(projectName);
    }
    return validateTarget();
  }

  /**
   * @return the status of the {@link #run(IProgressMonitor)} operation.
   */
  public IStatus getStatus()
  {
    return status;
  }

  private WizardStatus validateSource()
  {
    if (selectedSourceFile == null)
    {
      return WizardStatus.createErrorStatus("Please specify a .xlsx file as source");
    }
    String path = selectedSourceFile.path().toString().toLowerCase();
    if (!path.endsWith(".xlsx"))
    {
      return WizardStatus.createErrorStatus("Please specify a valid file name as source");
    }
    if (!selectedSourceFile.exists())
    {
      return WizardStatus.createErrorStatus("Source file does not exist");
    }
    return WizardStatus.createOkStatus();
  }

  private WizardStatus validateTarget()
  {
    if (selectedTargetProject == null)
    {
      return WizardStatus.createErrorStatus("Please specify a project that the CMS should be imported into");
    }
    if (selectedTargetProject.isImmutable())
    {
      return WizardStatus.createErrorStatus("The CMS of project '" + selectedTargetProject.getName() + "' cannot be changed");
    }
    return WizardStatus.createOkStatus();
  }
}
