/*
 * Export wizard with one page. init must run before addPages, because it creates the processor
 * from the workbench selection and the page receives it. Dialog settings are a section of the IDE
 * plugin's settings named after this class, created on first use, so saved destinations carry over
 * between runs. performFinish hands over to the page.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class IvyArchiveExportWizard extends Wizard implements IExportWizard
{
  private IvyArchiveExportProcessor fProcessor;

  public IvyArchiveExportWizard()
  {
    setWindowTitle("Export ivy Archive (*.iar)");
    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    // The section is only created when missing, so later runs reuse the stored destinations.
    IDialogSettings wizardSettings = workbenchSettings.getSection(IvyArchiveExportWizard.class.getName());
    if (wizardSettings == null)
    {
      wizardSettings = workbenchSettings.addNewSection(IvyArchiveExportWizard.class.getName());
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    fProcessor = new IvyArchiveExportProcessor(selection);
  }

  @Override
  public void addPages()
  {
    super.addPages();
    addPage(new IvyArchiveExportPage(fProcessor));
  }

  @Override
  public boolean performFinish()
  {
    // The page is looked up by its PAGE_ID, which is the name it passes to its constructor.
    return ((IvyArchiveExportPage) getPage(IvyArchiveExportPage.PAGE_ID)).finish();
  }

  @Override
  public boolean needsProgressMonitor()
  {
    // Gives the container the progress area that the page's run call reports into.
    return true;
  }
}
