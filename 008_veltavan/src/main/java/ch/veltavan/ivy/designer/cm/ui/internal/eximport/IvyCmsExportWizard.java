/*
 * Eclipse export wizard that keeps its dialog settings in a section named after this class,
 * created on first use. init builds the processor from the workbench selection and must run before
 * addPages, which hands that processor to the single page. Finishing is delegated to the page
 * registered as "Export".
 */
package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The main class of Ivy CMS export wizard. It is responsible for showing First page and running the export
 * process.
 */
@SuppressWarnings("restriction")
public class IvyCmsExportWizard extends Wizard implements IExportWizard
{
  private IvyCmsExportProcessor processor;

  public IvyCmsExportWizard()
  {
    setWindowTitle("Export");

    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    IDialogSettings wizardSettings = workbenchSettings.getSection(IvyCmsExportWizard.class.getName());
    if (wizardSettings == null)
    {
      wizardSettings = workbenchSettings.addNewSection(IvyCmsExportWizard.class.getName());
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    processor = new IvyCmsExportProcessor(selection);
  }

  @Override
  public void addPages()
  {
    addPage(new IvyCmsExportWizardPage(processor));
  }

  @Override
  public boolean performFinish()
  {
    return ((IvyCmsExportWizardPage) getPage("Export")).finish();
  }

  @Override
  public boolean needsProgressMonitor()
  {
    // Asks the wizard dialog to provide a progress monitor area.
    return true;
  }
}
