/*
 * Lays out a two-column signal tab: a "Signal Code" label with a SignalCodeTextComposite beside
 * it, and below them a checkbox for attaching to the signaling business case. Both widgets are
 * public so the owning tab can bind them.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignalTabComposite extends Composite
{
  public final SignalCodeTextComposite signalCode;
  public final Button attachToBusinessCase;

  public SignalTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(2, false));

    Label lblSignalCode = new Label(this, SWT.NONE);
    lblSignalCode.setAlignment(SWT.LEFT);
    lblSignalCode.setText("Signal Code");

    signalCode = new SignalCodeTextComposite(this, SWT.NONE);
    signalCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    attachToBusinessCase = new Button(this, SWT.CHECK);
    attachToBusinessCase.setText("Attach to Business Case that signaled this process");
    // A horizontal span of 2 puts the checkbox on a row of its own beneath the label and code
    // field.
    attachToBusinessCase.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
  }

}
