/*
 * Runs one web service call element as a background operation with an error configuration and a
 * timeout. The constructor records the config id, the service name, the main endpoint URL and the
 * username property as operation attributes. execute first checks a bean cache built from the
 * element's cache configuration. Only on a miss does it run the WebServiceCallRequest, bind the
 * raw response to the operation's IvyScript parameter types and store the result in the cache. On
 * failure the fault string is added as an attribute, and the request is closed in every case so
 * its client returns to the pool.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.data.cache.restricted.BeanCache;
import ch.veltavan.ivy.process.config.activity.call.ws.IParameterTypeBinding;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassRepositoryMapper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.exec.WebServiceCallResult;

import java.net.URL;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

class WebserviceCallBackgroundOperation extends AbstractBackgroundOperation<Object> {

  private final WebserviceCallExecutorConfig webserviceCallExecutorConfig;
  private final IProcessRequest processRequest;
  private final IIvyScriptContext ivyScriptContext;
  private final WebServiceCallRequest request;

  WebserviceCallBackgroundOperation(Timeout timeout,
                  WebserviceCallExecutorConfig webserviceCallExecutorConfig,
                  WebServiceCallRequest request,
                  IProcessRequest processRequest,
                  EndpointEvaluator endpointEvaluator,
                  PropertiesEvaluator propertiesEvaluator,
                  String webServiceName,
                  IIvyScriptContext ivyScriptContext) {
    super (webserviceCallExecutorConfig.getError(), timeout);
    this.webserviceCallExecutorConfig = webserviceCallExecutorConfig;
    this.processRequest = processRequest;
    this.ivyScriptContext = ivyScriptContext;
    this.request = request;
    addAttribute("WebServiceConfigId", webserviceCallExecutorConfig.getCallConfig().getWebserviceConfigId());
    addAttribute("WebServiceName", webServiceName);
    // getMainEndpoint throws IvyRuntimeException for an unknown port type or an invalid address,
    // so construction can fail before anything is executed.
    addAttribute("ExternalSystemUrl", getEndPoint(endpointEvaluator));
    addAttribute("ExternalSystemUserName", getUserName(propertiesEvaluator));

  }

  @Override
  public Object execute() throws Exception {
    BeanCache<CachedWsResult> cache = createBeanCache();
    CachedWsResult cachedValue = cache.read();
    try {
      if (cachedValue != null) {
        // A cache hit returns without calling the service. The finally block still closes the
        // request, so the client goes back to the pool.
        return cachedValue.get();
      }
      WebServiceCallResult resultParam = request.executeWebServiceCall();
      Object wsResponse = resultParam.getResult();
      wsResponse = processWsResponseBinding(wsResponse);
      // The bound value is cached, not the raw response, so a later hit returns it without binding
      // again.
      cache.write(new CachedWsResult(wsResponse));
      return wsResponse;
    } catch (Exception ex) {
      enhanceErrorAttributes();
      throw ex;
    } finally {
      request.close();
    }
  }

  private Object processWsResponseBinding(Object wsResponse) throws IvyScriptException {
    IWebServiceOperation operation = request.getOperation();
    IIvyScriptClassRepository classRepository = IvyScriptClassRepositoryMapper.from(processRequest.project());
    IParameterTypeBinding binding = IParameterTypeBinding.getBindingFor(operation, classRepository);
    return binding.processResponse(wsResponse);
  }

  private void enhanceErrorAttributes() {
    String fault = request.getFaultString();
    // getFaultString returns "?" when no call was created. That value is not blank, so in that
    // case the attribute is set to "?".
    if (StringUtils.isNotBlank(fault)) {
      addAttribute("WebServiceFaultString", fault);
    }
  }

  private BeanCache<CachedWsResult> createBeanCache() {
    IIvyScriptEngine engine = IProjectDataClassManager.of(processRequest.project()).getIvyScriptEngine();
    return new BeanCache<>(webserviceCallExecutorConfig.getCacheConfig(), engine, ivyScriptContext,
            processRequest.getApplication(),
            processRequest.getSession(),
            processRequest.getRuntimeLog(RuntimeLogCategory.WEB_SERVICE),
            CachedWsResult.class);
  }

  /**
   * Wrapping the result gives a non-null cache entry even for a null response, so the null check
   * in execute treats a cached null as a hit.
   */
  private static class CachedWsResult {
    private final Object result;
    public CachedWsResult(Object result) {
      this.result = result;
    }
    public Object get() {
      return result;
    }
  }

  private String getEndPoint(EndpointEvaluator endpointEvaluator) {
    return Optional.ofNullable(endpointEvaluator.getMainEndpoint())
            .map(URL::toString)
            .orElse("");
  }

  private String getUserName(PropertiesEvaluator propertiesEvaluator) {
    // A missing key yields an empty attribute value; a value that is not a string is recorded
    // through toString.
    Object value = propertiesEvaluator.getProperties().get("username");
    return Optional.ofNullable(value)
            .map(Object::toString)
            .orElse("");
  }
}
