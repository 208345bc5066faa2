/*
 * Lays out a two-column row with an "Event ID" label and a single-line script editor that has
 * validation turned on. The label and editor are public, so enclosing composites can size the
 * label and models can bind the editor.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("unused")
public class PiEventIdComposite extends Composite
{

  public final Label label;
  public final IvyScriptEditor id;

  public PiEventIdComposite(Composite parent, int style)
  {
    super(parent, style);

    var layout = new GridLayout(2, false);
    setLayout(layout);

    label = new Label(this, SWT.NONE);
    label.setText("Event ID");

    id = IvyInscriptionScript.createScript(this)
            .styleSingleLine()
            .validation(true)
            .toScriptEditor();
    // Only the editor column grabs extra width; the label keeps its natural size.
    var id_data = new GridData(SWT.FILL, SWT.FILL, true, false);
    id.setLayoutData(id_data);

  }

  /**
   * Opens this composite alone in a test shell.
   */
  public static void main(String[] args)
  {
    RootTestShell.run((s) -> new PiEventIdComposite(s, SWT.NONE));
  }

}
