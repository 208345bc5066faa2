/*
 * Wizard page that reuses the platform's file-system import page for picking BPMN files and a
 * target folder, then runs the BPMN import instead of copying files. Its starting selection is
 * redirected into a project's processes folder. On finish it checks the source, the selected files
 * and the target in turn before handing the files to the import processor.
 */
package ch.veltavan.ivy.designer.process.ui.internal.bpmn;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.ExceptionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1;

@SuppressWarnings("restriction")
public class ProcessImportPage extends WizardFileSystemResourceImportPage1 implements IWizardPage
{
  private static final Logger LOGGER = Logger.getClassLogger(ProcessImportPage.class);

  public ProcessImportPage(IStructuredSelection selection)
  {
    super(preselectProcessDir(selection));
    setTitle("BPMN 2.0 importer");
    setDescription("Imports BPMN2 (.xml) files as process (*p.json) file");
  }

  /**
   * If the first selected resource is outside the top-level processes folder, the page starts at
   * that project's processes folder instead, so selecting MyProj/src opens on MyProj/processes. A
   * selection with no resource passes through unchanged.
   */
  private static IStructuredSelection preselectProcessDir(IStructuredSelection selection)
  {
    IResource resource = EclipseSelectionUtil.getFirstResource(selection);
    if (resource != null)
    {
      boolean insideProcessesDir = "processes".equals(resource.getProjectRelativePath().segment(0));
      if (!insideProcessesDir)
      {
        return new StructuredSelection(resource.getProject().getFolder("processes"));
      }
    }
    return selection;
  }

  @Override
  public boolean finish()
  {
    // Each failed check returns false, which keeps the wizard open; widget values are saved only
    // after the source passes.
    if (!ensureSourceIsValid())
    {
      return false;
    }
    saveWidgetValues();

    List<File> fileSystemObjects = getResourcesSelectedForImport();
    if (fileSystemObjects.isEmpty())
    {
      return false;
    }

    IContainer target = getSpecifiedContainer();
    if (target == null)
    {
      return false;
    }

    try
    {
      // When checked, a process with the file-derived name is deleted before the import creates
      // its own.
      boolean overwrite = overwriteExistingResourcesCheckbox.getSelection();
      new BpmnImportProcessor().setTargetContainer(target).importProcesses(fileSystemObjects, overwrite);
      return true;
    }
    catch (BpmnImportProcessor.BpmnImportException ex)
    {
      LOGGER.warn("Failed to import BPMN process.", ex);
      // All chained exception messages are shown on the page, including the reader's reason when a
      // file cannot be read.
      setErrorMessage(ExceptionUtil.getAllMessages(ex));
    }
    return false;
  }

  /**
   * Selected entries are cast to FileSystemElement and only those backed by java.io.File objects
   * are kept, so the list can be empty even when entries are selected.
   */
  private List<File> getResourcesSelectedForImport()
  {
    List<File> filesToImport = new ArrayList<>();
    for (var resource : getSelectedResources())
    {
      FileSystemElement fsElement = (FileSystemElement)resource;
      Object fsObject = fsElement.getFileSystemObject();
      if (fsObject instanceof File file)
      {
        filesToImport.add(file);
      }
    }
    return filesToImport;
  }
}
