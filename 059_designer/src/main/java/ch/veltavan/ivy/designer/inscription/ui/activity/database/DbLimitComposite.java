/*
 * Lays out two labelled single-line IvyScript expression editors, lot size and start index, side
 * by side in a two-column grid. DbLimitUiModel.bindTo binds its two expression models to these
 * editors through QueryTabComposite.limits.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DbLimitComposite extends Composite
{
  public final IvyScriptEditor size;
  public final IvyScriptEditor start;

  public DbLimitComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));

    size = addScript("Lot size");
    start = addScript("Start index");
  }

  /**
   * Each editor sits with its label in its own two-column wrapper, so the outer grid gets one cell
   * per label and editor pair; the wrapper grabs extra horizontal space and the editor fills the
   * wrapper's width.
   */
  private IvyScriptEditor addScript(String label)
  {
    var wrapper = new Composite(this, SWT.NONE);
    wrapper.setLayout(new GridLayout(2, false));
    wrapper.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

    var lbl = new Label(wrapper, SWT.NONE);
    lbl.setText(label);

    var script = IvyInscriptionScript.createScript(wrapper)
        .modeExpression()
        .styleSingleLine()
        .toScriptEditor();
    script.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    return script;
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new DbLimitComposite(shell, SWT.NONE));
  }
}
