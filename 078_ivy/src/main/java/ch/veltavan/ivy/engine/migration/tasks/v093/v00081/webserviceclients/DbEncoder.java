/*
 * Encrypts and decrypts passwords stored in the system database with AES in CBC mode and PKCS5
 * padding. The key comes from a keystore named by system properties, or from the database
 * identifier and serialVersionUID when no keystore file is set. encode emits the version letter
 * followed by the Base64 of a random init vector and the ciphertext. decode checks that format
 * with isNotEncoded, strips the letter, splits the bytes back into vector and ciphertext, and
 * decrypts. Security and charset exceptions are wrapped in PersistencyException.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00081.webserviceclients;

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
  private final static String SYSTEM_PROPERTY_PREFIX = "ch.veltavan.ivy.persistence.keystore.";
  public final static String KEY_STORE_TYPE     = SYSTEM_PROPERTY_PREFIX+"type";
  public final static String KEY_STORE_FILE     = SYSTEM_PROPERTY_PREFIX+"file";
  public final static String KEY_STORE_PASSWORD = SYSTEM_PROPERTY_PREFIX+"password";
  public final static String KEY_STORE_ALIAS    = SYSTEM_PROPERTY_PREFIX+"alias";
  /**
   * Used both as the internal key size and as the init vector length; readInitVector and
   * readEncodedPassword split the packed bytes at this offset.
   */
  private final static int KEY_LENGTH = 16;
  // Base64 length of an init vector plus one cipher block, plus the version header
  private final static int MINIMUM_ENCODED_PASSWORD_LENGTH =
      (int) Math.ceil((double) 2 * KEY_LENGTH * 8d / 6d) + 1;
  private final static String KEY_ALGORITHM = "AES";
  private final static String ENCODING = "UTF-8";
  private final static String ALGORITHM = "AES/CBC/PKCS5PADDING";
  private final static String VERSION = "a";
  /**
   * Fixed at construction, so one instance always works with one key.
   */
  private SecretKey secret;
  private static final long serialVersionUID = -5996735576268385137L;
  /**
   * Shared by every instance for init vectors and for the fallback string in decrypt.
   */
  private static final Random random = new SecureRandom();

  public DbEncoder(long dbIdentifier)
  {
    this.secret = new SecretKeySpec(getKeyBytes(dbIdentifier), KEY_ALGORITHM);
  }

  public String encode(String password)
  {
    if(password == null)
    {
      return null;
    }
    try
    {
      // A fresh vector per call makes the same password encode differently each time; a
      // 5-character password gives one 16-byte block, 32 packed bytes, 44 Base64 characters, and
      // 45 with the version letter.
      byte[] initVector = createRandomInitVector();
      byte[] encodedPassword = encrypt(password, initVector);
      byte[] packed = pack(initVector, encodedPassword);
      return VERSION + encodeBase64(packed);
    }
    catch(GeneralSecurityException ex)
    {
      throw new PersistencyException(ex);
    }
    catch(UnsupportedEncodingException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  public String decode(String password)
  {
    if(password == null)
    {
      return null;
    }
    try
    {
      // Rejects values that lack the version letter or are shorter than 44 characters; this
      // IllegalArgumentException is not wrapped.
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
    catch(GeneralSecurityException ex)
    {
      throw new PersistencyException(ex);
    }
    catch(UnsupportedEncodingException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  public static boolean isNotEncoded(String password)
  {
    // Both conditions must hold; a plain password that happens to start with the letter but is
    // short still counts as not encoded.
    if((StringUtils.startsWith(password, VERSION)) && (password.length() >= MINIMUM_ENCODED_PASSWORD_LENGTH))
    {
      return false;
    }
    return true;
  }

  String removeVersionHeader(String password)
  {
    // Drops only the single version character.
    return StringUtils.substring(password, 1);
  }

  private byte[] encrypt(String password, byte[] initVector) throws GeneralSecurityException,
          UnsupportedEncodingException
  {
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, this.secret, new IvParameterSpec(initVector));
    byte[] encodedPassword = cipher.doFinal(password.getBytes(ENCODING));
    return encodedPassword;
  }

  private String decrypt(byte[] initVector, byte[] encodedPassword) throws GeneralSecurityException,
          UnsupportedEncodingException
  {
    try
    {
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, this.secret, new IvParameterSpec(initVector));
      byte[] decryptedPassword = cipher.doFinal(encodedPassword);
      String clearTextPassword = new String(decryptedPassword, ENCODING);
      return clearTextPassword;
    }
    catch(BadPaddingException ex)
    {
      // A BadPaddingException, typical when the key does not match, yields a random 32-character
      // alphanumeric string instead of an exception.
      return RandomStringUtils.random(2 * KEY_LENGTH, 0, 0, true, true, null, random);
    }
  }

  private byte[] pack(byte[] initVector, byte[] encodedPassword)
  {
    // The vector comes first, and readInitVector and readEncodedPassword depend on that order.
    return ByteBuffer.allocate(encodedPassword.length + initVector.length).put(initVector).put(encodedPassword)
            .array();
  }

  private byte[] readEncodedPassword(byte[] packed)
  {
    // Everything after the first 16 bytes is ciphertext; the length check in decode keeps
    // well-formed input longer than that.
    byte[] encodedPassword = new byte[packed.length - KEY_LENGTH];
    System.arraycopy(packed, KEY_LENGTH, encodedPassword, 0, packed.length - KEY_LENGTH);
    return encodedPassword;
  }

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

  private byte[] getKeyBytes(long dbIdentifier)
  {
    // A non-blank keystore file property switches every instance to the external key, whatever
    // identifier is passed.
    if(shouldUseExternalKey())
    {
      return getExternalKey();
    }
    return getInternalKey(dbIdentifier);
  }

  private boolean shouldUseExternalKey()
  {
    return StringUtils.isNotBlank(getKeyStoreFile());
  }

  private byte[] getInternalKey(long dbIdentifier)
  {
    // 8 bytes of identifier plus 8 bytes of serialVersionUID make a 16-byte AES key, so changing
    // either value makes values encoded before undecryptable.
    byte[] key = ByteBuffer.allocate(KEY_LENGTH).putLong(dbIdentifier).putLong(serialVersionUID).array();
    return key;
  }

  private byte[] getExternalKey()
  {
    try
    {
      final KeyStore keystore = KeyStore.getInstance(getKeyStoreType());
      final FileInputStream fis = new FileInputStream(getKeyStoreFile());
      try
      {
        final String password = getKeyStorePassword();
        keystore.load(fis, password.toCharArray());
        Key key = keystore.getKey(getKeyStoreAlias(), password.toCharArray());
        // The encoded key's length decides the AES key size used for this instance.
        if (key != null)
        {
          return key.getEncoded();
        }
        throw new PersistencyException("Key with name " + getKeyStoreAlias() + " not found in keystore "
                + getKeyStoreFile());
      }
      finally
      {
        if (fis != null)
        {
          fis.close();
        }
      }
    }
    catch(Exception ex)
    {
      // Catches every exception here, including the not-found PersistencyException above, which is
      // wrapped once more.
      throw new PersistencyException(ex);
    }
  }

  private String getKeyStoreType()
  {
    // Defaults to JCEKS when the type property is unset, just as the alias falls back to aes.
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
