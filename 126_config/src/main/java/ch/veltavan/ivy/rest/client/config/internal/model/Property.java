package ch.veltavan.ivy.rest.client.config.internal.model;

import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;

import java.util.Objects;

/**
 * A named property of a REST client. The raw value is what the configuration file holds; a
 * password is held encrypted in the <code>${decrypt:...}</code> form, and the value is the
 * decrypted text.
 */
public class Property {

    protected String name;
    protected String raw;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getRaw() {
      return raw;
    }

    public void setRaw(String raw) {
      this.raw = raw;
    }

    /**
     * The raw value, decrypted if it is a password.
     */
    public String getValue() {
      return PasswordEncrypter.decrypt(raw);
    }

    /**
     * A password property stays a password: the new value is stored encrypted.
     */
    public void setValue(String value) {
      if (isPassword()) {
        setPassword(value);
      } else {
        this.raw = value;
      }
    }

    /**
     * Stores the given clear text encrypted, which makes this a password property.
     */
    public void setPassword(String value) {
      this.raw = PasswordEncrypter.encrypt(value);
    }

    public boolean isPassword() {
      return PasswordEncrypter.isPassword(raw);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
          return true;
      }
      if (obj == null) {
          return false;
      }
      if (obj.getClass() != getClass()) {
          return false;
      }
      Property other = (Property) obj;
      return Objects.equals(name, other.name) && Objects.equals(raw, other.raw);
    }

    @Override
    public int hashCode() {
      return Objects.hash(name, raw);
    }

    @Override
    public String toString() {
      return "Property [name=" + name + "]";
    }

}
