package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.ivy.config.IFileAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * The {@link IvyKeystore} is an extension to the normal {@link KeyStore}
 * by using an implicit filename for store and load operations.
 * <p>
 * Relative file names are resolved against the server directory.
 * If no type is passed the default keystore type from {@link KeyStore#getDefaultType()} is
 * used.
 * </p>
 */
public final class IvyKeystore
{
  private final String fileName;
  private final String keystoreType;
  private final String providerName;
  private KeyStore keystore;

  /**
   * An empty or null type falls back to the JVM default. An empty provider is handled in
   * createKeyStore.
   */
  private IvyKeystore(String fileName, String keystoreType, String providerName)
  {
    this.fileName = fileName;
    if (StringUtils.isEmpty(keystoreType))
    {
      keystoreType = KeyStore.getDefaultType();
    }
    this.keystoreType = keystoreType;
    this.providerName = providerName;
  }
  
  /**
   * Checks for the existence of a key store or cert file.
   * 
   * @param fileName relative or absolute keystore or certificate path
   * @return true if the file exists.
   */
  public static boolean exists(String fileName)
  {
    File path = IvyKeystore.toAbsoluteFile(fileName);
    return path.exists();
  }
  
  /**
   * Loads a keystore from the given file.
   * Similar to {@link KeyStore#load(InputStream, char[])} but uses a file name input.
   * 
   * @param fileName the keystore file-name
   * @param keystoreType the type of the keystore: {@link KeyStore#getDefaultType()} or JKS, P12 etc.
   * @param providerName the name of the provider
   * @param password the password used to check the integrity of the keystore, the
   *   password used to unlock the keystore, or null
   * @return a keystore instance loaded with the content of the file
   * @throws KeyStoreException if the keystore cannot be loaded
   */
  public static IvyKeystore load(String fileName, String keystoreType, String providerName, char[] password) throws KeyStoreException
  {
    // The only way to obtain an instance. It either returns with a loaded KeyStore or throws, so
    // the other methods use keystore without a null check.
    IvyKeystore ivyKeystore = new IvyKeystore(fileName, keystoreType, providerName);
    ivyKeystore.loadKeystore(password);
    return ivyKeystore;
  }

  /**
   * Converts the filename to absolute path instance. If the filename is a relative path, the file
   * is opened against the server root.
   * 
   * @param fileName relative or absolute path
   * @return absolute path to the fileName value
   */
  public static File toAbsoluteFile(String fileName)
  {
    File store = new File(fileName);
    if (!store.isAbsolute())
    {
      // Relative names resolve against the server directory through IFileAccess.
      store = IFileAccess.instance().getServerFile(fileName);
    }
    return store;
  }

  public KeyStore getKeyStore()
  {
    return keystore;
  }
  
  /**
   * Adds the certificate to the backend key store.
   * 
   * @param certFile X509 encoded certificate file to add
   * @throws KeyStoreException certFile is not X509 certificate
   */
  public IvyKeystore addCert(String certFile) throws KeyStoreException
  {
    // Picks the first free alias in the sequence ivy1, ivy2, and so on: with ivy1 and ivy2
    // present, the certificate goes to ivy3. Only certificate entries are skipped; if a key entry
    // already holds the alias, setCertificateEntry throws KeyStoreException.
    String baseAliasName = "ivy";
    int i = 1;
    String alias = baseAliasName + i;
    while (keystore.isCertificateEntry(alias))
    {
      alias = baseAliasName + (++i);
    }
    keystore.setCertificateEntry(alias, loadCertificate(certFile));
    return this;
  }

  /**
   * Saves the keystore to the given path.
   * 
   * @param storeFileName key store target file name
   * @param password the password used to check the integrity of the keystore, the
   *   password used to unlock the keystore, or null
   * @throws KeyStoreException if fails to store file
   */
  public IvyKeystore store(String storeFileName, char[] password) throws KeyStoreException
  {
    File store = toAbsoluteFile(storeFileName);
    // An existing file is overwritten. Any failure, including one from the KeyStore, is rethrown
    // as KeyStoreException naming the absolute path.
    try (FileOutputStream out = new FileOutputStream(store))
    {
      this.keystore.store(out, password);
      return this;
    }
    catch (Exception ex)
    {
      throw new KeyStoreException("Failed to save keystore "+ store, ex);
    }
  }
  
  public IvyKeystore store(char[] password) throws KeyStoreException 
  {
    // Writes back to the file this instance was loaded from.
    return store(this.fileName, password);
  }
  
  private KeyStore createKeyStore() throws KeyStoreException, NoSuchProviderException
  {
    if (StringUtils.isEmpty(this.providerName))
    {
      return KeyStore.getInstance(this.keystoreType);      
    }
    return KeyStore.getInstance(this.keystoreType, this.providerName);
  }

  private IvyKeystore loadKeystore(char[] password) throws KeyStoreException
  {
    File path = IvyKeystore.toAbsoluteFile(fileName);
    // The file is opened before the KeyStore is created, so a missing file fails early with
    // IOException. A KeyStoreException from createKeyStore is not caught here and propagates
    // unwrapped.
    try (FileInputStream inputStream = new FileInputStream(path))
    {
      this.keystore = createKeyStore();
      // With a null password the integrity check is skipped.
      this.keystore.load(inputStream, password);
      return this;
    } 
    catch (IOException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException ex)
    {
      // Cleared so that a failed load leaves no half-initialised store.
      this.keystore = null;
      throw new KeyStoreException("Failed to load store "+ this.fileName + ". " + ex.getMessage(), ex);
    }
  }
  
  private static Certificate loadCertificate(String path) throws KeyStoreException
  {
    File store = IvyKeystore.toAbsoluteFile(path);
    try (InputStream inputStream = new FileInputStream(store))
    {
      // generateCertificate reads only the first certificate from the stream.
      CertificateFactory certFactory = CertificateFactory.getInstance("X509");
      Certificate certificate = certFactory.generateCertificate(inputStream);
      return certificate;
    }
    catch (CertificateException | IOException ex)
    {
      throw new KeyStoreException("Failed to load certificate "+ path, ex);
    }
  }
}
