/*
 * Eclipse import wizard with a single IvyArchiveImportPage. It creates one
 * IvyArchiveImportProcessor, hands it to that page, and delegates Finish to the page. Dialog
 * settings are kept in a section named after this class, created on first use, so they persist
 * between openings.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard to import multiple ivy archives
 */
public class IvyArchiveImportWizard extends Wizard implements IImportWizard
{
  private final IvyArchiveImportProcessor fProcessor;
  /**
   * Optional start directory for the page; null when the no-argument constructor is used.
   */
  private final String preselectedSourceDir;

  public IvyArchiveImportWizard()
  {
    this(null);
  }
  
  public IvyArchiveImportWizard(String preselectedSourceDir)
  {
    this.preselectedSourceDir = preselectedSourceDir;
    setWindowTitle("Import ivy Archives (*.iar)");
    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    // The section is keyed by the fully qualified class name; getSection returns null until
    // addNewSection has created it.
    IDialogSettings wizardSettings = workbenchSettings.getSection(IvyArchiveImportWizard.class.getName());
    if (wizardSettings == null)
    {
      wizardSettings = workbenchSettings.addNewSection(IvyArchiveImportWizard.class.getName());
    }
    setDialogSettings(wizardSettings);
    
    fProcessor = new IvyArchiveImportProcessor();
  }
  
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // nothing to do here ...
  }

  @Override
  public void addPages()
  {
    super.addPages();
    // The page receives the wizard's processor, so selections made on the page are held by that
    // same object.
    addPage(new IvyArchiveImportPage(fProcessor, preselectedSourceDir));
  }

  @Override
  public boolean performFinish()
  {
    // getPage finds pages by name, so this relies on IvyArchiveImportPage being named "Import";
    // the boolean from finish() decides whether the dialog closes.
    return ((IvyArchiveImportPage)getPage("Import")).finish();
  }

  @Override
  public boolean needsProgressMonitor()
  {
    // true tells the wizard dialog to provide a progress monitor for runnables such as the
    // processor.
    return true;
  }
}
