package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for environmentConfiguration complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="environmentConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="environment" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="endpoint" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="webServiceVersion" type="webServiceVersion"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "environmentConfiguration", propOrder = {"environment", "endpoint",
    "webServiceVersion"})
public class EnvironmentConfiguration implements Serializable {

  // All three elements are required by the schema and are written in propOrder order: environment,
  // endpoint, webServiceVersion. The setters still accept null.
  private final static long serialVersionUID = 1L;
  @XmlElement(required = true)
  protected String environment;
  @XmlElement(required = true)
  protected String endpoint;
  // This holds a single nested version, unlike the list in WebServiceConfig. The setter keeps the
  // reference it is given, so later changes to that object also show up here.
  @XmlElement(required = true)
  protected WebServiceVersion webServiceVersion;

  /**
   * Gets the value of the environment property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getEnvironment() {
    return environment;
  }

  /**
   * Sets the value of the environment property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setEnvironment(String value) {
    this.environment = value;
  }

  /**
   * Gets the value of the endpoint property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getEndpoint() {
    return endpoint;
  }

  /**
   * Sets the value of the endpoint property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setEndpoint(String value) {
    this.endpoint = value;
  }

  /**
   * Gets the value of the webServiceVersion property.
   * 
   * @return possible object is {@link WebServiceVersion }
   * 
   */
  public WebServiceVersion getWebServiceVersion() {
    return webServiceVersion;
  }

  /**
   * Sets the value of the webServiceVersion property.
   * 
   * @param value allowed object is {@link WebServiceVersion }
   * 
   */
  public void setWebServiceVersion(WebServiceVersion value) {
    this.webServiceVersion = value;
  }

}
