/*
 * Builds the UI models for the target section of a REST client call: client combo, OpenAPI toggle,
 * HTTP method, path, parameter, header and property tables, and a URI preview label. Each model
 * reads and writes the shared RestClientCall through getter and setter lambdas, and
 * dependsOnValueOf chains refresh dependent widgets when client, toggle, method, path or
 * parameters change. Most editing needs a selected client, while method and path are hand-editable
 * only when OpenAPI mode is off. Fields must be built in dependency order, because later models
 * reference earlier ones. Picking a resource in the spec browser writes path and method and
 * switches OpenAPI mode on.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.RowToMappingConverter;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestParameterTable.Parameter;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.designer.ui.attribute.SelectAttributeDialog;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestRequestValidator;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall.HttpMethod;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestHeaders;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.style.text.StyledText;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.JaxRsUri;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestMethod;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ivy.ui.model.UiStyledTextModel;
import ch.veltavan.swt.table.Row;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiLabelModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ws.rs.core.UriBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;

public class RestTargetUiModel
{

  public final UiCheckboxModel openApiMode;

  public final UiComboModel<IRestClientConfig> client;

  public final UiActionModel clientRdmEditor;
  public final UiActionModel clientRdmCreator;

  public final UiComboModel<HttpMethod> method;
  public final UiStyledTextModel path;
  public final UiActionModel pathAttribute;

  public final ApiSpecBrowserModel methodBrowser;

  public final RestParameterUiModel parameters;
  public final UiScriptableTableModel<Row> headers;
  public final UiScriptableTableModel<Row> properties;

  public final UiLabelModel targetUri;

  private final RestClientCallConfigurator configurator;
  private final RestClientCall model;
  private final UiModelValidation<RestRequestValidator> modelValidation;

  /**
   * The order is required: client must exist before the toggle, method and path that depend on it,
   * and path, methodBrowser and parameters before the tables and label that reference them; a
   * reordering would pass a null field into dependsOnValueOf.
   */
  public RestTargetUiModel(RestClientCallRequestUiModel request)
  {
    configurator = request.configurator;
    model = request.getModel();
    modelValidation = request.modelValidation;

    // top
    client = createClientCombo();
    clientRdmEditor = create().action(() -> openRestClientRdmEditor());
    clientRdmCreator = create().action(() -> openRestClientWizard());
    openApiMode = createOpenApiToggle();

    // uri
    method = createMethodCombo();
    path = createPathText();
    pathAttribute = createPathAttrAction();
    methodBrowser = createConnectorBrowseAction();

    // tables
    parameters = createParametersTable();
    headers = createHeadersTable();
    properties = createPropertiesTable();

    // bottom
    targetUri = createUriLabel();

    // The two action models, the spec browser and the URI label are not registered as children of
    // the tab.
    request.getTab()
            .addChild(openApiMode)
            .addChild(client)
            .addChild(method)
            .addChild(path)
            .addChild(parameters)
            .addChild(headers)
            .addChild(properties);
  }

  /**
   * The checked flag lives in a local AtomicBoolean, not in the process model, and starts true
   * only when the configurator currently has a REST spec. The getChecked override reports false
   * whenever the toggle is disabled, so with no spec the toggle reads unchecked even if the stored
   * flag is still true, which re-enables method and path.
   */
  private UiCheckboxModel createOpenApiToggle()
  {
    Optional<RestServiceSpec> oas3spec = configurator.getRestSpec();
    AtomicBoolean uiState = new AtomicBoolean(oas3spec.isPresent());
    UiCheckboxModel toggle = new UiCheckboxModel(() -> uiState.get(), (bool) -> uiState.set(bool))
    {
      @Override
      public boolean getChecked()
      {
        if (super.getChecked() && isEnabled())
        {
          return true;
        }
        return false;
      }
    }.withDefaultValue(oas3spec.isPresent())
            .dependsOnValueOf(client)
            .withEnabler(() -> configurator.getRestSpec().isPresent());

    // On a client change the toggle is forced on if the new client has a spec; if it has none the
    // flag is left alone and the enabler hides it.
    client.addUiModelListener(evt ->
    {
      if (evt instanceof ValueChangeEvent)
      {
        configurator.getRestSpec().ifPresent(spec ->
        {
          toggle.setChecked(true);
        });
      }
    });
    return toggle;
  }

  private IvyUiModelFactory create()
  {
    return new IvyUiModelFactory();
  }

  private UiComboModel<IRestClientConfig> createClientCombo()
  {
    // Options are all REST clients of the project; a null selection shows an empty string and is
    // also the default, meaning no client.
    return create().combo(this::getRestClient, this::setRestClient, () -> RestClientCallConfigurator.getAllRestClientsBy(configurator.project).toList())
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateClientId()))
            .withDisplayTextProvider(config -> config == null ? "" : config.getName())
            .withDefaultValue(null);
  }

  private UiComboModel<HttpMethod> createMethodCombo()
  {
    // Editable only while OpenAPI mode is off, because in that mode the method comes from the
    // chosen spec resource.
    return create().combo(() -> model.getMethod(), value -> model.setMethod(value), HttpMethod.values())
            .dependsOnValueOf(openApiMode)
            .withEnabler(openApiMode::isUnchecked);
  }

  private UiStyledTextModel createPathText()
  {
    // The setter writes the result of setPath back with setTarget, so the new path reaches the
    // call only through that assignment.
    return create().styledText(
            () -> new StyledText(model.getTarget().getPath()),
            newPath -> model.setTarget(model.getTarget().setPath(newPath.getText())))
            .dependsOnValueOf(client)
            .dependsOnValueOf(openApiMode)
            .dependsOnValueOf(method)
            .withEnabler(() -> isClientSelected() && openApiMode.isUnchecked())
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateResource()))
            ;
  }

  private UiActionModel createPathAttrAction()
  {
    UiActionModel action = create().action(() -> selectAttribute())
            .dependsOnValueOf(client)
            .dependsOnValueOf(openApiMode)
            .withEnabler(() -> isClientSelected() && openApiMode.isUnchecked());
    return action;
  }

  private ApiSpecBrowserModel createConnectorBrowseAction()
  {
    // The spec is supplied lazily so a client change is seen, while the initially selected
    // resource is read once here.
    ApiSpecBrowserModel browser = new ApiSpecBrowserModel(() -> configurator.getRestSpec(), configurator.getResourceSpec().orElse(null))
            .dependsOnValueOf(client)
            .withEnabler(() -> configurator.getRestSpec().isPresent());
    // Each new browser selection is applied to path and method through selectSpecResource.
    browser.addUiModelListener((event) ->
    {
      if (event instanceof ValueChangeEvent)
      {
        browser.getSelection().ifPresent(this::selectSpecResource);
      }
    });
    return browser;
  }

  private void selectSpecResource(RestResource resource)
  {
    path.setStyledText(new StyledText(resource.path()));
    RestMethod restMethod = resource.method();
    // valueOf needs the spec's method name to match an HttpMethod constant exactly, case included;
    // any other name throws IllegalArgumentException.
    HttpMethod httpMethod = HttpMethod.valueOf(restMethod.httpMethod());
    method.setSelection(httpMethod);
    // Set last, after path and method, so the toggle disables those fields only once they hold the
    // spec's values.
    openApiMode.setChecked(true);
  }

  private RestParameterUiModel createParametersTable()
  {
    // URI templates and the browser selection are supplied lazily so the table always sees the
    // current path and chosen spec resource.
    RestParameterUiModel table = new RestParameterUiModel(model,
            () -> getUriTemplates(),
            () -> methodBrowser.getSelection(),
            configurator.requestScriptModel,
            openApiMode);
    table
            .dependsOnValueOf(client)
            .dependsOnValueOf(path)
            .dependsOnValueOf(methodBrowser)
            .withEnabler(this::isClientSelected)
            .withNewRowSupplier(() ->
            {
              // In OpenAPI mode no blank Parameter is supplied; outside it each new row starts
              // empty, and the default is one empty row.
              if (openApiMode.getChecked())
              {
                return null;
              }
              return new Parameter();
            })
            .withDefaultValue(Arrays.asList(new Parameter()))
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateParameters()));
    return table;
  }

  private UiScriptableTableModel<Row> createHeadersTable()
  {
    // Rows are converted to mappings and back; a fresh call defaults to a single Accept wildcard
    // header.
    return create().scriptableTable(
            () -> RowToMappingConverter.toRows(model.getTarget().getHeaders().asList()), rows -> model.setTarget(model.getTarget().setHeaders(new RestHeaders(RowToMappingConverter.toMappings(rows)))), configurator.requestScriptModel)
            .dependsOnValueOf(client)
            .withEnabler(this::isClientSelected)
            .withDefaultValue(RowToMappingConverter.toRows(Arrays.asList(RestHeaders.ACCEPT_WILDCARD)))
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateHeaders()))
            ;
  }

  private UiScriptableTableModel<Row> createPropertiesTable()
  {
    return create().scriptableTable(
            () -> RowToMappingConverter.toRows(model.getTarget().getProperties().asList()), rows -> model.setTarget(model.getTarget().setProperties(new Mappings(RowToMappingConverter.toMappings(rows)))), configurator.requestScriptModel)
            .dependsOnValueOf(client)
            .withEnabler(this::isClientSelected)
            .withDefaultValue(Arrays.asList(new Row()))
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateProperties()))
            ;
  }

  private UiLabelModel createUriLabel()
  {
    // Recomputed on path, client and parameter changes only; edits to method, headers or
    // properties do not refresh the preview.
    UiLabelModel uriLabel = create().label(this::computeTargetUri)
            .dependsOnValueOf(path)
            .dependsOnValueOf(client)
            .dependsOnValueOf(parameters);
    return uriLabel;
  }

  boolean isClientSelected()
  {
    if (client.getSelection() != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Builds a new UriPreviewer on every call, using the project's script engine and the
   * configurator's path templates, and previews the selected client's base URI joined with the
   * target.
   */
  private String computeTargetUri()
  {
    if (client.getSelection() == null)
    {
      return "<no-client>";
    }
    UriPreviewer previewer = new UriPreviewer(IvyScriptEngineProvider.of(configurator.project), configurator.getPathTemplates());
    return previewer.preview(client.getSelection().getUri(), model.getTarget());
  }

  private void setRestClient(IRestClientConfig restClient)
  {
    // A null client clears the stored client id.
    UUID clientId = restClient != null ? restClient.getId() : null;
    model.setTarget(model.getTarget().setClientId(clientId));
  }

  /**
   * Returns null when the call stores no client id; otherwise the configurator looks the client
   * up, and an id matching no client also yields null.
   */
  private IRestClientConfig getRestClient()
  {
    UUID clientId = model.getTarget().getClientId();
    if (clientId == null)
    {
      return null;
    }
    Optional<IRestClientConfig> restClient = configurator.getRestClient();
    return restClient.orElse(null);
  }

  private Set<String> getUriTemplates()
  {
    if (client.getSelection() == null)
    {
      return Collections.emptySet();
    }
    // The base URI and target path are joined as a template string so names such as {id} stay
    // unexpanded for JaxRsUri to collect.
    String fullUri = UriBuilder.fromUri(client.getSelection().getUri())
            .path(model.getTarget().getPath())
            .toTemplate();
    return new JaxRsUri(fullUri).getCustomTemplates();
  }

  /**
   * Does nothing when no resource file is found; with a selected client it also selects that
   * client inside the opened editor. Editor failures are shown to the user and logged.
   */
  private void openRestClientRdmEditor()
  {
    IRestClientConfig config = client.getSelection();
    IFile resource = findResourceOf(config);
    if (resource != null)
    {
      try
      {
        IEditorPart editor = IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), resource);
        if (config != null)
        {
          editor.getEditorSite().getSelectionProvider().setSelection(new StructuredSelection(config));
        }
      }
      catch (PartInitException ex)
      {
        StatusManager.getManager().handle(ex.getStatus(), StatusManager.SHOW | StatusManager.LOG);
      }
    }
  }

  private void openRestClientWizard()
  {
    ISelection result = EclipseUiUtil.EclipseWizardUtil.openWizard(EclipseUiUtil.getShell(), "ch.veltavan.ivy.rest.client.ui.internal.wizard.NewRestClientWizard");
    if (!result.isEmpty())
    {
      // The first element of the wizard's selection is cast to IRestClientConfig and selected in
      // the combo.
      IRestClientConfig newClient = (IRestClientConfig)EclipseSelectionUtil.getFirstElement(result);
      client.setSelection(newClient);
    }
  }

  /**
   * With a client, the file of that client's own set; without one, the project's REST clients
   * file. A ResourceDataModelException yields null, which makes the editor action do nothing.
   */
  private IFile findResourceOf(IRestClientConfig config)
  {
    if (config != null)
    {
      return (IFile)config.getRestClients().getResource();
    }
    try
    {
      IProjectRestClientsManager restManager = IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProjectRestClientConfigurationManager();
      return (IFile)restManager.getRestClients().getResource();
    }
    catch (ResourceDataModelException ex)
    {
      return null;
    }
  }

  private void selectAttribute()
  {
    Optional<String> attribute = attributeSelectionDialog();
    if (attribute.isPresent())
    {
      List<Parameter> params = parameters.getRows();
      // A PATH parameter uses the attribute as both name and value expression; an equal parameter
      // already present is not added twice, but the rows are written back either way.
      Parameter templateParam = new Parameter(Parameter.Type.PATH, attribute.get(), attribute.get());
      if (!params.contains(templateParam))
      {
        params.add(templateParam);
      }
      parameters.setRows(params);
      // For attribute in.id with path orders/ and no caret, the path becomes orders/{in.id}.
      String templateVar = new StringBuilder("{").append(attribute.get()).append("}").toString();
      insertToPath(templateVar);
    }
  }

  /**
   * A null caret means append at the end. For path orders/items, caret 6 and {x}, the result is
   * orders{x}/items.
   */
  private void insertToPath(String templateVar)
  {
    String currentPath = path.getStyledText().getText();
    Integer carretOffset = path.getCarretOffset();
    if (carretOffset == null)
    {
      carretOffset = currentPath.length();
    }
    StringBuilder newPath = new StringBuilder();
    newPath.append(currentPath.substring(0, carretOffset));
    newPath.append(templateVar);
    if (carretOffset < currentPath.length())
    {
      newPath.append(currentPath.substring(carretOffset, currentPath.length()));
    }
    path.setStyledText(new StyledText(newPath.toString()));
  }

  private Optional<String> attributeSelectionDialog()
  {
    // Only the input variables of the request script model are offered.
    Collection<Variable> vars = configurator.requestScriptModel.getInputVariables();
    return SelectAttributeDialog.selectVar(EclipseUiUtil.getShell(), IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProject(), vars);
  }

}
