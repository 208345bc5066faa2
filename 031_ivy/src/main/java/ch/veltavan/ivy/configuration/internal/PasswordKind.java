package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

/**
 * How a confidential configuration value is stored.
 */
public enum PasswordKind
{
  /** Stored as a hash, e.g. the password of an administrator. */
  HASH
  {
    @Override
    public String convert(String value)
    {
      return HashedPasswordVerifier.hash(value);
    }
  },

  /** Stored encrypted, so that it can be decrypted when it is read. */
  ENCRYPT
  {
    @Override
    public String convert(String value)
    {
      return PasswordEncrypter.encrypt(value);
    }
  };

  /**
   * @param value a clear text value
   * @return the value in the form it is stored in
   */
  public abstract String convert(String value);
}
