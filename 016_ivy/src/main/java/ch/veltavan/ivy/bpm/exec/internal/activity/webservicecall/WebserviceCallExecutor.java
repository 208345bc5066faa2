/*
 * Prepares and finishes a background web service call for a process activity.
 * createBackgroundOperation resolves the configured external SOAP web service and looks up the
 * call library for its framework. It gets a client through the injected holder and builds endpoint
 * and property evaluators that expand macros against the shared script context. These feed a
 * WebServiceCallRequest and a WebserviceCallBackgroundOperation, with a timeout read from the
 * evaluated properties. handleBackgroundOperationResult then maps a successful response through
 * the output script, or hands the input back unchanged.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.webservice.client.WebServiceClientProperty;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.WebServiceOperationsCollector;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;
import ch.veltavan.ivy.webservice.exec.WebServiceClient;
import ch.veltavan.ivy.webservice.exec.WebServiceClientConfig;
import ch.veltavan.ivy.webservice.internal.execution.ExternalSoapWebService;
import ch.veltavan.ivy.webservice.internal.execution.WebServiceExecutionNavigationUtil;

import jakarta.inject.Inject;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class WebserviceCallExecutor implements IBackgroundActivityExecutor<WebserviceCallExecutorConfig, Object> {

  @Inject private BpmIvyScriptExecutor ivyScriptExecutor;
  @Inject private IProcessRequest processRequest;
  @Inject private IIvyScriptContext ivyScriptContext;
  @Inject private WebServiceClientHolder webServiceClientHolder;

  @Override
  public IBackgroundOperation<Object> createBackgroundOperation(WebserviceCallExecutorConfig config, Object in, IBpmnExecutionContext context) {
    // An incomplete call config yields an empty operation before any service lookup, so nothing
    // here throws for it.
    if (!config.getCallConfig().isComplete()) {
      return IBackgroundOperation.empty();
    }
    
    // Every later step reads this runtime service, and the timeout needs the properties evaluator,
    // so this order must be kept.
    var runtimeWebService = getRuntimeWebService(config);
    var library = setupLibrary(runtimeWebService);
    // The holder is shared with the request, so a client stored there is seen by both.
    var client = setupClient(config, runtimeWebService, library);
    var endpointEvaluator = setupEndpointEvaluator(config, runtimeWebService);
    var propertiesEvaluator = setupPropertiesEvaluator(config, runtimeWebService);
    var timeout = setupTimeout(propertiesEvaluator, config.timeoutError);

    var request = new WebServiceCallRequest(
            client,
            runtimeWebService,
            processRequest.getRuntimeLog(RuntimeLogCategory.WEB_SERVICE),
            propertiesEvaluator,
            endpointEvaluator,
            webServiceClientHolder);

    String webServiceName = runtimeWebService.getConfiguration().name();

    return new WebserviceCallBackgroundOperation(timeout, config, request, processRequest, endpointEvaluator, propertiesEvaluator, webServiceName, ivyScriptContext);
  }

  private WebServiceCallLibrary setupLibrary(ExternalSoapWebService runtimeWebService) {
    // The library is chosen only by the framework of the configured client, not by the operation.
    return WebServiceCallLibraryRegistry.findLibraryOrThrow(runtimeWebService.getConfiguration().framework());
  }

  private WebServiceClient setupClient(WebserviceCallExecutorConfig config, ExternalSoapWebService runtimeWebService, WebServiceCallLibrary library) {
    ch.veltavan.ivy.webservice.client.WebServiceClient webServiceConfig = runtimeWebService.getConfiguration();

    // Creation is wrapped in a lambda handed to the holder, so the checks in
    // createWebServiceClient run only when the holder invokes it.
    return webServiceClientHolder.computeIfAbsent(() -> createWebServiceClient(library, webServiceConfig, config.getCallConfig(), runtimeWebService));
  }

  private EndpointEvaluator setupEndpointEvaluator(WebserviceCallExecutorConfig config, ExternalSoapWebService runtimeWebService) {
    // The port named on the configured operation selects which endpoint the evaluator resolves.
    String portType = config.getCallConfig().getOperation().getPort();

    return new EndpointEvaluator(
            runtimeWebService.getConfiguration(),
            portType,
            this::expandMacro,
            processRequest.getRuntimeLog(RuntimeLogCategory.WEB_SERVICE));
  }

  private PropertiesEvaluator setupPropertiesEvaluator(WebserviceCallExecutorConfig config,
      ExternalSoapWebService runtimeWebService) {
    List<WebServiceClientProperty> runtimeProperties = runtimeWebService.getConfiguration()
            .properties();
    Mappings callProperties = config.getCallConfig().getProperties();
    // Property values from the client configuration and the call's own mappings both go to the
    // evaluator, which expands macros through expandMacro.
    return new PropertiesEvaluator(runtimeProperties, callProperties, this::expandMacro);
  }

  /**
   * Validates the configuration step by step: endpoint for the port, service class, operations for
   * the port, then the named operation. Each failure throws IllegalStateException naming the
   * client.
   */
  private WebServiceClient createWebServiceClient(
      WebServiceCallLibrary library,
      ch.veltavan.ivy.webservice.client.WebServiceClient webServiceConfig,
      WebServiceCallConfig wsCallConfig,
      ExternalSoapWebService runtimeWebService) {
    Operation configOperation = wsCallConfig.getOperation();
    String port = configOperation.getPort();

    String endpointUrl = webServiceConfig.endpoint(port);
    // A null endpoint means the client configuration has no entry for this port.
    if (endpointUrl == null) {
      throw new IllegalStateException("Could not find port '" + port + "' in web service client '" + webServiceConfig.name() + "'.");
    }

    String serviceClass = webServiceConfig.serviceClass();
    // isEmpty rejects both null and an empty service class name.
    if (StringUtils.isEmpty(serviceClass)) {
      throw new IllegalStateException("Service class for web service client '" + webServiceConfig.name() + "' is not defined.");
    }

    // The project's class loader backs the Java index in which the service class is searched for
    // operations.
    ClassLoader classLoader = IJavaConfiguration.of(processRequest.project()).getClassLoader();
    WebServiceOperationsCollector operationCollector = new WebServiceOperationsCollector(
        JavaIndex.of(classLoader),
        webServiceConfig.serviceClass());

    List<IWebServiceOperation> operations = operationCollector.getOperations(port);
    if (operations.isEmpty()) {
      throw new IllegalStateException("Could not find any operations for '" + port + "' in web service client '" + webServiceConfig.name() + "'.");
    }

    // Matching is by exact name only; if several operations share that name, findAny may return
    // any one of them.
    IWebServiceOperation operation = operations.stream()
            .filter(o -> o.getName().equals(configOperation.getName()))
            .findAny()
            .orElseThrow(() -> new IllegalStateException("Could not find operation '" + configOperation.getName() + "' in web service client '" + webServiceConfig.name() + "'."));

    WebServiceClientConfig config = new WebServiceClientConfig(
        processRequest.getApplication(),
        webServiceConfig,
        runtimeWebService.getConfiguration().properties(),
        operation,
        wsCallConfig,
        IJavaConfiguration.of(processRequest.project()).getClassLoaderHolder());

    return library.createWebServiceClient(config);
  }

  @Override
  public Object handleBackgroundOperationResult(WebserviceCallExecutorConfig config, Object in,
          IBackgroundOperationResult<Object> result, IBpmnExecutionContext context) {
    
    Object out;
    // On success the output script runs with the response bound to the WS_RESPONSE variable, and
    // its out variable becomes the activity output.
    if (result.isSuccessful()) {
      Object wsResponse = result.getResult();
      out = ivyScriptExecutor
              .forScript(config.getOutputScript())
              .withValueForVariable(wsResponse, IvyScriptProcessVariables.WS_RESPONSE)
              .execute()
              .getValueOfOutVariable();
    } else {
      // On failure the input object is returned as is, so the output script never runs and the
      // process data stays unchanged.
      out = in;
    }
    return out;
  }

  private ExternalSoapWebService getRuntimeWebService(WebserviceCallExecutorConfig config) {
    return WebServiceExecutionNavigationUtil.getExternalWebService(
            processRequest.getApplication(),
            config.getCallConfig().getWebserviceConfigId());
  }

  /**
   * Takes the raw macro text and expands it with the shared script context and the project's
   * script engine. Any exception is logged and the raw template is returned, so a bad macro never
   * fails the call.
   */
  private String expandMacro(String expression) {
    MacroExpression macro = new MacroExpression(expression);
    String template = macro.getRawMacro();

    try {
      IIvyScriptEngine engine = IvyScriptEngineMapper.from(processRequest.project());
      return MacroExpanderFactory.getInstance().expandMacros(template, ivyScriptContext, engine);
    } catch (Exception ex) {
      processRequest.getRuntimeLog(RuntimeLogCategory.WEB_SERVICE)
          .error("could not expand macros for template: '" + template + "'. Using template unexpanded.", ex);
      return template;
    }
  }

  private Timeout setupTimeout(PropertiesEvaluator propertiesEvaluator, ErrorConfig timeoutErrorConfig) {
    long timeoutInSeconds;
    try {
      // A missing property means no timeout, and no error is logged.
      Object value = propertiesEvaluator.getProperties().get("timeout.timeInSeconds");
      if (value == null) {
        return Timeout.NO_TIMEOUT;
      }
      // Accepts numbers as well as numeric strings.
      String stringToConvert = String.valueOf(value);
      Double convertedDouble = Double.parseDouble(stringToConvert);
      // longValue truncates the fraction: "2.9" parses to 2.9 and gives 2 seconds.
      timeoutInSeconds = convertedDouble.longValue();
    } catch (Exception ex) {
      processRequest.getRuntimeLog(RuntimeLogCategory.WEB_SERVICE)
          .error("web service client property 'timeout.timeInSeconds' must be an number. Using no timeout.", ex);
      return Timeout.NO_TIMEOUT;
    }
    // Seconds are turned into milliseconds, for example 30 becomes 30000, paired with the timeout
    // error config.
    return new Timeout(timeoutInSeconds * 1000, timeoutErrorConfig);
  }

}
