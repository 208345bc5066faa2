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
 * Java class for webServiceVersion complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="webServiceVersion">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="authType" type="authentication"/>
 *         &lt;element name="webServiceEndPoint" type="webServiceEndPoint" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webServiceVersion", propOrder = {"authType", "webServiceEndPoints"})
public class WebServiceVersion implements Serializable {

  private final static long serialVersionUID = 1L;
  // Required by the schema, but the setter still accepts null. The reference is kept, so if one
  // Authentication is set on several versions, changing it changes all of them.
  @XmlElement(required = true)
  protected Authentication authType;
  // The field webServiceEndPoints maps to repeated webServiceEndPoint elements. The element is
  // optional, so an empty list writes none. Being nillable, a null entry is written as an xsi:nil
  // element.
  @XmlElement(name = "webServiceEndPoint", nillable = true)
  protected List<WebServiceEndPoint> webServiceEndPoints;

  /**
   * Gets the value of the authType property.
   * 
   * @return possible object is {@link Authentication }
   * 
   */
  public Authentication getAuthType() {
    return authType;
  }

  /**
   * Sets the value of the authType property.
   * 
   * @param value allowed object is {@link Authentication }
   * 
   */
  public void setAuthType(Authentication value) {
    this.authType = value;
  }

  /**
   * Gets the value of the webServiceEndPoints property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the webServiceEndPoints property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getWebServiceEndPoints().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link WebServiceEndPoint }
   * 
   * 
   */
  public List<WebServiceEndPoint> getWebServiceEndPoints() {
    // Created on first call, so the getter never returns null.
    if (webServiceEndPoints == null) {
      webServiceEndPoints = new ArrayList<WebServiceEndPoint>();
    }
    return this.webServiceEndPoints;
  }

}
