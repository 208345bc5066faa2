/*
 * Lays out the Content tab in a one-column grid. The first row is a multi-line macro editor for
 * the mail body, which takes all spare space; below it sits a row with a "Type" label and a
 * read-only combo. The widgets are public final fields so that ContentTab can bind them, and main
 * opens the composite alone in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.content;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContentTabComposite extends Composite
{
  public final IvyScriptEditor body;
  public final ExtendableComboViewer contentType;

  public ContentTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    {
      var grid = new GridLayout(1, false);
      setLayout(grid);
      body = IvyInscriptionScript.createMacro(this)
        .styleMultiLine()
        .toScriptEditor();
      body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      
      var contentWrapper = new Composite(this, SWT.NONE);
      // With two columns the label and the combo sit side by side inside the single outer column.
      contentWrapper.setLayout(new GridLayout(2, false));
      {
        var typeLabel = new Label(contentWrapper, SWT.NONE);
        typeLabel.setText("Type");
        contentType = new ExtendableComboViewer(contentWrapper, SWT.READ_ONLY);
      }
    }
  }
  
  public static void main(String[] args)
  {
    RootTestShell.run(ContentTabComposite::new);
  }
}
