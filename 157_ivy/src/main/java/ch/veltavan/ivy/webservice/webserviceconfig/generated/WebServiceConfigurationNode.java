package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for webServiceConfigurationNode complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="webServiceConfigurationNode">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="webServiceConfigurationNode" type="webServiceConfigurationNode" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="webServiceConfig" type="webServiceConfig" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="sessionManagerElement" type="sessionManagerElement" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceConfigurationNode", propOrder = {"name", "id",
    "webServiceConfigurationFolderChildren", "webServiceConfigChildren", "sessionManagerElements"})
@XmlRootElement(name = "webServiceConfigurationNode")
public class WebServiceConfigurationNode implements Serializable {

  // Document root and recursive folder type: a node holds child nodes, configs and session manager
  // elements. In the XML, all child nodes come first, then all configs, then all session manager
  // elements. The relative order between kinds is therefore not kept on a round trip.
  private final static long serialVersionUID = 1L;
  // name and id are required by the schema only; the setters accept null.
  @XmlElement(required = true)
  protected String name;
  @XmlElement(required = true)
  protected String id;
  // Field names differ from element names, and propOrder must use the field names. Because the
  // element is nillable, a null entry is written as an xsi:nil element, so lists read from a file
  // may contain null entries.
  @XmlElement(name = "webServiceConfigurationNode", nillable = true)
  protected List<WebServiceConfigurationNode> webServiceConfigurationFolderChildren;
  @XmlElement(name = "webServiceConfig", nillable = true)
  protected List<WebServiceConfig> webServiceConfigChildren;
  @XmlElement(name = "sessionManagerElement", nillable = true)
  protected List<SessionManagerElement> sessionManagerElements;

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
   * Gets the value of the webServiceConfigurationFolderChildren property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the webServiceConfigurationFolderChildren property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getWebServiceConfigurationFolderChildren().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link WebServiceConfigurationNode }
   * 
   * 
   */
  public List<WebServiceConfigurationNode> getWebServiceConfigurationFolderChildren() {
    // Created on first call, so the getter never returns null. The call leaves an empty list on
    // the node even when nothing is added.
    if (webServiceConfigurationFolderChildren == null) {
      webServiceConfigurationFolderChildren = new ArrayList<WebServiceConfigurationNode>();
    }
    return this.webServiceConfigurationFolderChildren;
  }

  /**
   * Gets the value of the webServiceConfigChildren property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the webServiceConfigChildren property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getWebServiceConfigChildren().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link WebServiceConfig }
   * 
   * 
   */
  public List<WebServiceConfig> getWebServiceConfigChildren() {
    // Same lazy creation: never null, and an empty list writes no webServiceConfig elements.
    if (webServiceConfigChildren == null) {
      webServiceConfigChildren = new ArrayList<WebServiceConfig>();
    }
    return this.webServiceConfigChildren;
  }

  /**
   * Gets the value of the sessionManagerElements property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the sessionManagerElements property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSessionManagerElements().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link SessionManagerElement }
   * 
   * 
   */
  public List<SessionManagerElement> getSessionManagerElements() {
    // Same lazy creation: never null after the first call.
    if (sessionManagerElements == null) {
      sessionManagerElements = new ArrayList<SessionManagerElement>();
    }
    return this.sessionManagerElements;
  }

}
