package ch.veltavan.ivy.richdialog.config.internal.descriptor.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for methodParameter complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * 
 * &lt;complexType name="methodParameter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameterType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nullPermitted" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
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
@XmlType(name = "methodParameter", propOrder = {
    "name",
    "description",
    "parameterType",
    "nullPermitted"
})
public class MethodParameter
    implements Serializable
{

  // Changing this value makes instances serialized under the old value fail to deserialize.
  private static final long serialVersionUID = 1L;

  @XmlElement(required = true)
  protected String name;
  protected String description;
  // Required like name, to mirror the schema. The setter does not reject null.
  @XmlElement(required = true)
  protected String parameterType;
  // This is a primitive, so it reads false both when never set and when the element is missing. A
  // missing element therefore cannot be told apart from an explicit false, even though the schema
  // makes the element mandatory.
  protected boolean nullPermitted;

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
   * Gets the value of the parameterType property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getParameterType() {
    return parameterType;
  }

  /**
   * Sets the value of the parameterType property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setParameterType(String value) {
    this.parameterType = value;
  }

  /**
   * Gets the value of the nullPermitted property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public boolean isNullPermitted() {
    return nullPermitted;
  }

  /**
   * Sets the value of the nullPermitted property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setNullPermitted(boolean value) {
    this.nullPermitted = value;
  }

}
