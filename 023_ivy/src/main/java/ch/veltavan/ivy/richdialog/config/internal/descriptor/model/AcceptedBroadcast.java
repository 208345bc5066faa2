package ch.veltavan.ivy.richdialog.config.internal.descriptor.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for acceptedBroadcast complex type: a broadcast event that a rich dialog accepts,
 * with its name, description and optional attachment parameter.
 * 
 * <pre>
 * 
 * &lt;complexType name="acceptedBroadcast">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="attachment" type="{anInvalidURL.com}methodParameter" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * 
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acceptedBroadcast", propOrder = {
    "name",
    "description",
    "attachment"
})
public class AcceptedBroadcast
    implements Serializable
{

  private static final long serialVersionUID = 1L;

  @XmlElement(required = true)
  protected String name;
  protected String description;
  protected MethodParameter attachment;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String value) {
    this.description = value;
  }

  public MethodParameter getAttachment() {
    return attachment;
  }

  public void setAttachment(MethodParameter value) {
    this.attachment = value;
  }

}
