/*
 * Builds the SWT "Target" group of the REST request editor. It holds a read-only URI line, a row
 * with the OpenAPI toggle and the client selector, a row with the HTTP method and the path, and
 * three collapsible sections for parameters, headers and properties. The widgets are exposed as
 * public final fields, and the group keeps no model state of its own. Two listeners connect method
 * and path: selecting the static-method control calls path.browseApi, and a method combo change
 * passes its selection to path.setMethod. main opens a test shell with sample values.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestClientComposite;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestHeadersTable;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestMethod;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestPathComposite;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestPropertyTable;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ToggleImage;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

class RestTargetGroup extends Composite {

  public final Button toggleOpenApi;
  public final RestClientComposite client;
  public final RestPathComposite path;
  public final StyledText lblUri;
  public final ExpandableComposite paramsExpander;
  public final RestParameterTable restParamTable;
  public final ExpandableComposite headersExpander;
  public final RestHeadersTable headers;
  public final ExpandableComposite propertiesExpander;
  public final RestPropertyTable properties;
  public final RestMethod method;

  RestTargetGroup(Composite parent, int style) {
    super(parent, style);
    // A single column with no margins or vertical spacing lets the inner group sit flush against
    // this composite's edges.
    GridLayout layout = new GridLayout(1, true);
    layout.verticalSpacing = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    Group grpRequest = new Group(this, SWT.NONE);
    // Two columns, with children placed in creation order. lblUri and the three expanders span
    // both columns, toggleOpenApi pairs with client on one row, and method pairs with path on the
    // next.
    grpRequest.setLayout(new GridLayout(2, false));
    grpRequest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    grpRequest.setText("Target");
    lblUri = new StyledText(grpRequest, SWT.FULL_SELECTION);
    lblUri.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    // The URI text is selectable but not editable. It takes this composite's background so it does
    // not look like an input field.
    lblUri.setEditable(false);
    lblUri.setBackground(getBackground());
    lblUri.setTopMargin(4);
    lblUri.setLineSpacing(4);
    UriStyler.installOn(lblUri);

    toggleOpenApi = new Button(grpRequest, SWT.TOGGLE);
    toggleOpenApi.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    toggleOpenApi.setText("Open API");
    IconFactory factory = IconFactory.get(this);
    new ToggleImage(factory.getStarYellow(Size.SIZE_16), factory.getStarGrey(Size.SIZE_16))
      .installOn(toggleOpenApi);
    client = new RestClientComposite(grpRequest, SWT.NONE);
    client.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    method = new RestMethod(grpRequest, SWT.NONE);
    method.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    path = new RestPathComposite(grpRequest, SWT.NONE);
    path.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    // These listeners read the path field only when they fire, which happens after the constructor
    // has assigned it.
    method.staticMethod.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> {
      path.browseApi();
    }));

    // The combo's selection object is passed unchanged to the path composite on each change.
    method.cmbMethod.addSelectionChangedListener(evt -> {
      path.setMethod(method.cmbMethod.getSelection());
    });

    // Each table is created with its expander as parent and then set as that expander's client.
    // ExpandableComposite expects its client to be one of its own children.
    paramsExpander = new ExpandableComposite(grpRequest, SWT.NONE);
    paramsExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    paramsExpander.setText("Parameters");
    restParamTable = new RestParameterTable(paramsExpander, SWT.NONE);
    paramsExpander.setClient(restParamTable);

    headersExpander = new ExpandableComposite(grpRequest, SWT.NONE);
    headersExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    headersExpander.setText("Headers");
    headers = new RestHeadersTable(headersExpander, SWT.NONE);
    headersExpander.setClient(headers);

    propertiesExpander = new ExpandableComposite(grpRequest, SWT.NONE);
    propertiesExpander.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    propertiesExpander.setText("Properties");
    properties = new RestPropertyTable(propertiesExpander, SWT.NONE);
    propertiesExpander.setClient(properties);
  }

  /**
   * Manual preview: opens the group with the OpenAPI toggle pressed, POST selected and the path
   * "/myResource".
   */
  public static void main(String[] args) {
    RootTestShell.run(shell -> {
      RestTargetGroup target = new RestTargetGroup(shell, SWT.NONE);
      target.toggleOpenApi.setSelection(true);
      target.method.cmbMethod.setSelection(new StructuredSelection(RestClientCall.HttpMethod.POST));
      target.path.text.setText("/myResource");
      return target;
    });
  }
}
