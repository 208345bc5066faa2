/*
 * Lays out the attachment tab as a one-column grid holding a single AttachmentTable that fills and
 * grabs all space both ways; main opens the composite alone in a test shell for manual viewing.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach;

import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AttachmentTabComposite extends Composite
{
  public final AttachmentTable attachments;

  public AttachmentTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    var grid = new GridLayout(1, false);
    setLayout(grid);
    this.attachments = new AttachmentTable(this, SWT.NONE);
    attachments.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  public static void main(String[] args)
  {
    RootTestShell.run(AttachmentTabComposite::new);
  }
}
