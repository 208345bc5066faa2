/*
 * JAXB-bound bean for one web service, read by field access: the service class name, its WsPort
 * entries from port elements and its WsPortType entries from portType elements. Both list getters
 * create their list on first call and return the live list, so they never return null. The YAML
 * conversion reads only serviceClass and the ports.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsService", propOrder = { "serviceClass", "ports", "portTypes" })

public class WsService
    implements Serializable {
  private static final long serialVersionUID = 1;
  protected String serviceClass;
  @XmlElement(name = "port")
  protected List<WsPort> ports;
  @XmlElement(name = "portType")
  protected List<WsPortType> portTypes;

  public String getServiceClass() {
    return serviceClass;
  }

  public void setServiceClass(String value) {
    this.serviceClass = value;
  }

  public List<WsPort> getPorts() {
    if (ports == null) {
      ports = new ArrayList<>();
    }
    return this.ports;
  }

  public List<WsPortType> getPortTypes() {
    if (portTypes == null) {
      portTypes = new ArrayList<>();
    }
    return this.portTypes;
  }

}
