/*
 * Builds the response "Body" group: a label and PayloadTypeComposite for choosing the type the
 * body is read as, with a mapping tree with code underneath for mapping the result.
 * RestClientCallResponseTab binds resultType and resultMapping to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.response;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.PayloadTypeComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

class RestBodyGroup extends Composite
{
  public final PayloadTypeComposite resultType;
  public final MappingTreeWithCode resultMapping;

  RestBodyGroup(Composite parent, int style)
  {
    super(parent, style);
    // A single-column outer layout without margins, so the Group fills this composite completely.
    GridLayout groupLayout = new GridLayout(1, true);
    groupLayout.verticalSpacing = 0;
    groupLayout.marginWidth = 0;
    groupLayout.marginHeight = 0;
    this.setLayout(groupLayout);

    Group grpBody = new Group(this, SWT.NONE);
    // Two columns inside the group: the label on the left, the type composite on the right.
    grpBody.setLayout(new GridLayout(2, false));
    grpBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    grpBody.setText("Body");

    Label lblResultType = new Label(grpBody, SWT.NONE);
    lblResultType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    lblResultType.setAlignment(SWT.LEFT);
    lblResultType.setText("Read body as type (result variable)");

    resultType = new PayloadTypeComposite(grpBody, SWT.NONE);
    resultType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    
    // Passes the label to the type composite so it can leave the grid together with it; the
    // model's visibility rule for the result type can hide this row.
    resultType.hideFromGridWith(lblResultType);

    resultMapping = IvyInscriptionScript.createMappingTreeTableWithCode(grpBody);
    // The mapping tree takes its own row below and grabs extra space in both directions.
    resultMapping.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
  }
}
