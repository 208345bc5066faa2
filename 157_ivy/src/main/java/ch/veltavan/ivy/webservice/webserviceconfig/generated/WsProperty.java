/*
 * Named configuration property whose stored value may be encrypted. getValue and setValue decrypt
 * and encrypt when the stored value is a password, while the raw accessors bypass that.
 */
package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;

public class WsProperty {

  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  /**
   * @return the value, decrypted if it is stored as a password
   */
  public String getValue() {
    if (isPassword()) {
      return PasswordEncrypter.decrypt(value);
    }
    return value;
  }

  public void setValue(String value) {
    // The check looks at the value already stored, so setPassword must be called first for later
    // setValue calls to encrypt.
    if (isPassword()) {
      this.value = PasswordEncrypter.encrypt(value);
    } else {
      this.value = value;
    }
  }

  public void setRaw(String value) {
    this.value = value;
  }

  public String getRaw() {
    return value;
  }

  public boolean isPassword() {
    return PasswordEncrypter.isPassword(value);
  }

  public void setPassword(String cleartext) {
    this.value = PasswordEncrypter.encrypt(cleartext);
  }

  @Override
  public String toString() {
    return "Property [name=" + name + "]";
  }

}
