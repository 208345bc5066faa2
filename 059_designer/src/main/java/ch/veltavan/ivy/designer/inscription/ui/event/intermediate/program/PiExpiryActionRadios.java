/*
 * Shows a column of three radio buttons for the expiry action, one per fixed label. The buttons
 * are not kept in fields and are reachable only as this composite's children.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.swt.shell.RootTestShell;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PiExpiryActionRadios extends Composite
{

  public PiExpiryActionRadios(Composite parent, int style)
  {
    super(parent, style);
    // The order of these labels is the top-to-bottom order of the buttons.
    var texts = List.of("Do nothing", "Delete the Task", "Continue without waiting");

    var layout = new GridLayout(1, false);
    setLayout(layout);

    texts.forEach(this::createRadio);
  }

  private Button createRadio(String text)
  {
    Button radio = new Button(this, SWT.RADIO);
    radio.setText(text);
    return radio;
  }

  public static void main(String[] args)
  {
    RootTestShell.run((s) -> new PiExpiryActionRadios(s, SWT.NONE));
  }
}
