/*
 * Wizard page that reuses the platform's file-system export page for choosing resources and a
 * target directory, then writes the checked resources as BPMN2 files instead of copying them.
 */
package ch.veltavan.ivy.designer.process.ui.internal.bpmn;

import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceExportPage1;

@SuppressWarnings("restriction")
class ProcessExportPage extends WizardFileSystemResourceExportPage1 implements IWizardPage
{
  private static final Logger LOGGER = Logger.getClassLogger(ProcessExportPage.class);

  protected ProcessExportPage(IStructuredSelection selection)
  {
    super(ProcessExportPage.class.getName(), selection);
    setTitle("BPMN 2.0 exporter (preview)");
    setDescription("Exports the selected *.p.json files as BPMN2 compatible *.xml file");
  }

  @Override
  public boolean finish()
  {
    // The destination is checked before anything is saved or written; an invalid directory returns
    // false and keeps the wizard open.
    Path targetDirectory = Path.of(getDestinationValue());
    if (!ensureTargetIsValid(targetDirectory.toFile()))
    {
      return false;
    }

    // Open editors are saved first so the export reads their latest content, and widget values are
    // stored for the next opening.
    saveDirtyEditors();
    saveWidgetValues();

    try
    {
      List<IResource> resourcesToExport = getWhiteCheckedResources();
      new BpmnExportProcessor().export(resourcesToExport, targetDirectory);
      return true;

    }
    catch (BpmnExportProcessor.BpmnExportException ex)
    {
      // The failure is only logged: the page shows no message and the wizard stays open.
      LOGGER.warn("Failed to export Process in BPMN format.", ex);
    }
    return false;
  }
}
