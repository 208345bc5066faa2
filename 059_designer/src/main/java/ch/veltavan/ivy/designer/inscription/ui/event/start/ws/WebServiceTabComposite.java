/*
 * SWT layout for the Web Service tab. It uses a one-column grid with three collapsible sections,
 * for process, permission and exception, each a BoldExpander whose client is that section's
 * composite. The process name label is the size reference for labels in the other two sections,
 * and the widgets are public fields so WebServiceTab can bind models to them.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws;

import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionComposite;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ws.widget.WsExceptionComposite;
import ch.veltavan.ivy.designer.inscription.ui.process.soap.WsProcessComposite;
import ch.veltavan.swt.layout.GridSize;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WebServiceTabComposite extends Composite
{

  public final BoldExpander wsExpander;
  public final WsProcessComposite wsProcess;
  public final BoldExpander permissionExpander;
  public final RequestPermissionComposite permissionComposite;
  public final BoldExpander exceptionExpander;
  public final WsExceptionComposite exceptionComposite;

  public WebServiceTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    this.setLayout(new GridLayout(1, false));
    
    wsExpander = new BoldExpander(this, SWT.NONE);
    wsExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    wsExpander.setText("Web Service Process");
    wsProcess = new WsProcessComposite(wsExpander, SWT.NONE);
    wsExpander.setClient(wsProcess);

    permissionExpander = new BoldExpander(this, SWT.NONE);
    // Aligned to the left instead of filled, unlike the other two sections.
    permissionExpander.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
    permissionExpander.setText("Permission");
    permissionComposite = new RequestPermissionComposite(permissionExpander, SWT.NONE);
    // Hides the permission composite's anonymous option in this tab.
    permissionComposite.showAnonymous(false);
    permissionExpander.setClient(permissionComposite);
    // Reflows this composite each time the selection of the violation error control changes.
    permissionComposite.violationError.addSelectionChangedListener(evt -> ExpandableCompositeUtil.reflow(this));
    
    // Keeps the process name label and the permission violation label at the same grid size so the
    // two sections line up.
    GridSize.sync(wsProcess.lblName, permissionComposite.violationLabel);

    exceptionExpander = new BoldExpander(this, SWT.NONE);
    exceptionExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    exceptionExpander.setText("Exception");
    exceptionComposite = new WsExceptionComposite(exceptionExpander, SWT.NONE);
    exceptionExpander.setClient(exceptionComposite);
    
    // The exception condition label is synced to the same process name label, so the labels of all
    // three sections share one reference size.
    GridSize.sync(wsProcess.lblName, exceptionComposite.conditionLabel);
  }
  
  /**
   * Standalone entry point that shows the composite in a RootTestShell with no model bound.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(WebServiceTabComposite::new);
  }

}
