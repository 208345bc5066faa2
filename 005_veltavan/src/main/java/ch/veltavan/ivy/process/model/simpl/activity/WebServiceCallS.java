/*
 * Describes a web service call node's client config id, operation, property mappings, cache,
 * output mapping and exception handler, each kept in the node's config(). Every getter reads and
 * every setter writes one string key with no validation between, so the two methods of a pair must
 * name the same key for a value to round-trip.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class WebServiceCallS extends NodeS implements WebServiceCall
{
  public WebServiceCallS(ProcessNode node) {
    super(node);
  }

  /**
   * The config id is a String stored under "clientId"; that key differs from the method name, so
   * both accessors must be changed together.
   */
  @Override
  public String getWebServiceConfigId() {
    return config().read("clientId");
  }

  @Override
  public void setWebServiceConfigId(String id) {
    config().write("clientId", id);
  }

  @Override
  public Operation getOperation() {
    return config().read("operation");
  }

  @Override
  public void setOperation(Operation operation) {
    config().write("operation", operation);
  }

  @Override
  public Mappings getProperties() {
    return config().read("properties");
  }

  @Override
  public void setProperties(Mappings properties) {
    config().write("properties", properties);
  }

  @Override
  public CacheConfig getCacheConfig() {
    return config().read("cache");
  }

  @Override
  public void setCacheConfig(CacheConfig cacheConfig) {
    config().write("cache", cacheConfig);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }

  /**
   * Uses the shared "exceptionHandler" key, as the database and e-mail nodes do.
   */
  @Override
  public IgnoreableExceptionConfig getServiceException() {
    return config().read("exceptionHandler");
  }

  @Override
  public void setServiceException(IgnoreableExceptionConfig webServiceException) {
    config().write("exceptionHandler", webServiceException);
  }

}
