/*
 * Exposes one port of a web service client configuration for reading and editing, and lists the
 * operations of its service class. Getters read straight through to the wrapped WsPort. Setters
 * write into the port and report the edit to the owning WebServiceConfigs only when the value
 * really differs. Operations are not stored; they are collected again from a JavaIndex on each
 * call.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.datamodel.WebServiceOperationsCollector;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsPort;

import java.util.List;
import java.util.Objects;

/**
 * Read access to the web service operations of any client implementation class.
 */
public class WebServicePort implements IWebServicePort {

  /**
   * The owning configuration, told through setChanged whenever this port's endpoints are edited.
   */
  private final WebServiceConfigs webServiceConfig;
  private final WsPort port;
  private final String serviceClass;

  public WebServicePort(WebServiceConfigs webServiceConfig, WsPort port, String serviceClass) {
    this.webServiceConfig = webServiceConfig;
    this.port = port;
    this.serviceClass = serviceClass;
  }

  @Override
  public String getServiceClass() {
    return this.serviceClass;
  }

  @Override
  public String getName() {
    return port.getName();
  }

  @Override
  public String getDefaultEndpoint() {
    return port.getLocationUri();
  }

  @Override
  public void setDefaultEndpoint(String endpoint) {
    if (!Objects.equals(port.getLocationUri(), endpoint)) {
      port.setLocationUri(endpoint);
      setChanged();
    }
  }

  @Override
  public List<String> getFallbackEndpoints() {
    return port.getFallbackLocationUris();
  }

  @Override
  public void setFallbackEndpoints(List<String> fallbackEndpoints) {
    // The whole list is compared, so a reordering counts as a change; the list returned by the
    // port is then cleared and refilled rather than replaced.
    if (!Objects.equals(fallbackEndpoints, port.getFallbackLocationUris())) {
      port.getFallbackLocationUris().clear();
      port.getFallbackLocationUris().addAll(fallbackEndpoints);
      setChanged();
    }
  }

  @Override
  public List<IWebServiceOperation> getOperations(JavaIndex index) {
    // A new collector is built on each call, so the result follows the current state of the index;
    // the port name selects which operations are returned.
    return new WebServiceOperationsCollector(index, this.serviceClass).getOperations(getName());
  }

  @Override
  public IWebServiceOperation findOperation(JavaIndex index, String name) {
    // Names are matched exactly and case-sensitively; the result is null when none match, and any
    // one of them when several share the name.
    return getOperations(index)
        .stream()
        .filter(op -> op.getName().equals(name))
        .findAny()
        .orElse(null);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // The exact same class is required, so subclasses never compare equal; equality uses the
    // service class and port, the same fields hashCode uses.
    if (obj.getClass() != getClass()) {
      return false;
    }
    var other = (WebServicePort) obj;
    if (Objects.equals(serviceClass, other.serviceClass) && Objects.equals(port, other.port)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(serviceClass, port);
  }

  @Override
  public String toString() {
    return port.getName();
  }

  private void setChanged() {
    webServiceConfig.setChanged(this);
  }
}
