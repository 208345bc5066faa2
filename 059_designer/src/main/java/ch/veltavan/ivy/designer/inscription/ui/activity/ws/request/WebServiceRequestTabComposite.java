/*
 * Lays out the request tab in one column, from top to bottom: a read-only target URI, the client
 * selector row, the port combo, the operation row, a collapsible properties table and a filterable
 * parameter mapping tree. The fields are package-private and final so WebServiceRequestTab can
 * bind them after construction.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.request;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyClassIconProvider;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.UriStyler;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeTableWithFilter;
import ch.veltavan.swt.table.ExpandableCompositeUtil;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class WebServiceRequestTabComposite extends Composite
{
  final WebServiceConfigComposite config;
  final ComboViewer ports;
  final StyledText targetUri;
  final WebServiceOperationComposite operations;
  final ExpandableComposite propertiesExpander;
  final WebServiceClientPropertyTable properties;
  final MappingTreeTableWithFilter parameterMapping;

  public WebServiceRequestTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, true));

    // The URI is shown in non-editable styled text with the composite's background. It reads like
    // a label but its text can still be selected. UriStyler is installed to style its content.
    targetUri = new StyledText(this, SWT.FULL_SELECTION);
    targetUri.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    targetUri.setEditable(false);
    targetUri.setBackground(getBackground());
    targetUri.setTopMargin(4);
    targetUri.setLineSpacing(4);
    UriStyler.installOn(targetUri);

    config = new WebServiceConfigComposite(this, SWT.NONE);
    config.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    ports = new ComboViewer(this);
    ports.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    ports.getCombo().setToolTipText("Web Service Port");

    operations = new WebServiceOperationComposite(this, SWT.NONE);
    operations.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    propertiesExpander = new ExpandableComposite(this, SWT.NONE);
    propertiesExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    propertiesExpander.setText("Properties");
    // The table is created inside the expander and set as its client, so the expander shows or
    // hides it.
    properties = new WebServiceClientPropertyTable(propertiesExpander, SWT.NONE);
    propertiesExpander.setClient(properties);
    // Size updates are wired between this composite, the expander and the table when expanding or
    // collapsing.
    ExpandableCompositeUtil.wireSizeUpdates(this, propertiesExpander, properties);

    parameterMapping = new MappingTreeTableWithFilter(this, SWT.NONE);
    // The mapping tree is the only child that grabs space in both directions, so it takes the
    // height left below the other rows.
    parameterMapping.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Icons in the mapping tree are shown in panel mode.
    parameterMapping.table.setMode(IvyClassIconProvider.Mode.PANEL);
  }
}
