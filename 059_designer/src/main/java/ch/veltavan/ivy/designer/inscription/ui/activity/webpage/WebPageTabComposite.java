/*
 * Lays out the web page dialog tab in one column. A file selector sits at the top, a link table
 * fills the remaining space, and a collapsible Responsible section holds the permission composite.
 * The main method opens the composite alone in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.webpage;

import ch.veltavan.ivy.designer.inscription.ui.common.end.EndPageSelector;
import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionComposite;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WebPageTabComposite extends Composite
{
  public final EndPageSelector fileChooseComposite;
  public final BoldExpander permissionExpander;
  public final RequestPermissionComposite permissionComposite;
  public final LinkTable linkTable;

  public WebPageTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    fileChooseComposite = new EndPageSelector(this);
    fileChooseComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    linkTable = new LinkTable(this, SWT.NONE);
    linkTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    permissionExpander = new BoldExpander(this, SWT.NONE);
    permissionExpander.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
    permissionExpander.setText("Responsible");

    permissionComposite = new RequestPermissionComposite(permissionExpander, SWT.NONE);
    // The anonymous option is hidden in this tab.
    permissionComposite.showAnonymous(false);

    // The permission composite is the expander's client, so expanding or collapsing the section
    // shows or hides it.
    permissionExpander.setClient(permissionComposite);
    // A change of the violation error selection can change the composite's size, so the enclosing
    // layout is reflowed to fit.
    permissionComposite.violationError.addSelectionChangedListener(evt -> ExpandableCompositeUtil.reflow(this));
  }

  public static void main(String[] args)
  {
    RootTestShell.run(WebPageTabComposite::new);
  }
}
