/*
 * Holds the service class name and its ports; the port list is created lazily, so getPorts never
 * returns null and callers add ports to it directly.
 */
package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.util.ArrayList;
import java.util.List;

public class WsService {
  private String serviceClass;
  private List<WsPort> ports;

  public void setServiceClass(String serviceClass) {
    this.serviceClass = serviceClass;
  }

  public String getServiceClass() {
    return serviceClass;
  }

  public List<WsPort> getPorts() {
    if (ports == null) {
      ports = new ArrayList<>();
    }
    return ports;
  }
}
