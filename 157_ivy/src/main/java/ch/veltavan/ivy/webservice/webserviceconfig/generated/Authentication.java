package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for authentication complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="authentication">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="username" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="password" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="host" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="domain" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authentication", propOrder = {"type", "username", "password", "host", "domain"})
public class Authentication implements Serializable {

  // Element order is fixed by propOrder: type, username, password, host, domain. A renamed field
  // must be renamed in propOrder as well, or the JAXB context fails to build.
  private final static long serialVersionUID = 1L;
  // Required only in the schema sense. Nothing here stops type, username or password from being
  // null, so readers should check before use. The type value is declared as xs:string in the
  // schema.
  @XmlElement(required = true)
  @XmlSchemaType(name = "string")
  protected AuthenticationType type;
  @XmlElement(required = true)
  protected String username;
  @XmlElement(required = true)
  protected String password;
  // host and domain are optional. Null means the element was absent in the input, and it is left
  // out when writing.
  protected String host;
  protected String domain;

  /**
   * Gets the value of the type property.
   * 
   * @return possible object is {@link AuthenticationType }
   * 
   */
  public AuthenticationType getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   * 
   * @param value allowed object is {@link AuthenticationType }
   * 
   */
  public void setType(AuthenticationType value) {
    this.type = value;
  }

  /**
   * Gets the value of the username property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getUsername() {
    return username;
  }

  /**
   * Sets the value of the username property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setUsername(String value) {
    this.username = value;
  }

  /**
   * Gets the value of the password property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPassword() {
    return password;
  }

  /**
   * Sets the value of the password property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setPassword(String value) {
    this.password = value;
  }

  /**
   * Gets the value of the host property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHost() {
    return host;
  }

  /**
   * Sets the value of the host property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setHost(String value) {
    this.host = value;
  }

  /**
   * Gets the value of the domain property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDomain() {
    return domain;
  }

  /**
   * Sets the value of the domain property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setDomain(String value) {
    this.domain = value;
  }

}
