package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for webServiceEndPoint complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="webServiceEndPoint">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="wsEndPointURL" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="wsEndPointPort" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="portType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceEndPoint", propOrder = {"wsEndPointURL", "wsEndPointPort", "portType"})
public class WebServiceEndPoint implements Serializable {

  // propOrder fixes the element order: wsEndPointURL, wsEndPointPort, portType.
  private final static long serialVersionUID = 1L;
  @XmlElement(required = true)
  protected String wsEndPointURL;
  // Primitive int: an unset port is 0 and is still written. No range check is made, so negative or
  // out-of-range port numbers are stored as given.
  protected int wsEndPointPort;
  // Optional. Null means absent, and nothing is written.
  protected String portType;

  /**
   * Gets the value of the wsEndPointURL property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getWsEndPointURL() {
    return wsEndPointURL;
  }

  /**
   * Sets the value of the wsEndPointURL property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setWsEndPointURL(String value) {
    this.wsEndPointURL = value;
  }

  /**
   * Gets the value of the wsEndPointPort property.
   * 
   */
  public int getWsEndPointPort() {
    return wsEndPointPort;
  }

  /**
   * Sets the value of the wsEndPointPort property.
   * 
   */
  public void setWsEndPointPort(int value) {
    this.wsEndPointPort = value;
  }

  /**
   * Gets the value of the portType property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPortType() {
    return portType;
  }

  /**
   * Sets the value of the portType property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setPortType(String value) {
    this.portType = value;
  }

}
