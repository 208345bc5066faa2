package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for webServiceConfig complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="webServiceConfig">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="wsdlUrl" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="transportSession" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="sessionHandlingMode" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="wsdlGeneratedInfo" type="webServiceConfigGeneration" minOccurs="0"/>
 *         &lt;element name="webServiceVersion" type="webServiceVersion" maxOccurs="unbounded"/>
 *         &lt;element name="environmentConfigurations" type="environmentConfiguration" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfig", propOrder = {"name", "id", "description", "wsdlUrl",
    "transportSession", "sessionHandlingMode", "wsdlGeneratedInfo", "webServiceVersions",
    "environmentConfigurations"})
public class WebServiceConfig implements Serializable {

  // propOrder lists field names, not element names. For example, webServiceVersions is written as
  // repeated webServiceVersion elements. Both must stay in step with the field declarations.
  private final static long serialVersionUID = 1L;
  @XmlElement(required = true)
  protected String name;
  @XmlElement(required = true)
  protected String id;
  @XmlElement(required = true)
  protected String description;
  @XmlElement(required = true)
  protected String wsdlUrl;
  // Primitive boolean, so an absent element reads as false and the value is always written.
  protected boolean transportSession;
  // Wrapper type because the element is optional. Null means absent, and nothing is written.
  protected Integer sessionHandlingMode;
  // Optional. Null means the element was absent.
  protected WebServiceConfigGeneration wsdlGeneratedInfo;
  // Each entry becomes one webServiceVersion element. Because the element is nillable, a null
  // entry is written as an xsi:nil element rather than dropped, and it reads back as a null entry.
  // The schema asks for at least one entry, but the list may be empty in memory.
  @XmlElement(name = "webServiceVersion", required = true, nillable = true)
  protected List<WebServiceVersion> webServiceVersions;
  // No element name is given, so each entry is written as an environmentConfigurations element.
  // Optional: an empty list writes nothing.
  protected List<EnvironmentConfiguration> environmentConfigurations;

  /**
   * Gets the value of the name property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the id property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setId(String value) {
    this.id = value;
  }

  /**
   * Gets the value of the description property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the wsdlUrl property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getWsdlUrl() {
    return wsdlUrl;
  }

  /**
   * Sets the value of the wsdlUrl property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setWsdlUrl(String value) {
    this.wsdlUrl = value;
  }

  /**
   * Gets the value of the transportSession property.
   * 
   */
  public boolean isTransportSession() {
    return transportSession;
  }

  /**
   * Sets the value of the transportSession property.
   * 
   */
  public void setTransportSession(boolean value) {
    this.transportSession = value;
  }

  /**
   * Gets the value of the sessionHandlingMode property.
   * 
   * @return possible object is {@link Integer }
   * 
   */
  public Integer getSessionHandlingMode() {
    return sessionHandlingMode;
  }

  /**
   * Sets the value of the sessionHandlingMode property.
   * 
   * @param value allowed object is {@link Integer }
   * 
   */
  public void setSessionHandlingMode(Integer value) {
    this.sessionHandlingMode = value;
  }

  /**
   * Gets the value of the wsdlGeneratedInfo property.
   * 
   * @return possible object is {@link WebServiceConfigGeneration }
   * 
   */
  public WebServiceConfigGeneration getWsdlGeneratedInfo() {
    return wsdlGeneratedInfo;
  }

  /**
   * Sets the value of the wsdlGeneratedInfo property.
   * 
   * @param value allowed object is {@link WebServiceConfigGeneration }
   * 
   */
  public void setWsdlGeneratedInfo(WebServiceConfigGeneration value) {
    this.wsdlGeneratedInfo = value;
  }

  /**
   * Gets the value of the webServiceVersions property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the webServiceVersions property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getWebServiceVersions().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link WebServiceVersion }
   * 
   * 
   */
  public List<WebServiceVersion> getWebServiceVersions() {
    // Created on first call, so this never returns null. Even a read-only call leaves an empty
    // list on the object. To replace the contents, clear and refill the returned list.
    if (webServiceVersions == null) {
      webServiceVersions = new ArrayList<WebServiceVersion>();
    }
    return this.webServiceVersions;
  }

  /**
   * Gets the value of the environmentConfigurations property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the environmentConfigurations property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getEnvironmentConfigurations().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link EnvironmentConfiguration }
   * 
   * 
   */
  public List<EnvironmentConfiguration> getEnvironmentConfigurations() {
    // Same lazy creation as getWebServiceVersions: never null, and the first call leaves an empty
    // list behind.
    if (environmentConfigurations == null) {
      environmentConfigurations = new ArrayList<EnvironmentConfiguration>();
    }
    return this.environmentConfigurations;
  }

}
