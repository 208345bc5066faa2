package ch.veltavan.ivy.richdialog.config.internal.descriptor.model;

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
 * Java class for richDialogDescriptor complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * 
 * &lt;complexType name="richDialogDescriptor">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tags" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="autoScreenshot" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="acceptedBroadcast" type="{anInvalidURL.com}acceptedBroadcast" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="method" type="{anInvalidURL.com}interfaceMethod" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="startMethod" type="{anInvalidURL.com}interfaceMethod" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="firedEvent" type="{anInvalidURL.com}firedEvent" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="property" type="{anInvalidURL.com}property" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * 
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "richDialogDescriptor", propOrder = {
    "description",
    "tags",
    "autoScreenshot",
    "acceptedBroadcasts",
    "interfaceMethods",
    "startMethods",
    "firedEvents",
    "properties"
})
@XmlRootElement(name = "richDialogDescriptor")
public class RichDialogDescriptor
    implements Serializable
{

  // Changing this value makes instances serialized under the old value fail to deserialize.
  private static final long serialVersionUID = 1L;

  // Every element here is optional, so all scalar fields may be null after unmarshalling.
  // Marshalled output follows propOrder, which matches the schema sequence. Reordering the fields
  // has no effect, but reordering propOrder changes the XML.
  protected String description;
  protected String tags;
  // This is a Boolean wrapper, so an absent element (null) stays distinct from false.
  // isAutoScreenshot can return null, and unboxing it directly in a condition throws
  // NullPointerException.
  protected Boolean autoScreenshot;
  // The element name is singular and the field name plural. propOrder uses the field name.
  @XmlElement(name = "acceptedBroadcast")
  protected List<AcceptedBroadcast> acceptedBroadcasts;
  // The "method" and "startMethod" elements share the InterfaceMethod type but fill separate
  // lists. Which list an entry lands in depends only on its element name.
  @XmlElement(name = "method")
  protected List<InterfaceMethod> interfaceMethods;
  @XmlElement(name = "startMethod")
  protected List<InterfaceMethod> startMethods;
  @XmlElement(name = "firedEvent")
  protected List<FiredEvent> firedEvents;
  @XmlElement(name = "property")
  protected List<Property> properties;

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
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the tags property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTags() {
    return tags;
  }

  /**
   * Sets the value of the tags property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setTags(String value) {
    this.tags = value;
  }

  /**
   * Gets the value of the autoScreenshot property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isAutoScreenshot() {
    return autoScreenshot;
  }

  /**
   * Sets the value of the autoScreenshot property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setAutoScreenshot(Boolean value) {
    this.autoScreenshot = value;
  }

  /**
   * Gets the value of the acceptedBroadcasts property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the acceptedBroadcasts property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAcceptedBroadcasts().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link AcceptedBroadcast }
   * 
   * 
   */
  public List<AcceptedBroadcast> getAcceptedBroadcasts() {
    // The list is created lazily and never returned as null. The returned list is the stored one,
    // so additions made through it are marshalled.
    if (acceptedBroadcasts == null) {
      acceptedBroadcasts = new ArrayList<AcceptedBroadcast>();
    }
    return this.acceptedBroadcasts;
  }

  /**
   * Gets the value of the interfaceMethods property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the interfaceMethods property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getInterfaceMethods().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link InterfaceMethod }
   * 
   * 
   */
  public List<InterfaceMethod> getInterfaceMethods() {
    // Same lazy, live-list rule as the other list getters.
    if (interfaceMethods == null) {
      interfaceMethods = new ArrayList<InterfaceMethod>();
    }
    return this.interfaceMethods;
  }

  /**
   * Gets the value of the startMethods property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the startMethods property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getStartMethods().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link InterfaceMethod }
   * 
   * 
   */
  public List<InterfaceMethod> getStartMethods() {
    // This list is separate from the interface methods even though it holds the same type.
    if (startMethods == null) {
      startMethods = new ArrayList<InterfaceMethod>();
    }
    return this.startMethods;
  }

  /**
   * Gets the value of the firedEvents property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the firedEvents property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getFiredEvents().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link FiredEvent }
   * 
   * 
   */
  public List<FiredEvent> getFiredEvents() {
    // Same lazy, live-list rule. An empty list writes no firedEvent elements.
    if (firedEvents == null) {
      firedEvents = new ArrayList<FiredEvent>();
    }
    return this.firedEvents;
  }

  /**
   * Gets the value of the properties property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the properties property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getProperties().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link Property }
   * 
   * 
   */
  public List<Property> getProperties() {
    // Same lazy, live-list rule. An empty list writes no property elements.
    if (properties == null) {
      properties = new ArrayList<Property>();
    }
    return this.properties;
  }

}
