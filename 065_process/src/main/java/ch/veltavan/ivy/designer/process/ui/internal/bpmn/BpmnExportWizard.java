/*
 * Export wizard that works out which workspace resources to offer and hands the finish step to a
 * single export page. The constructor attaches a dialog-settings section kept under the wizard's
 * class name. Then init settles the selection, addPages builds the page from it, and performFinish
 * delegates to that page.
 */
package ch.veltavan.ivy.designer.process.ui.internal.bpmn;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;

public class BpmnExportWizard extends Wizard implements IExportWizard
{
  /**
   * The section is keyed by class name, so it and the page values saved into it are reused each
   * time the wizard opens.
   */
  private static final String BPMN_EXPORT_SETTINGS_KEY = BpmnExportWizard.class.getName();
  private ProcessExportPage exportPage;
  private IStructuredSelection selection;

  public BpmnExportWizard()
  {
    setWindowTitle("Export process as BPMN2 file");

    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    IDialogSettings wizardSettings = workbenchSettings.getSection(BPMN_EXPORT_SETTINGS_KEY);
    if (wizardSettings == null)
    {
      wizardSettings = workbenchSettings.addNewSection(BPMN_EXPORT_SETTINGS_KEY);
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection currentSelection)
  {
    // The raw selection is kept unless it maps to workspace resources, in which case those
    // resources replace it.
    selection = currentSelection;
    List<?> selectedResources = IDE.computeSelectedResources(currentSelection);
    if (!selectedResources.isEmpty())
    {
      selection = new StructuredSelection(selectedResources);
    }
    // With nothing usable selected, the resource behind the active editor is offered instead; this
    // leaves the selection null when there is no such resource.
    if (selection.isEmpty())
    {
      selection = getOpenedEditorResourceAsSelection(workbench);
    }
  }

  /**
   * It walks from the window to the page, then the active editor, then the editor input adapted to
   * IResource; a null at any step yields null.
   */
  private StructuredSelection getOpenedEditorResourceAsSelection(IWorkbench workbench)
  {
    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    if (window != null)
    {
      IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
      if (page != null)
      {
        IEditorPart currentEditor = page.getActiveEditor();
        if (currentEditor != null)
        {
          Object selectedResource = currentEditor.getEditorInput().getAdapter(IResource.class);
          if (selectedResource != null)
          {
            return new StructuredSelection(selectedResource);
          }
        }
      }
    }
    return null;
  }

  @Override
  public void addPages()
  {
    super.addPages();
    exportPage = new ProcessExportPage(selection);
    addPage(exportPage);
  }

  @Override
  public boolean performFinish()
  {
    // It returns false before the page exists, which keeps the wizard from finishing.
    if (exportPage != null)
    {
      return exportPage.finish();
    }
    return false;
  }
}
