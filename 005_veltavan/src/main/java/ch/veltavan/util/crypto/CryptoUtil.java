package ch.veltavan.util.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.text.translate.UnicodeUnescaper;
import org.apache.log4j.Logger;

/**
 * String security utility based on java's {@link Cipher}.
 */
public class CryptoUtil
{
  private static final Logger LOGGER = Logger.getLogger(CryptoUtil.class);
  private static final Charset CHARSET = StandardCharsets.UTF_8;
  private static final SecretKey KEY;
  
  static
  {
    try(var in = CryptoUtil.class.getResourceAsStream("AES.key"))
    {
      KEY = readKey(in);
    }
    catch(IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }
  
  private static SecretKey readKey(InputStream stream)
  {
    try
    {
      try (ObjectInputStream root = new ObjectInputStream(stream))
      {
        Object object = root.readObject();
        if (object instanceof SecretKeySpec)
        {
          return (SecretKeySpec) object;
        }
      }
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
    throw new RuntimeException("Could not read object");
  }
  
  /**
   * Encrypts a string with known key.
   * @param clearText to encrypt
   * @return the encrypted text
   * @throws EncryptionFailedException
   */
  public static String encrypt(String clearText) throws EncryptionFailedException
  {
    if ((clearText == null) || clearText.isEmpty())
    {
      return clearText;
    }
    try
    {
      var cipher = initCipher(Cipher.ENCRYPT_MODE);
      var encrypted = cipher.doFinal(clearText.getBytes(CHARSET));
      return Base64.getEncoder().encodeToString(encrypted);
    }
    catch (Exception ex)
    {
      throw new EncryptionFailedException("String could not be encrypted", ex);
    }
  }

  /**
   * As {@link #encrypt(String)}, without a checked exception: if the encryption fails, the failure
   * is logged and the clear text is returned, which {@link #decrypt(String)} gives back as is.
   * @param clearText to encrypt
   * @return the encrypted text, or the clear text if the encryption failed
   */
  public static String encryptSilently(String clearText)
  {
    try
    {
      return encrypt(clearText);
    }
    catch (EncryptionFailedException ex)
    {
      LOGGER.error("String could not be encrypted; it is kept unencrypted", ex);
      return clearText;
    }
  }

  public static final class EncryptionFailedException extends Exception
  {
    public EncryptionFailedException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  /**
   * Tries to decrypt an encrypted string with a known key.
   * <p>
   * If the string is not encrypted, the string is not a base64-encoded byte array or
   * the decryption fails, the return value is the original input string.
   * @param encrypted string
   * @return the decrypted text or the original text if it wasn't encrypted with known key.
   */
  public static String decrypt(String encrypted)
  {
    if ((encrypted == null) || encrypted.isEmpty())
    {
      return encrypted;
    }
    try
    {
      var cipher = initCipher(Cipher.DECRYPT_MODE);
      if (encrypted.startsWith("\\"))
      {
        var decryptor = new LegacyUnicodeDecryptor(cipher);
        return decryptor.decrypt(encrypted);
      }
      byte[] decoded = Base64.getDecoder().decode(encrypted);
      byte[] decrypted = cipher.doFinal(decoded);
      return new String(decrypted, CHARSET);
    }
    catch(CipherInitializationException ex)
    {
      LOGGER.error("Cipher initialization failed. Encryption status of given string will not be changed.", ex);
      return encrypted;
    }
    catch(IllegalArgumentException | IllegalBlockSizeException | BadPaddingException ex)
    {
      return encrypted;
    }
  }

  private static Cipher initCipher(int mode) throws CipherInitializationException
  {
    try
    {
      var cipher = Cipher.getInstance("AES");
      cipher.init(mode, KEY);
      return cipher;
    }
    catch (Exception ex)
    {
      throw new CipherInitializationException("Cipher could not be initialized", ex);
    }
  }

  private static final class CipherInitializationException extends Exception
  {
    public CipherInitializationException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }
  
  /**
   * Used to migrate data that have been encrypted with an obsolete algorithm.
   */
  private static class LegacyUnicodeDecryptor
  {
    private final Charset LEGACY_CHARSET = StandardCharsets.ISO_8859_1;
    private final Cipher cipher;
    
    public LegacyUnicodeDecryptor(Cipher cipher)
    {
      this.cipher = cipher;
    }
    
    /**
     * Handles unicode-escaped values, i.e. values that start with a backslash.
     */
    private String decrypt(String encryptedPwd) throws IllegalBlockSizeException, BadPaddingException
    {
      // unescape the encrypted input
      encryptedPwd = saveUnicodeUnEscape(encryptedPwd);
      
      // decrypt
      byte[] encrypted = encryptedPwd.getBytes(LEGACY_CHARSET);
      byte[] decrypted = cipher.doFinal(encrypted);
      String decryptedButUnicodeEscaped = new String(decrypted, LEGACY_CHARSET);
      
      // unescape the decrypted text
      return new UnicodeUnescaper().translate(decryptedButUnicodeEscaped);
    }

    private String saveUnicodeUnEscape(String encryptedPwd) throws IllegalArgumentException
    {
      var unescaped = new UnicodeUnescaper().translate(encryptedPwd);
      if (Objects.equals(unescaped, encryptedPwd))
      {
        throw new IllegalArgumentException("Input text is not unicode escaped: " + encryptedPwd);
      }
      return unescaped;
    }
  }
}
