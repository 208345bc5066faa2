/*
 * Lays out the start tab widgets in one column: a Java class row, a "Program" expander holding the
 * error combo, and a "Timeout" expander holding the seconds and error inputs. The label widths of
 * the rows are synced so their inputs line up across sections. hideJavaClass takes the Java class
 * row out of the layout for the third-party variant, and main opens the composite in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.common.program.JavaClassComposite;
import ch.veltavan.swt.layout.GridSize;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PiActivityTabComposite extends Composite
{
  public final JavaClassComposite javaClass;
  public final BoldExpander program;
  public final ProgramErrorComposite programComposite;
  public final BoldExpander timeout;
  public final ProgramTimeoutComposite timeoutComposite;

  public PiActivityTabComposite(Composite parent)
  {
    super(parent, 0);
    setLayout(new GridLayout(1, false));

    javaClass = new JavaClassComposite(this, SWT.NONE);
    javaClass.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    program = new BoldExpander(this, SWT.NONE);
    program.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    program.setText("Program");
    programComposite = new ProgramErrorComposite(program, SWT.NONE);
    program.setClient(programComposite);
    // The Program section starts open, while the Timeout section stays collapsed until the tab
    // decides to open it.
    program.setExpanded(true);

    timeout = new BoldExpander(this, SWT.NONE);
    timeout.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    timeout.setText("Timeout");
    timeoutComposite = new ProgramTimeoutComposite(timeout, SWT.NONE);
    timeout.setClient(timeoutComposite);

    // The Java label and the program error label are each synced with the timeout label, which
    // links all three to one width.
    GridSize.sync(javaClass.lblJava, timeoutComposite.timeoutLabel);
    GridSize.sync(timeoutComposite.timeoutLabel, programComposite.errorLabel);
  }

  public void hideJavaClass(boolean hide)
  {
    GridUtil.exclude(javaClass, hide);
  }

  public static void main(String[] args)
  {
    RootTestShell.run(PiActivityTabComposite::new);
  }

}
