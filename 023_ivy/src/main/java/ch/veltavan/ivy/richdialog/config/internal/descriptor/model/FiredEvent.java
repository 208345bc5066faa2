package ch.veltavan.ivy.richdialog.config.internal.descriptor.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for firedEvent complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * 
 * &lt;complexType name="firedEvent">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="scope" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="attachment" type="{anInvalidURL.com}methodParameter" minOccurs="0"/>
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
@XmlType(name = "firedEvent", propOrder = {
    "name",
    "description",
    "scope",
    "attachment"
})
public class FiredEvent
    implements Serializable
{

  // Changing this value makes instances serialized under the old value fail to deserialize.
  private static final long serialVersionUID = 1L;

  // Field access means JAXB reads and writes these fields directly, so a field name is its element
  // name and must match the propOrder entry. Required mirrors the schema's mandatory name element,
  // but the setter still accepts null.
  @XmlElement(required = true)
  protected String name;
  // Optional elements: each stays null when the element is absent from the XML.
  protected String description;
  protected String scope;
  // A single optional parameter, not a list, because the schema gives attachment no maxOccurs.
  protected MethodParameter attachment;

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
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setName(String value) {
    this.name = value;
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
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the scope property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getScope() {
    return scope;
  }

  /**
   * Sets the value of the scope property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setScope(String value) {
    this.scope = value;
  }

  /**
   * Gets the value of the attachment property.
   * 
   * @return possible object is {@link MethodParameter }
   * 
   */
  public MethodParameter getAttachment() {
    return attachment;
  }

  /**
   * Sets the value of the attachment property.
   * 
   * @param value
   *          allowed object is {@link MethodParameter }
   * 
   */
  public void setAttachment(MethodParameter value) {
    this.attachment = value;
  }

}
