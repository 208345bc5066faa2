package ch.veltavan.ivy.richdialog.config.internal.descriptor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for interfaceMethod complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * 
 * &lt;complexType name="interfaceMethod">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="inputParameter" type="{anInvalidURL.com}methodParameter" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="outputParameter" type="{anInvalidURL.com}methodParameter" maxOccurs="unbounded" minOccurs="0"/>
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
@XmlType(name = "interfaceMethod", propOrder = {
    "name",
    "description",
    "inputParameters",
    "outputParameters"
})
public class InterfaceMethod
    implements Serializable
{

  // Changing this value makes instances serialized under the old value fail to deserialize.
  private static final long serialVersionUID = 1L;

  // Required mirrors the schema's mandatory name element, but the setter still accepts null.
  @XmlElement(required = true)
  protected String name;
  protected String description;
  // The XML element is singular while the field is plural. propOrder refers to the field name, so
  // renaming the field means updating propOrder as well. Repeated elements are collected in
  // document order.
  @XmlElement(name = "inputParameter")
  protected List<MethodParameter> inputParameters;
  @XmlElement(name = "outputParameter")
  protected List<MethodParameter> outputParameters;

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
   * Gets the value of the inputParameters property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the inputParameters property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getInputParameters().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link MethodParameter }
   * 
   * 
   */
  public List<MethodParameter> getInputParameters() {
    // The list is created lazily, so this getter never returns null. After marshalling and
    // unmarshalling, an empty list and a null list look the same, because an empty list writes no
    // elements.
    if (inputParameters == null) {
      inputParameters = new ArrayList<MethodParameter>();
    }
    return this.inputParameters;
  }

  /**
   * Gets the value of the outputParameters property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the outputParameters property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getOutputParameters().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link MethodParameter }
   * 
   * 
   */
  public List<MethodParameter> getOutputParameters() {
    // Same lazy creation as the input list. Callers add to the returned list, since there is no
    // setter.
    if (outputParameters == null) {
      outputParameters = new ArrayList<MethodParameter>();
    }
    return this.outputParameters;
  }

}
