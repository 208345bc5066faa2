/*
 * Encrypts and decrypts stored passwords with AES in CBC mode, using a key chosen once in the
 * constructor. The key comes from a keystore when a keystore file system property is set,
 * otherwise from the database identifier. encode draws a fresh random 16-byte init vector,
 * encrypts, puts the vector before the cipher text, Base64-encodes the result and prefixes the
 * version marker. decode checks that marker and minimum length, then undoes these steps in reverse
 * order.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.io.FileInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class DbEncoder implements Serializable
{
  /**
   * Names of the system properties that configure the external keystore; they are read when the
   * key is built.
   */
  private static final String SYSTEM_PROPERTY_PREFIX = "ch.veltavan.ivy.persistence.keystore.";
  static final String KEY_STORE_TYPE = SYSTEM_PROPERTY_PREFIX + "type";
  static final String KEY_STORE_FILE = SYSTEM_PROPERTY_PREFIX + "file";
  static final String KEY_STORE_PASSWORD = SYSTEM_PROPERTY_PREFIX + "password";
  static final String KEY_STORE_ALIAS = SYSTEM_PROPERTY_PREFIX + "alias";

  private static final int KEY_LENGTH = 16;
  /**
   * ceil(16 * 8 / 3) = 43, plus 1 gives 44 characters; shorter strings are treated as not encoded.
   */
  private static final int MINIMUM_ENCODED_PASSWORD_LENGTH = ((int) Math.ceil(KEY_LENGTH * 8 / 3f)) + 1;
  private static final String KEY_ALGORITHM = "AES";
  private static final String ENCODING = "UTF-8";

  private static final String ALGORITHM = "AES/CBC/PKCS5PADDING";
  /**
   * Prefixed to every encoded value and checked by isNotEncoded.
   */
  private static final String VERSION = "a";
  
  /**
   * Fixed at construction, so later changes to the keystore properties do not affect an existing
   * instance.
   */
  private SecretKey secret;
  private static final long serialVersionUID = -5996735576268385137L;
  /**
   * Shared source of the random init vectors.
   */
  private static final Random random = new SecureRandom();

  public DbEncoder(long dbIdentifier)
  {
    this.secret = new SecretKeySpec(getKeyBytes(dbIdentifier), KEY_ALGORITHM);
  }

  public String encode(String password)
  {
    if (password == null)
    {
      return null;
    }
    try
    {
      byte[] initVector = createRandomInitVector();
      byte[] encodedPassword = encrypt(password, initVector);
      byte[] packed = pack(initVector, encodedPassword);

      // Layout: "a" + Base64(16-byte init vector followed by cipher text).
      return VERSION + encodeBase64(packed);
    }
    catch (GeneralSecurityException ex)
    {
      throw new PersistencyException(ex);
    }
    catch (UnsupportedEncodingException ex) 
    {
      throw new PersistencyException(ex);
    }
  }

  public String decode(String password)
  {
    if (password == null)
    {
      return null;
    }

    try 
    {
      // Input without the marker, or shorter than 44 characters, is rejected with
      // IllegalArgumentException.
      if (isNotEncoded(password))
      {
        throw new IllegalArgumentException("Wrong password format");
      }

      password = removeVersionHeader(password);
      byte[] packed = decodeBase64(password);
      byte[] initVector = readInitVector(packed);
      byte[] encodedPassword = readEncodedPassword(packed);

      String clearTextPassword = decrypt(initVector, encodedPassword);
      return clearTextPassword;
    }
    catch (GeneralSecurityException ex) 
    {
      throw new PersistencyException(ex);
    }
    catch (UnsupportedEncodingException ex) 
    {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Public and static so callers can tell plain from encoded values before calling decode.
   */
  public static boolean isNotEncoded(String password)
  {
    return !StringUtils.startsWith(password, VERSION) || password.length() < MINIMUM_ENCODED_PASSWORD_LENGTH;
  }
  
  private String removeVersionHeader(String password)
  {
    return StringUtils.substring(password, 1);
  }

  private byte[] encrypt(String password, byte[] initVector)
      throws GeneralSecurityException, UnsupportedEncodingException
  {
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(initVector));
    // UTF-8 is used both here and in decrypt, so non-ASCII passwords round-trip.
    byte[] encodedPassword = cipher.doFinal(password.getBytes(ENCODING));
    return encodedPassword;
  }

  private String decrypt(byte[] initVector, byte[] encodedPassword)
      throws GeneralSecurityException, UnsupportedEncodingException
  {
    try 
    {
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(initVector));
      byte[] decryptedPassword = cipher.doFinal(encodedPassword);
      String clearTextPassword = new String(decryptedPassword, ENCODING);
      return clearTextPassword;
    } 
    catch(BadPaddingException ex)
    { 
      // If we cannot decode the password then we just make up a random one.
      return RandomStringUtils.random(KEY_LENGTH * 2, 0, 0, true, true, null, random);
    }
  }

  /**
   * The init vector comes first; readInitVector and readEncodedPassword split at KEY_LENGTH to
   * undo this.
   */
  private byte[] pack(byte[] initVector, byte[] encodedPassword)
  {
    return ByteBuffer.allocate(encodedPassword.length + initVector.length)
        .put(initVector)
        .put(encodedPassword)
        .array();
  }

  private byte[] readEncodedPassword(byte[] packed)
  {
    byte[] encodedPassword = new byte[packed.length - KEY_LENGTH];
    System.arraycopy(packed, KEY_LENGTH, encodedPassword, 0, packed.length - KEY_LENGTH);
    return encodedPassword;
  }

  /**
   * KEY_LENGTH of 16 matches the AES block size, which is the init vector length CBC needs.
   */
  private byte[] readInitVector(byte[] packed)
  {
    byte[] initVector = new byte[KEY_LENGTH];
    System.arraycopy(packed, 0, initVector, 0, KEY_LENGTH);
    return initVector;
  }

  private byte[] createRandomInitVector()
  {
    byte[] initVector = new byte[KEY_LENGTH];
    random.nextBytes(initVector);
    return initVector;
  }

  /**
   * Chosen once per instance: the keystore wins whenever its file property is non-blank.
   */
  private byte[] getKeyBytes(long dbIdentifier)
  {
    if (shouldUseExternalKey())
    {
      return getExternalKey();
    }
    else
    {
      return getInternalKey(dbIdentifier);
    }
  }

  private boolean shouldUseExternalKey()
  {
    return StringUtils.isNotBlank(getKeyStoreFile());
  }

  /**
   * Two longs of 8 bytes each fill exactly the 16 bytes of an AES-128 key.
   */
  private byte[] getInternalKey(long dbIdentifier)
  {
    byte[] key = ByteBuffer.allocate(KEY_LENGTH)
            .putLong(dbIdentifier)
            .putLong(serialVersionUID)
            .array();
    return key;
  }

  /**
   * Every failure, including a missing alias, reaches the caller as PersistencyException.
   */
  private byte[] getExternalKey()
  {
    try
    {
      KeyStore store = KeyStore.getInstance(getKeyStoreType());
      try (FileInputStream fis = new FileInputStream(getKeyStoreFile()))
      {
        String password = getKeyStorePassword();
        store.load(fis, password.toCharArray());
        Key key = store.getKey(getKeyStoreAlias(), password.toCharArray());
        if (key == null)
        {
          throw new PersistencyException("Key with name "+getKeyStoreAlias()+" not found in keystore "+getKeyStoreFile());
        }
        // The key's raw bytes are used as-is, so their length sets the AES key size.
        return key.getEncoded();
      }
    }
    catch (Exception ex)
    {
      throw new PersistencyException(ex);
    }
  }

  private String getKeyStoreType()
  {
    return System.getProperty(KEY_STORE_TYPE, "JCEKS");
  }

  private String getKeyStorePassword()
  {
    return System.getProperty(KEY_STORE_PASSWORD, "changeit");
  }

  private String getKeyStoreFile()
  {
    return System.getProperty(KEY_STORE_FILE);
  }

  private String getKeyStoreAlias()
  {
    return System.getProperty(KEY_STORE_ALIAS, "aes");
  }

  private String encodeBase64(byte[] packed)
  {
    return Base64.getEncoder().encodeToString(packed);
  }

  private byte[] decodeBase64(String password)
  {
    return Base64.getDecoder().decode(password);
  }

}
