/*
 * Import wizard that passes the workbench selection to a single import page and lets that page
 * perform the import on finish. The constructor reuses or creates a dialog-settings section named
 * after the wizard class, so page values persist between openings.
 */
package ch.veltavan.ivy.designer.process.ui.internal.bpmn;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;

public class BpmnImportWizard extends Wizard implements IImportWizard
{
  private static final String BPMN_IMPORT_SETTINGS_KEY = BpmnImportWizard.class.getName();
  private IStructuredSelection selection;
  private ProcessImportPage importPage;

  public BpmnImportWizard()
  {
    setWindowTitle("Import BPMN2 file as ivy p.json Process");

    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    IDialogSettings wizardSettings = workbenchSettings.getSection(BPMN_IMPORT_SETTINGS_KEY);
    if (wizardSettings == null)
    {
      wizardSettings = workbenchSettings.addNewSection(BPMN_IMPORT_SETTINGS_KEY);
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void init(IWorkbench currentWorkbench, IStructuredSelection currentSelection)
  {
    selection = currentSelection;
    // Selected items that map to workspace resources replace the raw selection; there is no
    // fallback to the active editor here.
    List<?> selectedResources = IDE.computeSelectedResources(currentSelection);
    if (!selectedResources.isEmpty())
    {
      selection = new StructuredSelection(selectedResources);
    }
  }

  @Override
  public void addPages()
  {
    super.addPages();
    importPage = new ProcessImportPage(selection);
    addPage(importPage);
  }

  @Override
  public boolean performFinish()
  {
    // The page's result decides whether the wizard closes, and false keeps it open.
    return importPage.finish();
  }
}
