/*
 * Configures a web service call element. It resolves the selected client configuration, port and
 * operation from the id and names stored on the element, and builds the script models for
 * properties, parameter mapping, timeout, response output and cache. Resolution is a chain: config
 * from the config id, port from that config and the port name, operation from that port and the
 * operation name. Each step yields null or an empty list when an earlier one is missing. Parameter
 * and response variables are supplied on demand from the resolved operation through its parameter
 * type binding, so they follow the current selection.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class WebServiceCallConfigurator extends AbstractProxyElementConfigurator<WebServiceCall> implements
    ScriptableOutputConfigurator.ConfigurableScriptOutput, CachableConfigurator.ConfigurableCache {
  public final IvyScriptInscriptionModel propertiesMappingScriptModel;
  public final IvyScriptInscriptionModel parameterMappingScriptModel;
  public final IvyScriptInscriptionModel timeoutScriptModel;
  public final IvyScriptInscriptionModel responseScriptModel;
  private final IvyScriptInscriptionModel cacheScriptModel;

  public WebServiceCallConfigurator(WebServiceCall processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);
    // Properties, cache and parameter mapping models come from this one builder; the output
    // variable supplier is added only before the last toModel. Timeout and response use fresh
    // builders, and the timeout must yield a Number.
    var scriptBuilder = scriptModelBuilder();
    propertiesMappingScriptModel = scriptBuilder.toModel();
    
    cacheScriptModel = scriptBuilder.toModel();
    
    parameterMappingScriptModel = scriptBuilder
            .outputVariablesSupplier(this::getParameterVariables)
            .toModel();
    timeoutScriptModel = scriptModelBuilder()
            .requiredReturnType(getIvyScriptClassRepository().getNumberClass())
            .toModel();
    responseScriptModel = scriptModelBuilder()
            .addDefaultOutputVariables()
            .additionalInputVariablesSuppliers(this::getResponseVariables)
            .toModel();

    // Registers four of the models under keys; the timeout model is not among them.
    scriptingImpl.put("properties", propertiesMappingScriptModel);
    scriptingImpl.put("operation", parameterMappingScriptModel);
    scriptingImpl.put("output", responseScriptModel);
    scriptingImpl.put("cache", cacheScriptModel);
  }

  /**
   * Empty when config, port or operation cannot be resolved; otherwise delegated to the bare or
   * wrapped binding chosen by the operation's style.
   */
  public List<Variable> getParameterVariables() {
    IWebServiceOperation operation = getOperation();
    if (operation == null) {
      return List.of();
    }
    return getBindingFor(operation).getParameterVariables();
  }

  private List<Variable> getResponseVariables() {
    IWebServiceOperation operation = getOperation();
    if (operation == null) {
      return List.of();
    }
    return getBindingFor(operation).getResponseVariables();
  }

  /**
   * Keeps every input variable of the timeout model whose name equals the IN process variable
   * name.
   */
  public List<Variable> getInVariable() {
    return timeoutScriptModel.getInputVariables().stream()
        .filter(variable -> variable.getName().equals(IvyScriptProcessVariables.IN.getVariableName()))
        .collect(Collectors.toList());
  }
  
  public CachableConfigurator toCachableConfigurator() {
    return new CachableConfigurator(this, cacheScriptModel);
  }

  public IWebServiceConfig getConfig() {
    // Looks the config up by the stored id on each call and wraps the checked
    // ResourceDataModelException in an unchecked RuntimeException.
    try {
      return IProjectWebserviceProvider.of(project).findWebServiceConfig(getConfigId());
    } catch (ResourceDataModelException ex) {
      throw new RuntimeException("Could not load global Web Service configurations!", ex);
    }
  }

  /**
   * The name of the configured web service client, or "" when none is configured.
   */
  public String getConfigurationName() {
    IWebServiceConfig config = getConfig();
    return config == null ? "" : config.getName();
  }

  public String getConfigId() {
    return processElement.getWebServiceConfigId();
  }

  public void setConfig(IWebServiceConfig config) {
    // Clearing the selection stores an empty id rather than null.
    String configId = config == null ? "" : config.getKey();
    processElement.setWebServiceConfigId(configId);
  }

  public List<IWebServiceConfig> getConfigs() {
    return getConfigsBy(project);
  }

  public static List<IWebServiceConfig> getConfigsBy(ProjectModel project) {
    // Appends null after the configurations sorted by key, so the list holds an entry for no
    // selection, which setConfig maps to an empty id. getPortsBy filters the null out before
    // comparing keys.
    List<IWebServiceConfig> configurations =
            IProjectWebserviceProvider.of(project).getWebServiceConfigurationsSortedByKey();
    configurations.add(null);
    return configurations;
  }

  public IWebServicePort getPort() {
    IWebServiceConfig config = getConfig();
    if (config == null) {
      return null;
    }
    return config.findPort(getPortName());
  }

  public String getPortName() {
    return processElement.getOperation().getPort();
  }

  public void setPort(IWebServicePort port) {
    // The value returned by setPort is written back with setOperation; a null port stores an empty
    // port name.
    Operation operation = processElement.getOperation();
    operation = operation.setPort(port == null ? "" : port.getName());
    processElement.setOperation(operation);
  }

  /**
   * Resolves ports from a config key without an element; a key that matches no configuration
   * yields an empty list.
   */
  public static List<IWebServicePort> getPortsBy(ProjectModel project, String configId) {
    var config = getConfigsBy(project).stream()
      .filter(Objects::nonNull)
      .filter(c -> c.getKey().equals(configId))
      .findFirst();
    return ports(config);
  }

  public List<IWebServicePort> getPorts() {
    return ports(Optional.ofNullable(getConfig()));
  }
  
  private static List<IWebServicePort> ports(Optional<IWebServiceConfig> config) {
    return config
      .map(IWebServiceConfig::getPorts)
      .orElseGet(List::of);
  }

  /**
   * Works like getOperations but without an element, from a client id and port name. An unknown
   * client or port yields an empty list.
   */
  public static List<IWebServiceOperation> getOperationsBy(ProjectModel project, JavaIndex index, String clientId, String portName) {
    var port = getPortsBy(project, clientId).stream()
            .filter(p -> p.getName().equals(portName))
            .findFirst();
    return operations(index, port);
  }

  public List<IWebServiceOperation> getOperations() {
    return operations(javaIndex, Optional.ofNullable(getPort()));
  }
  
  private static List<IWebServiceOperation> operations(JavaIndex index, Optional<IWebServicePort> port) {
    return port
      .map(p -> p.getOperations(index))
      .orElseGet(List::of);
  }

  /**
   * Null when no port resolves; otherwise the operation is looked up by name using the Java index,
   * as getOperations does.
   */
  public IWebServiceOperation getOperation() {
    IWebServicePort port = getPort();
    if (port == null) {
      return null;
    }
    return port.findOperation(javaIndex, getOperationName());
  }

  public String getOperationName() {
    return processElement.getOperation().getName();
  }

  public void setOperation(IWebServiceOperation op) {
    // As in setPort, the returned value is written back to the element; a null operation stores an
    // empty name.
    Operation operation = processElement.getOperation();
    operation = operation.setName(op == null ? "" : op.getName());
    processElement.setOperation(operation);
  }

  private IParameterTypeBinding getBindingFor(IWebServiceOperation operation) {
    return IParameterTypeBinding.getBindingFor(operation, getIvyScriptClassRepository());
  }

  /**
   * Gives the same result as toCachableConfigurator: a new CachableConfigurator over the cache
   * script model.
   */
  @Override
  public CachableConfigurator toCacheableConfigurator() {
    return new CachableConfigurator(this, cacheScriptModel);
  }

  /**
   * The script configurator works on the response model, whose inputs include the response
   * variables.
   */
  @Override
  public ScriptableOutputConfigurator toScriptConfigurator() {
    return new ScriptableOutputConfigurator(this, responseScriptModel);
  }

}
