/*
 * Eclipse import wizard that stores its dialog settings in a section named after this class,
 * adding the section the first time it is missing. init creates the processor from the workbench
 * selection, and addPages, which must come after it, passes that processor to the only page.
 * performFinish returns the result of the page registered as "Import".
 */
package ch.veltavan.ivy.designer.cm.ui.internal.eximport;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The main class of Ivy CMS import wizard. It is responsible for showing First page and running the import
 * process.
 */
@SuppressWarnings("restriction")
public class IvyCmsImportWizard extends Wizard implements IImportWizard
{
  private IvyCmsImportProcessor processor;

  public IvyCmsImportWizard()
  {
    setWindowTitle("Import");

    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    IDialogSettings wizardSettings = workbenchSettings.getSection(IvyCmsImportWizard.class.getName());
    if (wizardSettings == null)
    {
      wizardSettings = workbenchSettings.addNewSection(IvyCmsImportWizard.class.getName());
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    processor = new IvyCmsImportProcessor(selection);
  }

  @Override
  public void addPages()
  {
    addPage(new IvyCmsImportWizardPage(processor));
  }

  @Override
  public boolean performFinish()
  {
    return ((IvyCmsImportWizardPage) getPage("Import")).finish();
  }

  @Override
  public boolean needsProgressMonitor()
  {
    // Asks the wizard dialog to provide a progress monitor area.
    return true;
  }
}
