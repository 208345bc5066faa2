/*
 * Wraps a java.security.KeyStore that is read from a file. The only way to get an instance is
 * load, which creates the store and reads it. The addCert variants then add trusted certificates
 * or key entries under aliases that don't clash, store writes the store out, and
 * getStoredCertificates lists its X.509 entries. Every public method uses the keystore field that
 * load sets, and failures are reported as KeyStoreException.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public final class IvyKeystore
{
  private static final Logger LOGGER = Logger.getLogger(IvyKeystore.class);

  private static final String IVY = "ivy";
  private final Path file;
  private final String keystoreType;
  private final String providerName;
  private KeyStore keystore;

  public record Cert(String alias, X509Certificate cert, Boolean isPrivateKey) {}

  private IvyKeystore(Path file, String keystoreType, String providerName)
  {
    this.file = file;
    // A null or empty type falls back to the platform's default keystore type.
    if (StringUtils.isEmpty(keystoreType))
    {
      keystoreType = KeyStore.getDefaultType();
    }
    this.keystoreType = keystoreType;
    this.providerName = providerName;
  }

  /**
   * The password is handed to KeyStore.load; if reading fails, the exception propagates and no
   * instance is returned.
   */
  public static IvyKeystore load(Path file, String keystoreType, String providerName, char[] password) throws KeyStoreException
  {
    var ivyKeystore = new IvyKeystore(file, keystoreType, providerName);
    ivyKeystore.loadKeystore(password);
    return ivyKeystore;
  }

  public KeyStore getKeyStore()
  {
    return keystore;
  }

  public IvyKeystore addCert(Path certFile) throws KeyStoreException
  {
    return addCert(loadCertificate(certFile));
  }

  public IvyKeystore addCert(Certificate certificate) throws KeyStoreException
  {
    // Trusted certificates are always stored under "ivy" or the next free numbered variant of it.
    keystore.setCertificateEntry(suggestAlias(), certificate);
    return this;
  }

  public IvyKeystore addCert(PrivateKey privateKey, char[] password) throws KeyStoreException
  {
    // A null or blank alias in the record falls back to "ivy".
    var alias = Optional.ofNullable(privateKey.alias())
            .filter(Predicate.not(String::isBlank))
            .orElse(IVY);
    keystore.setKeyEntry(suggestAlias(alias), privateKey.privateKey(), password, privateKey.certChain());
    return this;
  }

  private String suggestAlias() throws KeyStoreException
  {
    return suggestAlias(IVY);
  }
  
  /**
   * Appends 1, 2, 3… until the name is used by neither a certificate entry nor a key entry. For
   * example, if "ivy" and "ivy1" are taken, it returns "ivy2". The pre-increment means the first
   * suffix tried is 1, never 0.
   */
  private String suggestAlias(String alias) throws KeyStoreException
  {
    var suffix = 0;
    var candidate = alias;
    while (this.keystore.isCertificateEntry(candidate)
        || this.keystore.isKeyEntry(candidate))
    {
      candidate = alias + ++suffix;
    }
    return candidate;
  }

  public IvyKeystore store(Path targetStore, char[] targetPassword) throws KeyStoreException
  {
    // Files.newOutputStream creates the target or truncates it. The store is saved with
    // targetPassword, which may differ from the load password. Any failure, including an I/O
    // error, is rethrown with the target path.
    try (var out = Files.newOutputStream(targetStore))
    {
      keystore.store(out, targetPassword);
    }
    catch(Exception ex)
    {
      throw new KeyStoreException("Failed to save keystore " + targetStore, ex);
    }
    return this;
  }

  /**
   * Writes back to the file the store was loaded from.
   */
  public IvyKeystore store(char[] password) throws KeyStoreException
  {
    return store(this.file, password);
  }
  
  private KeyStore createKeyStore() throws KeyStoreException, NoSuchProviderException
  {
    // An empty provider name lets the JCA pick the first provider that supports the type.
    if (StringUtils.isEmpty(this.providerName))
    {
      return KeyStore.getInstance(this.keystoreType);
    }
    return KeyStore.getInstance(this.keystoreType, this.providerName);
  }

  private IvyKeystore loadKeystore(char[] password) throws KeyStoreException
  {
    try (var in = Files.newInputStream(this.file))
    {
      // Creating the store inside the try means a missing provider or type is reported with the
      // same "Failed to load store" message.
      this.keystore = createKeyStore();
      this.keystore.load(in, password);
    }
    catch(IOException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException ex)
    {
      // Resets the field so that a failed load leaves no half-initialized store behind.
      this.keystore = null;
      throw new KeyStoreException("Failed to load store " + this.file, ex);
    }
    return this;
  }

  private static Certificate loadCertificate(Path certFile) throws KeyStoreException
  {
    try (var in = Files.newInputStream(certFile))
    {
      // The X.509 factory reads the first certificate from the stream, in either DER or PEM form.
      var cf = CertificateFactory.getInstance("X509");
      return cf.generateCertificate(in);
    }
    catch(CertificateException | IOException ex)
    {
      throw new KeyStoreException("Failed to load certificate " + certFile, ex);
    }
  }

  public List<Cert> getStoredCertificates() throws KeyStoreException
  {
    var keyStore = getKeyStore();
    // Takes a snapshot of the aliases as a list before mapping them.
    List<String> storeAliases = Collections.list(keyStore.aliases());
    // Aliases with no certificate, a non-X.509 certificate, or a lookup error map to null and are
    // dropped. The rest keep the keystore's alias order.
    return storeAliases.stream()
      .map(alias -> loadCert(keyStore, alias)
        .map(cert -> new Cert(alias, cert, isPrivateKey(keyStore, alias)))
        .orElse(null))
      .filter(Objects::nonNull)
      .toList();
  }

  private Boolean isPrivateKey(KeyStore keyStore, String alias)
  {
    try
    {
      // If the lookup fails, the entry is reported as not holding a private key rather than
      // failing the listing.
      return keyStore.isKeyEntry(alias);
    }
    catch (KeyStoreException ex)
    {
      return false;
    }
  }

  private Optional<X509Certificate> loadCert(KeyStore keyStore, String alias)
  {
    try
    {
      Certificate certificate;
      // getCertificate returns null for an unknown alias, which fails the instanceof test. For a
      // key entry it returns the first certificate of the chain.
      if ((certificate = keyStore.getCertificate(alias)) instanceof X509Certificate x509)
      {
        return Optional.of(x509);
      }
    }
    catch (KeyStoreException ex)
    {
      // The error is logged and the alias is skipped instead of aborting the whole listing.
      LOGGER.error("failed to load certificate " + alias, ex);
    }
    return Optional.empty();
  }
}
