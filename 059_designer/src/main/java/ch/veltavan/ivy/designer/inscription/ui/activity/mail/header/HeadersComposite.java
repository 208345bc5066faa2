/*
 * Builds the mail header form as a two-column grid of label and single-line macro editor pairs, in
 * the order subject, from, reply-to, to, CC and BCC. The helper methods add one cell per call, so
 * call order decides each cell's position in the grid: every label must be followed directly by
 * its editor. The reply-to label is kept in a field so that HeaderTabComposite can sync its size.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.header;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HeadersComposite extends Composite
{
  public final IvyScriptEditor subject;
  public final IvyScriptEditor from;
  public final Label replyToLabel;
  public final IvyScriptEditor replyTo;
  public final IvyScriptEditor to;
  public final IvyScriptEditor cc;
  public final IvyScriptEditor bcc;

  public HeadersComposite(Composite parent, int style)
  {
    super(parent, style);
    
    setLayout(new GridLayout(2, false));
    {
      addLabel("Subject");
      subject = addMacro();

      addLabel("From");
      from = addMacro();
      
      replyToLabel = addLabel("Reply To");
      replyTo = addMacro();

      addLabel("To");
      to = addMacro();

      addLabel("CC");
      cc = addMacro();

      addLabel("BCC");
      bcc = addMacro();
    }
  }
  
  private Label addLabel(String name)
  {
    var label = new Label(this, SWT.NONE);
    // Labels keep their natural width and are centred vertically beside their editor.
    label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    label.setText(name);
    return label;
  }
    
  private IvyScriptEditor addMacro()
  {
    var macro = IvyInscriptionScript.createMacro(this).toScriptEditor();
    // Editors take the remaining width of the second column and keep their own height.
    macro.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    return macro;
  }
  
  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new HeadersComposite(shell, SWT.NONE));
  }
}
