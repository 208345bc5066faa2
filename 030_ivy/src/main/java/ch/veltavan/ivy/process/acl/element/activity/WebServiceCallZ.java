/*
 * Presents a wrapped legacy ZObject as the WebServiceCall model by mapping each property onto one
 * or more string aspects of that object. Getters build a fresh model value from the aspect text on
 * every call, and setters turn the model value back into aspect text, so nothing is cached here.
 * The operation spans three aspects (name, port and input parameters), and the output spans two
 * (mapping table and script code). Mappings, cache settings and exception handling are translated
 * by the shared converter classes, so the stored format is defined there.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import static ch.veltavan.ivy.components.more.Aspects.ACTION_CODE;
import static ch.veltavan.ivy.components.more.Aspects.ACTION_TABLE;
import static ch.veltavan.ivy.components.more.Aspects.CACHE;
import static ch.veltavan.ivy.components.more.Aspects.EXCEPTION_HANDLER;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects.WebServiceClientCall;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.activity.value.CacheConfigConverter;
import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class WebServiceCallZ extends ProcessElementZ implements WebServiceCall {

  public WebServiceCallZ(ZObject legacyZObject) {
    super(legacyZObject);
  }

  @Override
  public String getWebServiceConfigId() {
    return findAspect(WebServiceClientCall.CLIENT_ID);
  }

  @Override
  public void setWebServiceConfigId(String webServiceConfigId) {
    API.checkParameterNotNull(webServiceConfigId, "webServiceConfigId");
    setAspect(WebServiceClientCall.CLIENT_ID, webServiceConfigId);
  }

  @Override
  public Operation getOperation() {
    // Three aspects are combined into one Operation, and the input parameters are parsed from the
    // action-table script format into Mappings.
    return new Operation(
            findAspect(WebServiceClientCall.OPERATION),
            findAspect(WebServiceClientCall.PORT),
            MappingsConverter.fromActionTableScript(findAspect(WebServiceClientCall.INPUT_PARAMS)));
  }

  @Override
  public void setOperation(Operation operation) {
    API.checkParameterNotNull(operation, "operation");
    // Writes the same three aspects that getOperation reads, so setting an operation and then
    // reading it goes through identical fields.
    setAspect(WebServiceClientCall.OPERATION, operation.getName());
    setAspect(WebServiceClientCall.PORT, operation.getPort());
    setAspect(WebServiceClientCall.INPUT_PARAMS, MappingsConverter.toAspect(operation.getParameters()));
  }

  @Override
  public Mappings getProperties() {
    // Properties use the same action-table script format as the operation parameters, but they are
    // kept in their own aspect.
    return MappingsConverter.fromActionTableScript(findAspect(WebServiceClientCall.PROPERTIES));
  }

  @Override
  public void setProperties(Mappings properties) {
    setAspect(WebServiceClientCall.PROPERTIES, MappingsConverter.toAspect(properties));
  }

  @Override
  public CacheConfig getCacheConfig() {
    // The CACHE aspect is parsed as an Anything structure, and missing keys fall back to the
    // converter's defaults (no caching, application scope).
    return new CacheConfigConverter(findAspect(CACHE)).read();
  }
  
  @Override
  public void setCacheConfig(CacheConfig cacheConfig) {
    setAspect(CACHE, CacheConfigConverter.toAspect(cacheConfig));
  }
  
  @Override
  public MappingCode getOutput() {
    // Output combines the parsed mapping table from ACTION_TABLE with the free script code from
    // ACTION_CODE.
    return new MappingCode(MappingsConverter.fromActionTableScript(findAspect(ACTION_TABLE)),
            findAspect(ACTION_CODE));
  }

  @Override
  public void setOutput(MappingCode actionScript) {
    // actionScript must be non-null, because getMappings and getCode are called on it directly.
    setAspect(ACTION_TABLE,
            MappingsConverter.toAspect(actionScript.getMappings()));
    setAspect(ACTION_CODE, actionScript.getCode());
  }

  @Override
  public IgnoreableExceptionConfig getServiceException() {
    // The handler is read with the web-service error code as its custom error; setServiceException
    // writes through the matching custom-error converter method.
    return new ExceptionConfigConverter(findAspect(EXCEPTION_HANDLER))
            .toIgnoreExceptionWithCustomError(ErrorCode.IVY_ERROR_WEB_SERVICE_EXCEPTION);
  }

  @Override
  public void setServiceException(IgnoreableExceptionConfig webServiceException) {
    setAspect(EXCEPTION_HANDLER, ExceptionConfigConverter.toExceptionAspectWithCustomError(webServiceException));
  }
}
