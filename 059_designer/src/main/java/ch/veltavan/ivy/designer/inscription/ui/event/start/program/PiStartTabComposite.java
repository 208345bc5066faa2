/*
 * SWT composite for a program start tab: a Java class selector on top, then a bold expander titled
 * Permission whose client is the permission composite, laid out in one column. The widgets are
 * public fields so tabs can bind models to them. hideJavaClass takes the selector out of the
 * layout, and main shows the composite alone in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.designer.inscription.ui.common.program.JavaClassComposite;
import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionComposite;
import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PiStartTabComposite extends Composite
{
  public final JavaClassComposite javaClass;
  public final BoldExpander permissionExpander;
  public final RequestPermissionComposite permissionComposite;

  public PiStartTabComposite(Composite parent)
  {
    super(parent, 0);
    setLayout(new GridLayout(1, false));
    
    javaClass = new JavaClassComposite(this, SWT.NONE);
    javaClass.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    
    permissionExpander = new BoldExpander(this, SWT.NONE);
    permissionExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    permissionExpander.setText("Permission");
    // The permission composite is a child of the expander and set as its client, so it shows and
    // hides with the expander.
    permissionComposite = new RequestPermissionComposite(permissionExpander, SWT.NONE);
    permissionExpander.setClient(permissionComposite);
    // Each selection change of the violation viewer reflows the whole composite, so the expanded
    // area is laid out again at its new size.
    permissionComposite.violationError.addSelectionChangedListener((SelectionChangedEvent evt) -> 
        ExpandableCompositeUtil.reflow(PiStartTabComposite.this));
  }  
  
  /**
   * hides or shows the java class selection
   * @param hide
   */
  public void hideJavaClass(boolean hide)
  {
    // Passing true removes the selector from the grid layout, and false brings it back.
    GridUtil.exclude(javaClass, hide);
  }
  
  public static void main(String[] args)
  {
    // Runs the composite alone in a test shell, with no model bound.
    RootTestShell.run(PiStartTabComposite::new);
  }
}
