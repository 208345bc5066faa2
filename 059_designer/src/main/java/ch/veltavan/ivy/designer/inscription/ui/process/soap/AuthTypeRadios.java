/*
 * Shows three SWT radio buttons for choosing an authentication kind; main builds the composite
 * alone on a RootTestShell.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.soap;

import ch.veltavan.swt.shell.RootTestShell;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AuthTypeRadios extends Composite
{

 public AuthTypeRadios(Composite parent, int style)
 {
   super(parent, style);
   
   List<String> radioLabels = List.of("None/Container", "WS Security", "HTTP Basic");
   
   // One grid column per label keeps all radios on a single row, and adding a label widens the
   // grid to match.
   setLayout(new GridLayout(radioLabels.size(), false));
   radioLabels.forEach(this::createRadio);
 }

 private Button createRadio(String text)
 {
   var radio = new Button(this, SWT.RADIO);
   radio.setText(text);
   return radio;
 }
 
 public static void main(String[] args)
 {
   RootTestShell.run(s -> new AuthTypeRadios(s, SWT.NONE));
 }
}
