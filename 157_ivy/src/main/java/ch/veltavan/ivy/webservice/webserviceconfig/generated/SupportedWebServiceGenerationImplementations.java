package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for supportedWebServiceGenerationImplementations.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class. <p>
 * 
 * <pre>
 * &lt;simpleType name="supportedWebServiceGenerationImplementations">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="AXIS_1_x"/>
 *     &lt;enumeration value="AXIS_2_0"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "supportedWebServiceGenerationImplementations")
@XmlEnum
public enum SupportedWebServiceGenerationImplementations {

  /**
   * The XML text AXIS_1_x differs in case from the constant AXIS_1_X. Parse with fromValue, not
   * valueOf.
   */
  @XmlEnumValue("AXIS_1_x")
  AXIS_1_X("AXIS_1_x"),
  AXIS_2_0("AXIS_2_0");
  private final String value;

  SupportedWebServiceGenerationImplementations(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Linear, case-sensitive scan over the XML texts. An unknown value or null matches nothing and
   * throws IllegalArgumentException with the input as its message.
   */
  public static SupportedWebServiceGenerationImplementations fromValue(String v) {
    for (SupportedWebServiceGenerationImplementations c : SupportedWebServiceGenerationImplementations
            .values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
