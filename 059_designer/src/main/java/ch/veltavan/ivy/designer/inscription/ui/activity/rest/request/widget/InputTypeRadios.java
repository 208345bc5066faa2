/*
 * Shows the input types Entity, Form and Raw as radio buttons in a single row, with one grid
 * column per label. main opens it in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.swt.shell.RootTestShell;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class InputTypeRadios extends Composite
{
  public InputTypeRadios(Composite parent, int style)
  {
    super(parent, style);
    List<String> radioLabels = Arrays.asList("Entity", "Form", "Raw");
    setLayout(new GridLayout(radioLabels.size(), false));
    radioLabels.forEach(this::createRadio);
  }

  private Button createRadio(String text)
  {
    Button radio = new Button(this, SWT.RADIO);
    radio.setText(text);
    return radio;
  }

  public static void main(String[] args)
  {
    RootTestShell.run((s) -> new InputTypeRadios(s, SWT.NONE));
  }
}
