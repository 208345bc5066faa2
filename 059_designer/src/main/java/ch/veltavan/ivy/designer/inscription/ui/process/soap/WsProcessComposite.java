/*
 * Lays out a two-column form: a label and a bordered text field for a qualified name, then a label
 * and the authentication radios. The name text and radios are public final so a model can bind to
 * them.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.soap;

import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WsProcessComposite extends Composite
{
 public final Label lblName;
 public final Text name;
 public final AuthTypeRadios auth;
 
 public WsProcessComposite(Composite parent, int style)
 {
  super(parent, style);
  
  var layout = new GridLayout(2,false);
   this.setLayout(layout);
   
   lblName = new Label(this, SWT.NONE);
   lblName.setText("Qualified name");
   name = new Text(this, SWT.BORDER);
   // Only the text field grabs extra horizontal space, so it stretches across the second column
   // while the labels stay narrow.
   name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
   
   Label lblAuth = new Label(this, SWT.NONE);
   lblAuth.setText("Authentication");
   auth = new AuthTypeRadios(this, SWT.NONE);
 }

 public static void main(String[] args)
 {
   RootTestShell.run(shell -> new WsProcessComposite(shell, SWT.NONE));
 }

}
