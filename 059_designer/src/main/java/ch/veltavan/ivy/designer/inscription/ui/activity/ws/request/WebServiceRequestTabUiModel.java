/*
 * Builds the UI model behind the request tab of a web service call activity, binding its combos,
 * labels, actions and tables to a WebServiceCallConfigurator and to the activity model. The
 * selection runs as a chain: client config, then port, then operation, then the parameter mapping
 * tree, with each later control declared dependent on the earlier ones and enabled only once its
 * predecessor is chosen. Properties and parameter mappings are read from and written back to the
 * model through converters. Each validator runs one check of a WebserviceRequestValidator. A
 * mappings cache keyed by the operation's parameter variables keeps parameter mappings per
 * operation while the user switches operations.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.RowToMappingConverter;
import ch.veltavan.ivy.designer.inscription.ui.activity.ws.call.test.WebServiceCallTestDialog;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.completors.HtmlToPrettyRawStringConverter;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebserviceRequestValidator;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.ui.model.UiMappingTableModel;
import ch.veltavan.ivy.ui.model.UiMappingTreeTableModel;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;
import ch.veltavan.swt.table.Row;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiLabelModel;
import ch.veltavan.ui.model.validation.ValidationState;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class WebServiceRequestTabUiModel extends UiModel<WebServiceCall, WebServiceCallConfigurator>
{

  public final UiLabelModel targetUri;
  public final UiComboModel<IWebServiceConfig> configs;
  public final UiActionModel openWebServiceClient;
  public final UiActionModel createWebServiceClient;
  public final UiComboModel<IWebServicePort> ports;
  public final UiComboModel<IWebServiceOperation> operations;
  public final UiActionModel openWebServiceTester;
  public final UiMappingTableModel<Row> properties;
  public final UiMappingTreeTableModel parameters;
  private final UiModelValidation<WebserviceRequestValidator> modelValidation;
  /**
   * Maps the parameter variables of an operation to the mappings last read or written for them, so
   * that re-selecting an operation can restore its earlier mappings.
   */
  private final MappingsCache<Mappings> mappingsCache = new MappingsCache<>(); 

  WebServiceRequestTabUiModel(WebServiceCallConfigurator configurator)
  {
    super(configurator);
    // Each validation builds a fresh WebserviceRequestValidator over the configurator and the
    // result object handed in by UiModelValidation.
    modelValidation = new UiModelValidation<>((result) -> {
      return new WebserviceRequestValidator(configurator, result);
    });

    configs = create().combo(configurator::getConfig, configurator::setConfig, configurator::getConfigs)
            .withValidator(this::validateConfig)
            .withDefaultValue(null)
            .withDisplayTextProvider(
                    (config) -> {
                      // A null config is shown as a placeholder entry, since the combo's default
                      // value is null.
                      return config == null ? "<no web service client>" : config.getName();
                    });

    openWebServiceClient = create().action(this::openWebServiceClient);
    createWebServiceClient = create().action(this::createWebServiceClient);

    ports = create().combo(configurator::getPort, configurator::setPort, configurator::getPorts)
            .withDisplayTextProvider(IWebServicePort::getName)
            .withEnabler(this::isConfigSelected)
            .withValidator(this::validatePort)
            .dependsOnValueOf(configs);
    
    targetUri = create().label(this::getTargetUri)
            .dependsOnValueOf(configs)
            .dependsOnValueOf(ports);

    // The setter is this::setOperation rather than the configurator's own, so changing the
    // operation also swaps the parameter mappings.
    operations = create().combo(configurator::getOperation, this::setOperation, configurator::getOperations)
            .withDisplayTextProvider(IWebServiceOperation::getName)
            .withEnabler(this::isPortSelected)
            .withValidator(this::validateOperation)
            .dependsOnValueOf(configs)
            .dependsOnValueOf(ports);

    openWebServiceTester = create().action(this::openWebServiceTester)
            .withEnabler(this::isOperationSelected)
            .dependsOnValueOf(operations);

    properties = wsProperties();

    // Depends on config, port and operation, because the parameters mapped here come from the
    // selected operation.
    parameters = create().mappingTreeTable(this::getParameterMappings, this::setParameterMappings, configurator.parameterMappingScriptModel)
            .withEnabler(this::isOperationSelected)
            .withValidator(this::validateParameterMappings)
            .dependsOnValueOf(configs)
            .dependsOnValueOf(ports)
            .dependsOnValueOf(operations);
 
    // Only these five models are added to the tab; the label and action models are created above
    // but not added here.
    tab.addChild(configs)
      .addChild(ports)
      .addChild(operations)
      .addChild(properties)
      .addChild(parameters);

  }
  
  private UiMappingTableModel<Row> wsProperties()
  {
    // The table gets its name suggestions and tooltips from the selected config's web service
    // library. It falls back to a single empty row as its default value.
    UiMappingTableModel<Row> propTable = create().mappingTable(this::getProperties, this::setProperties, configurator.propertiesMappingScriptModel)
      .withNameValuesSupplier(this::getPropertyNames)
      .withToolTipProvider(this::getPropertyToolTip);
    propTable
      .dependsOnValueOf(configs)
      .withEnabler(this::isConfigSelected)
      .withDefaultValue(Collections.singletonList(new Row("", "")))
      .withValidator(this::validateProperties);
    return propTable;
  }
  
  private SortedSet<String> getPropertyNames() {
    // The TreeSet sorts and de-duplicates the union of names already set and names the library
    // knows. For example, set {timeout} plus library {auth, timeout} yields [auth, timeout].
    SortedSet<String> allProps = new TreeSet<>();
    
    Set<String> alreadySetProps = model.getProperties().asList().stream()
      .map(mapping -> mapping.getLeftSide())
      .collect(Collectors.toSet());
    allProps.addAll(alreadySetProps);
    
    IWebServiceConfig config = configurator.getConfig();
    // Without a config or a registered library, only the names already in the model are suggested.
    if (config == null) {
      return allProps;
    }
    var wsLib = WebServiceCallLibraryRegistry.findLibrary(config.getWebServiceInfo().getLibrary());
    if (wsLib == null) {
      return allProps;
    }
    Set<String> wellKnownProps = wsLib.getPropertyNames();
    allProps.addAll(wellKnownProps);
    return allProps;
  }
  
  private String getPropertyToolTip(Row row) {
    IWebServiceConfig config = configurator.getConfig();
    if (config == null) {
      return null;
    }
    var wsLib = WebServiceCallLibraryRegistry.findLibrary(config.getWebServiceInfo().getLibrary());
    if (wsLib == null) {
      return null;
    }
    String html = wsLib.getPropertyDescription(row.name);
    // The library's description is HTML and is turned into plain text for the tooltip. A missing
    // description, config or library gives null.
    if (html != null) {
      String plainText = HtmlToPrettyRawStringConverter.getPlainText(html);
      return plainText;
    }
    return html;
  }

  @SuppressWarnings("unused")
  private boolean isConfigSelected()
  {
    if (configurator.getConfig() != null)
    {
      return true;
    }
    return false;
  }

  private void openWebServiceClient()
  {
    IWebServiceConfig config = configurator.getConfig();
    // With a null config this resolves to the project-wide web service configuration file, and no
    // selection is set in the editor.
    IFile resource = findResourceOf(config);

    // When no resource can be resolved, the action does nothing.
    if (resource != null)
    {
      try
      {
        IEditorPart editor = IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(),
                resource);
        if (config != null) {
          editor.getEditorSite().getSelectionProvider().setSelection(new StructuredSelection(config));
        }
      }
      catch (PartInitException e)
      {
        // Editor opening failures are rethrown unchecked.
        throw new IvyRuntimeException(e);
      }
    }
  }

  private void createWebServiceClient()
  {
    String newWebserviceWizardId = "ch.veltavan.ivy.designer.webserviceui.restricted.NewWebServiceClientWizard";

    IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(newWebserviceWizardId);
    if (descriptor == null) {
      throw new IvyRuntimeException("No wizard with id '" + newWebserviceWizardId + "'found.");
    }
    // The config list is captured before the wizard runs so that a newly created client can be
    // detected afterwards.
    List<IWebServiceConfig> existingConfigs = configs.getValues();
    try {
      IWorkbenchWizard webserviceWizard = descriptor.createWizard();
      webserviceWizard.init(null, null);
      WizardDialog dialog = new WizardDialog(EclipseUiUtil.getShell(), webserviceWizard);
      // The dialog blocks until it is closed, so the lines below see the configs as they are after
      // the wizard finished.
      dialog.open();
    } catch (CoreException e) {
      throw new IvyRuntimeException(e);
    }

    // select the client the wizard has just created
    List<IWebServiceConfig> newConfigs = configs.getValues();
    // Selects a config absent from the earlier list, but only if the list grew. For example, with
    // 2 configs before and 3 after, the one not among the original 2 is selected.
    if (newConfigs.size() > existingConfigs.size()) {
      configs.getValues().stream()
          .filter(c -> !existingConfigs.contains(c))
          .findAny()
          .ifPresent(configs::setSelection);
    }
  }

  private void openWebServiceTester()
  {
    // The tester dialog works on the same configurator, so it uses the config, port and operation
    // currently selected.
    WebServiceCallTestDialog tester = new WebServiceCallTestDialog(EclipseUiUtil.getShell(), configurator);
    tester.open();
  }

  private IFile findResourceOf(IWebServiceConfig config)
  {
    if (config != null)
    {
      // The cast assumes the clients' resource is a file.
      return (IFile) config.getWebServiceClients().getResource();
    }

    // no client selected: fall back to the project's web service configuration
    try
    {
      IProjectWebserviceProvider webServiceManager = IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProjectWebServiceConfigurationManager();
      return (IFile) webServiceManager.getWebserviceConfig().getResource();
    }
    catch (ResourceDataModelException ex)
    {
      // A failure to load the project configuration yields null instead of an exception.
      return null;
    }
  }

  private ValidationState validateConfig()
  {
    return modelValidation.validateWith((validator) -> {
      validator.validateWebServiceConfigId();
    });
  }

  @SuppressWarnings("unused")
  private boolean isPortSelected()
  {
    if (configurator.getPort() != null)
    {
      return true;
    }
    return false;
  }

  private ValidationState validatePort()
  {
    return modelValidation.validateWith((validator) ->
    {
      validator.validatePort();
    });
  }

  /**
   * Returns guidance text until both a config and a port are chosen, and otherwise the port's
   * default endpoint.
   */
  private String getTargetUri()
  {
    IWebServiceConfig config = configurator.getConfig();
    if (config == null)
    {
      return "Select a Web Service Client or create a new one";
    }
    IWebServicePort port = configurator.getPort();
    if (port == null)
    {
      return "Select a Web Service Port";
    }
    return port.getDefaultEndpoint();
  }

  public void setOperation(IWebServiceOperation operation)
  {
    // The operation is set first so that the parameter variables used as cache key belong to the
    // new operation.
    configurator.setOperation(operation);    
    Mappings mappings = mappingsCache.get(configurator.getParameterVariables());
    if (mappings == null) {
      // An operation not seen before in this model starts with empty parameter mappings.
      mappings = Mappings.EMPTY;
    }
    setParameterMappings(mappings);
  }

  @SuppressWarnings("unused")
  public boolean isOperationSelected()
  {
    if (configurator.getOperation() != null)
    {
      return true;
    }
    return false;
  }

  private ValidationState validateOperation()
  {
    return modelValidation.validateWith((validator) ->
    {
      validator.validateOperation();
    });
  }

  private List<Row> getProperties()
  {
    // The model's properties plus one trailing empty row, converted to table rows.
    return RowToMappingConverter.toRows(addEmpty(model.getProperties())); 
  }
  
  // appends an empty entry as trailing row of the properties table
  private static List<Mapping> addEmpty(Mappings props) {
    List<Mapping> wsProps = new ArrayList<>(props.asList());
    wsProps.add(Mapping.EMPTY);
    return wsProps;
  }

  private void setProperties(List<Row> rows)
  {
    // Replaces the model's whole property list with the rows as converted back to mappings.
    model.setProperties(new Mappings(RowToMappingConverter.toMappings(rows)));
  }

  private ValidationState validateProperties()
  {
    return modelValidation.validateWith((validator) ->
    {
      validator.validateProperties();
    });
  }

  /**
   * Caches what it reads, so mappings loaded from the model are restorable after switching
   * operations even if the user never edited them.
   */
  private Mappings getParameterMappings()
  {
    Mappings mappings = model.getOperation().getParameters();
    mappingsCache.cache(configurator.getParameterVariables(), mappings);
    return mappings;
  }

  private void setParameterMappings(Mappings mappings)
  {
    mappingsCache.cache(configurator.getParameterVariables(), mappings);    
    Operation operation = model.getOperation();
    // setParameters returns an Operation, and that returned value has to be stored back into the
    // model for the change to take effect.
    operation = operation.setParameters(mappings);
    model.setOperation(operation);
  }

  private ValidationState validateParameterMappings()
  {
    return modelValidation.validateWith((validator) ->
    {
      validator.validateParameterMappings();
    });
  }
}
