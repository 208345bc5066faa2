/*
 * SWT composite that stacks the target group, the JAX-RS script composite and the body group in
 * one grid column. The target group fills the width only, while the other two also take extra
 * height. Each of the target group's three expanders is paired with its table or editor through
 * wireSizeUpdates. reflow lays the composite out again through ExpandableCompositeUtil.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import static ch.veltavan.swt.table.ExpandableCompositeUtil.wireSizeUpdates;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestJaxRsComposite;
import ch.veltavan.ivy.designer.inscription.ui.masks.FixColorThemeUtil;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.table.ExpandableCompositeUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class RestClientCallRequestComposite extends Composite {

  public final RestTargetGroup grpTarget;
  public final RestJaxRsComposite grpJaxRs;
  public final RestBodyGroup grpBody;

  RestClientCallRequestComposite(Composite parent) {
    super(parent, SWT.NONE);
    FixColorThemeUtil.fixColor(this);
    this.setLayout(new GridLayout(1, false));

    grpTarget = new RestTargetGroup(this, SWT.NONE);
    grpTarget.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    wireSizeUpdates(this, grpTarget.paramsExpander, grpTarget.restParamTable);
    wireSizeUpdates(this, grpTarget.headersExpander, grpTarget.headers);
    wireSizeUpdates(this, grpTarget.propertiesExpander, grpTarget.properties);
    
    grpJaxRs = new RestJaxRsComposite(this, SWT.NONE);
    grpJaxRs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    
    grpBody = new RestBodyGroup(this, SWT.NONE);
    grpBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
  }

  void reflow() {
    ExpandableCompositeUtil.reflow(this);
  }

  /**
   * Opens the composite by itself in a RootTestShell.
   */
  public static void main(String[] args) {
    RootTestShell.run(RestClientCallRequestComposite::new);
  }
}
