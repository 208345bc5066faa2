/*
 * Lays out the response tab in a one-column grid: a "Body" group that grows in both directions and
 * holds the mapping tree with code, and below it an error group that only fills the width. Both
 * children are public final fields so the tab can bind model values to them.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.response;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.swt.layout.GridDataBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Inscription UI-Layout definition to configure the WebServiceCall response tab.
 */
public class WebServiceResponseTabComposite extends Composite
{
  public final MappingTreeWithCode mappingWithCode;
  public final WebServiceErrorGroup errorGroup;

  public WebServiceResponseTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, true));

    Group responseGroup = new Group(this, SWT.NONE);
    FillLayout layout = new FillLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    responseGroup.setLayout(layout);
    // Fills and grabs on both axes, so the body mapping takes all spare height while the error
    // group below keeps its natural height.
    responseGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    responseGroup.setText("Body");

    // Created inside the group, whose FillLayout with 5 pixel margins makes the mapping tree fill
    // it.
    mappingWithCode = IvyInscriptionScript.createMappingTreeTableWithCode(responseGroup);

    errorGroup = new WebServiceErrorGroup(this, SWT.NONE);
    errorGroup.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());
  }
}
