package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.wizard;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.UdInterfacePartFactory;
import ch.veltavan.swt.wizard.IvyWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * New Method Wizard
 */
public class NewMethodWizard extends IvyWizard {
  private final IUserDialog fModel;
  private final IUdMethodDesc fNewMethod;
  private final String title;

  /**
   * Constructor for NewMethodWizard.
   */
  public NewMethodWizard(IUserDialog model, String newMethodName) {
    super(2);
    setNeedsProgressMonitor(false);
    setHelpAvailable(false);
    fModel = model;
    title = "Method";
    setWindowTitle("Add a "+title);
    // The method is created unlinked and is never added to the model here; callers get it through
    // getMethods after the wizard closes.
    fNewMethod = UdInterfacePartFactory.createUnlinkedRdMethodDesc(false);
    fNewMethod.setName(newMethodName);    
  }

  /**
   * Adds the single page used to define the new method.
   */
  @Override
  public void addPages() {
    // The page edits the same fNewMethod instance that getMethods returns.
    addPage(new NewMethodWizardPage(title, "Specify the "+title, fModel, fNewMethod));
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  @Override
  public boolean performFinish() {    
    // Finishing has nothing to apply, because the page has already changed fNewMethod in place.
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
   */
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // not needed
  }

  /**
   * Returns the new method as a single element array, or an empty array if there is none.
   */
  public IUdMethodDesc[] getMethods()
  {
    // fNewMethod is final and is set in the constructor, so the single-element branch is the one
    // the shown code takes.
    if (fNewMethod != null)
    {
      return new IUdMethodDesc[] {fNewMethod};
    }
    return new IUdMethodDesc[] {};
  }
}
