/*
 * Describes a web service call activity with a config id, an operation, property mappings, a
 * service exception setting, output code, a cache configuration and tags. The timeout exception is
 * never stored; WsTimeoutConfig derives it from the property mappings, and together with the
 * service exception it forms the ExceptionCaller list.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.List;

public interface WebServiceCall extends Activity,
        ExceptionCaller,
        ScriptableOutput,
        Cachable,
        Tagable
{
  String getWebServiceConfigId();

  void setWebServiceConfigId(String config);

  Operation getOperation();

  void setOperation(Operation operation);

  Mappings getProperties();

  void setProperties(Mappings properties);

  IgnoreableExceptionConfig getServiceException();

  void setServiceException(IgnoreableExceptionConfig env);

  default IgnoreableExceptionConfig getTimeoutException()
  {
    // Recomputed on every call, so edited properties show up at once; there is no matching setter.
    return WsTimeoutConfig.create(getProperties());
  }
  
  @Override
  default List<ExceptionConfig> getExceptionConfigs()
  {
    // Service exception first, then timeout; List.of throws if either is null.
    return List.of(getServiceException(), getTimeoutException());
  }
}
