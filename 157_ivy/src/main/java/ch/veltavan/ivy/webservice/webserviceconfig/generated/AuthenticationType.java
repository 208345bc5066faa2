package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for authenticationType.
 * 
 * <p>
 * The authentication types a web service configuration can name; the same names as
 * {@code WebServiceAuthentication.Type}, which the deployment builds from {@link #value()}.
 * 
 */
@XmlType(name = "authenticationType")
@XmlEnum
public enum AuthenticationType {

  HTTP_BASIC,
  HTTP_DIGEST,
  NTLM;

  /**
   * The XML text is exactly the constant name.
   */
  public String value() {
    return name();
  }

}
