/*
 * Import wizard base that does its work in init and then closes itself: its last page closes the
 * wizard shell as soon as that page's control is built.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market.imprt;

import ch.veltavan.awt.swt.SwtRunnable;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;

public abstract class ImportMarketAction extends Wizard implements IImportWizard
{
  /**
   * Sets an empty composite because the page needs a control, then defers the shell close so that
   * page creation can finish first.
   */
  protected static final class CloseWizardPage extends WizardPage
  {
    private CloseWizardPage() { super(""); }

    @Override
    public void createControl(Composite parent)
    {
      setControl(new Composite(parent, SWT.NULL));
      SwtRunnable.execAsync( ()-> getContainer().getShell().close());
    }
  }

  @Override
  public void addPages()
  {
    super.addPages();
    addPage(new CloseWizardPage());
  }

  /**
   * Nothing to finish, since the work is started from init.
   */
  @Override
  public boolean performFinish()
  {
    return true;
  }
}
