package ch.veltavan.ivy.webservice.datamodel;

/**
 * A named property of a web service client configuration.
 */
public interface IWebServiceProperty {

  String getName();

  /**
   * @return the value, decrypted if the property is a password
   */
  String getValue();

  /**
   * A password property stays a password; its new value is stored encrypted.
   */
  void setValue(String value);

  boolean isPassword();
}
