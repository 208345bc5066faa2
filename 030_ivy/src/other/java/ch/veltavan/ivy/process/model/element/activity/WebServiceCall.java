package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.Mappings;

/**
 * A web service call
 */
public interface WebServiceCall extends Activity, ExceptionCaller,
  ScriptableOutput, Cachable, Tagable {
  
  /**
   * The webservice configuration id
   * @return webservice configuration id
   */
  String getWebServiceConfigId();

  /**
   * @param wsConfigurationId the webservice configuration
   */
  void setWebServiceConfigId(String wsConfigurationId);
  
  /**
   * The operation to call.
   * @return operation
   */
  Operation getOperation();

  /**
   * @param operation the new operation to call
   */
  void setOperation(Operation operation);
  
  /**
   * The properties of this web service call
   * @return properties
   */
  Mappings getProperties();

  /**
   * @param properties the new properties
   */
  void setProperties(Mappings properties);

  /**
   * Configuration of an ExceptionEvent for handling timeouts.
   * @return timeout exception config
   */
  IgnoreableExceptionConfig getTimeoutException();

  /**
   * Configuration of an ExceptionEvent for handling service exceptions.
   * @return service exception config
   */
  IgnoreableExceptionConfig getServiceException();
  
  /**
   * @param exception the new service exception config
   */
  void setServiceException(IgnoreableExceptionConfig exception);
  
}
