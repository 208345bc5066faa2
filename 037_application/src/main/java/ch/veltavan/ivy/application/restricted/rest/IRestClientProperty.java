package ch.veltavan.ivy.application.restricted.rest;

/**
 * A property of the REST client of an application.
 */
public interface IRestClientProperty
{
  long getId();

  String getName();

  /**
   * @return the value; a password is returned decrypted
   */
  String getValue();

  void setValue(String value);

  /**
   * @return true if the value is a password, which is stored encrypted
   */
  boolean isPassword();
}
