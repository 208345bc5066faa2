package ch.veltavan.swt.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;

/**
 * Base of the designer's wizards, which can be started from the workbench's new wizards as well as
 * from a wizard dialog.
 */
public abstract class IvyWizard extends Wizard implements INewWizard
{
  private final int kind;

  /**
   * @param kind a number the subclass tells its wizard apart with
   */
  protected IvyWizard(int kind)
  {
    this.kind = kind;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + kind + "]";
  }
}
