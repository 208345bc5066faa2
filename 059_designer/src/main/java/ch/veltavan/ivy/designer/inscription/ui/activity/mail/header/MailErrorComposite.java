/*
 * Builds the mail options form as a two-column grid. It holds an "Error" label beside a read-only
 * combo that grows horizontally, then a check box for failing when an attachment is missing. The
 * error label is public so that HeaderTabComposite can sync its size with the header labels, and
 * main shows the form alone.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.header;

import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MailErrorComposite extends Composite
{
  public final Label errorLabel;
  public final ExtendableComboViewer error;
  public final Button throwMissing;

  public MailErrorComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));
    
    {
      errorLabel = new Label(this, SWT.NONE);
      errorLabel.setText("Error");

      error = new ExtendableComboViewer(this, SWT.READ_ONLY);
      error.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      
      // An empty label fills the first column, so the check box lands in the second column, under
      // the combo.
      var space = new Label(this, SWT.NONE);
      space.setText("");
      
      throwMissing = new Button(this, SWT.CHECK);
      throwMissing.setText("Throw error if any attachment is missing");
      GridData chkGrid = new GridData(SWT.FILL, SWT.TOP, true, false);
      throwMissing.setLayoutData(chkGrid);
    }
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new MailErrorComposite(shell, SWT.NONE));
  }
}
