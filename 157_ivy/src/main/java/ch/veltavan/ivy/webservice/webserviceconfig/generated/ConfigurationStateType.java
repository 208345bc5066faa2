package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for configurationStateType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class. <p>
 * 
 * <pre>
 * &lt;simpleType name="configurationStateType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CONFIGURATION_STATE_NOTHING_OR_PARTLY_CONFIGURED"/>
 *     &lt;enumeration value="CONFIGURATION_STATE_STUB_CLASSES_GENERATED"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "configurationStateType")
@XmlEnum
public enum ConfigurationStateType {

  CONFIGURATION_STATE_NOTHING_OR_PARTLY_CONFIGURED,
  CONFIGURATION_STATE_STUB_CLASSES_GENERATED;

  /**
   * The XML text is exactly the constant name. Renaming a constant changes what is written and
   * stops older files from being read.
   */
  public String value() {
    return name();
  }

  /**
   * Converts a models string value to a enumeration value.
   * 
   * @param v the string value
   * @return the enumeration value
   * @throws IllegalArgumentException if the given string is not in this enumeration
   */
  public static ConfigurationStateType fromValue(final String v) {
    // Exact, case-sensitive match on the constant name. An unknown string throws
    // IllegalArgumentException; null throws NullPointerException.
    return valueOf(v);
  }

}
