/*
 * Builds the Request tab's widget tree in a single column: a checkbox enabling HTTP start, the
 * header, and two bold expanders holding the custom field table and the permission section.
 * Toggling the checkbox shows or hides everything below it. The layout is recomputed when the
 * expanders resize or the violation error selection changes.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionComposite;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.layout.GridSize;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RequestTabComposite extends Composite
{
  public final Button canBeStartedWithHttp;
  public final RequestHeaderComposite requestHeaderComposite;
  public final BoldExpander customFieldsExpander;
  public final StartCustomFieldTable customFieldTable;
  public final BoldExpander permissionExpander;
  public final RequestPermissionComposite permissionComposite;

  public RequestTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));
    
    canBeStartedWithHttp = new Button(this, SWT.CHECK);
    canBeStartedWithHttp.setText("Yes, this start can be started with a HTTP-Request / -Link");
    canBeStartedWithHttp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    
    requestHeaderComposite = new RequestHeaderComposite(this, SWT.NONE);
    requestHeaderComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    
    customFieldsExpander = new BoldExpander(this, SWT.NONE);
    customFieldsExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    customFieldsExpander.setText("Custom Fields");
    customFieldTable = new StartCustomFieldTable(customFieldsExpander, SWT.NONE);
    customFieldsExpander.setClient(customFieldTable);
    // Ties size updates of the custom field table and its expander to this composite's layout.
    ExpandableCompositeUtil.wireSizeUpdates(this, customFieldsExpander, customFieldTable);

    permissionExpander = new BoldExpander(this, SWT.NONE);
    permissionExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    permissionExpander.setText("Permission");
    permissionComposite = new RequestPermissionComposite(permissionExpander, SWT.NONE);
    // Syncs the violation label with the header's start link label, so the two sections share a
    // label column width.
    GridSize.sync(permissionComposite.violationLabel, requestHeaderComposite.startLinkLabel);
    permissionExpander.setClient(permissionComposite);
    
    // A new violation error selection can change the permission section's size, so the tab is
    // reflowed.
    permissionComposite.violationError.addSelectionChangedListener(evt -> ExpandableCompositeUtil.reflow(this));
    
    // Only the widgets' visibility is handled here; storing the checkbox value is left to the
    // binding made by RequestTab.
    canBeStartedWithHttp.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        visible(((Button)e.widget).getSelection());
      }
    });
  }
  
  /**
   * Hides or shows all three sections together. The checkbox itself stays visible, so HTTP start
   * can be turned back on.
   */
  public final void visible(boolean httpStartEnabled)
  {
    requestHeaderComposite.setVisible(httpStartEnabled);
    customFieldsExpander.setVisible(httpStartEnabled);
    permissionExpander.setVisible(httpStartEnabled);
  }

  public static void main(String[] args)
  {
    RootTestShell.run(RequestTabComposite::new); 
  }

}
