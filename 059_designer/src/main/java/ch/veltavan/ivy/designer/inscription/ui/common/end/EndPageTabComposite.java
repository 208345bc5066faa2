/*
 * One-column composite holding a single EndPageSelector stretched across the full width; main
 * shows it alone in a RootTestShell.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.end;

import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class EndPageTabComposite extends Composite
{
  /**
   * This field is public so EndPageTab can bind the selector to its model.
   */
  public final EndPageSelector fileChooseComposite;

  public EndPageTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    this.setLayout(new GridLayout(1, false));

    fileChooseComposite = new EndPageSelector(this);
    fileChooseComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
  }

  public static void main(String[] args) {
    RootTestShell.run(EndPageTabComposite::new);
  }
}
