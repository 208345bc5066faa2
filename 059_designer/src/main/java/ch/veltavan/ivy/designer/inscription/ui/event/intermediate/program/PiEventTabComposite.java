/*
 * Stacks the event tab's sections in one column: a Java class row, an event ID row, and an
 * "Expiry" expander whose client is a PiExpiryComposite. All sections are public fields so the tab
 * can bind them, and hideJavaClass lets a caller drop the Java row.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.common.program.JavaClassComposite;
import ch.veltavan.swt.layout.GridSize;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PiEventTabComposite extends Composite
{
  public final JavaClassComposite javaClass;
  public final PiEventIdComposite eventId;
  public final BoldExpander expiryExpander;
  public final PiExpiryComposite expiryComposite;

  public PiEventTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    var layout = new GridLayout(1, false);
    setLayout(layout);

    this.javaClass = new JavaClassComposite(this, SWT.NONE);
    var javaClass_data = new GridData(SWT.FILL, SWT.TOP, true, false);
    javaClass.setLayoutData(javaClass_data);

    this.eventId = new PiEventIdComposite(this, SWT.NONE);
    var eventId_data = new GridData(SWT.FILL, SWT.TOP, true, false);
    eventId.setLayoutData(eventId_data);

    // Ties the event ID label to the Java label through GridSize.sync. The two labels sit in
    // separate nested grids, which otherwise share no columns.
    GridSize.sync(javaClass.lblJava, eventId.label);

    this.expiryExpander = new BoldExpander(this, SWT.NONE);
    var expiryExpander_data = new GridData(SWT.FILL, SWT.TOP, true, false);
    expiryExpander.setLayoutData(expiryExpander_data);
    expiryExpander.setText("Expiry");

    // Created with the expander as its parent and then set as the expander's client; both steps
    // refer to the same expander.
    this.expiryComposite = new PiExpiryComposite(expiryExpander, SWT.NONE);
    expiryExpander.setClient(expiryComposite);

    // The duration label is tied to the same Java label, so all three first-column labels are
    // linked through it.
    GridSize.sync(javaClass.lblJava, expiryComposite.durationLabel);
  }

  public void hideJavaClass(boolean hide)
  {
    GridUtil.exclude(javaClass, hide);
  }

  public static void main(String[] args)
  {
    RootTestShell.run(PiEventTabComposite::new);
  }

}
