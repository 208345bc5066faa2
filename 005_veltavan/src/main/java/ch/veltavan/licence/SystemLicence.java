package ch.veltavan.licence;

import ch.veltavan.api.API;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * The licence installed in this system.
 * <p>
 * Without an installed licence the system runs in demo mode. An installed licence counts only if
 * its signature verifies against the product's public key and it has not expired; until then the
 * licence parameters are not used and the server refuses the standard and enterprise modes.
 * </p>
 */
public final class SystemLicence
{
  /**
   * The product's public key (X.509 encoded RSA key), as a resource beside this class. The source
   * tree holds no key, so no licence verifies.
   */
  private static final String PUBLIC_KEY_RESOURCE = "licence-public-key.der";
  private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

  private static volatile Installed installed;

  private SystemLicence()
  {
  }

  /**
   * Installs the licence as the licence of this system. The licence is installed even if it fails
   * its verification, so that the server can report the problem; it is then not valid.
   *
   * @param licence the licence to install
   */
  public static void install(SignedLicence licence)
  {
    API.checkParameterNotNull(licence, "licence");
    installed = new Installed(licence, isSignatureValid(licence));
  }

  /**
   * Verifies the licence: its signature must match the product's public key and it must not have
   * expired.
   *
   * @param licence the licence to verify
   * @throws InvalidLicenceException if the licence is not valid
   */
  public static void verify(SignedLicence licence) throws InvalidLicenceException
  {
    API.checkParameterNotNull(licence, "licence");
    verifySignature(licence);
    verifyNotExpired(licence.getLicence(), LocalDate.now());
  }

  /**
   * @throws InvalidLicenceException if no valid licence is installed
   */
  public static void verifyStandard() throws InvalidLicenceException
  {
    Installed current = installed;
    if (current == null)
    {
      throw new InvalidLicenceException("No licence installed");
    }
    verify(current.licence);
  }

  /**
   * @throws InvalidLicenceException if no valid licence of the enterprise edition is installed
   */
  public static void verifyEnterprise() throws InvalidLicenceException
  {
    verifyStandard();
    if (!installed.licence.getLicence().isEnterprise())
    {
      throw new InvalidLicenceException("Installed licence is not an 'Enterprise Edition' licence");
    }
  }

  /**
   * @return <code>true</code> if no licence is installed, so the system runs in demo mode
   */
  public static boolean isDemo()
  {
    return installed == null;
  }

  /**
   * @return <code>true</code> if a licence is installed, valid or not
   */
  public static boolean isInstalled()
  {
    return installed != null;
  }

  /**
   * @return <code>true</code> if a licence is installed whose signature verifies and that has not
   *         expired
   */
  public static boolean isValid()
  {
    Installed current = installed;
    return current != null && current.signatureValid && !isExpiredAt(current.licence.getLicence(), LocalDate.now());
  }

  /**
   * @return <code>true</code> if the installed licence is valid and of the enterprise edition
   */
  public static boolean isEnterprise()
  {
    return isValid() && installed.licence.getLicence().isEnterprise();
  }

  /**
   * @return <code>true</code> if the installed licence is genuine but has expired
   */
  public static boolean isExpired()
  {
    return isExpiredAt(LocalDate.now());
  }

  /**
   * @param date the date to check
   * @return <code>true</code> if the installed licence is genuine and is no longer valid on the given
   *         date
   */
  public static boolean isExpiredAt(LocalDate date)
  {
    Installed current = installed;
    if (current == null || !current.signatureValid)
    {
      return false;
    }
    return isExpiredAt(current.licence.getLicence(), date);
  }

  /**
   * @return the last day on which the installed genuine licence is valid or <code>null</code> if
   *         it does not expire or there is none
   */
  public static LocalDate getValidUntil()
  {
    Installed current = installed;
    if (current == null || !current.signatureValid)
    {
      return null;
    }
    try
    {
      return current.licence.getLicence().getValidUntil();
    }
    catch (InvalidLicenceException ex)
    {
      return null;
    }
  }

  /**
   * @return the licence parameters of the valid installed licence; without one, a licence without
   *         parameters
   */
  public static Licence licence()
  {
    if (isValid())
    {
      return installed.licence.getLicence();
    }
    return Licence.NONE;
  }

  /**
   * @return the installed licence, valid or not
   */
  public static Optional<SignedLicence> signedLicence()
  {
    Installed current = installed;
    return Optional.ofNullable(current == null ? null : current.licence);
  }

  /**
   * @param name name of the licence parameter
   * @return value of the parameter of the valid installed licence or <code>null</code>
   */
  public static String getParam(String name)
  {
    return licence().getParameter(name);
  }

  /**
   * @param name name of the licence parameter
   * @return <code>true</code> if the valid installed licence defines the parameter
   */
  public static boolean isParamDefined(String name)
  {
    return StringUtils.isNotBlank(getParam(name));
  }

  /**
   * @param name name of the licence parameter, usually a limit
   * @return value of the parameter or <code>0</code> if it is not defined (limits of
   *         <code>0</code> mean no limit)
   * @throws RuntimeLicenceException if the value is not a number
   */
  public static int getIntParam(String name)
  {
    String value = getParam(name);
    if (StringUtils.isBlank(value))
    {
      return 0;
    }
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException ex)
    {
      throw new RuntimeLicenceException("Licence parameter '" + name + "' is not a number: " + value, ex);
    }
  }

  private static boolean isSignatureValid(SignedLicence licence)
  {
    try
    {
      verifySignature(licence);
      return true;
    }
    catch (InvalidLicenceException ex)
    {
      return false;
    }
  }

  private static void verifySignature(SignedLicence licence) throws InvalidLicenceException
  {
    byte[] signature = licence.getSignature();
    if (signature == null || signature.length == 0)
    {
      throw new InvalidLicenceException("Licence is not signed");
    }
    PublicKey publicKey = publicKey();
    try
    {
      Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
      verifier.initVerify(publicKey);
      verifier.update(licence.getSignedContent());
      if (!verifier.verify(signature))
      {
        throw new InvalidLicenceException("Licence signature is not valid");
      }
    }
    catch (GeneralSecurityException ex)
    {
      throw new InvalidLicenceException("Licence signature can not be verified", ex);
    }
  }

  private static PublicKey publicKey() throws InvalidLicenceException
  {
    try (InputStream in = SystemLicence.class.getResourceAsStream(PUBLIC_KEY_RESOURCE))
    {
      if (in == null)
      {
        throw new InvalidLicenceException("Licence can not be verified: the product's public key is not available");
      }
      return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
    }
    catch (IOException | GeneralSecurityException ex)
    {
      throw new InvalidLicenceException("Licence can not be verified: the product's public key is not readable", ex);
    }
  }

  private static void verifyNotExpired(Licence licence, LocalDate date) throws InvalidLicenceException
  {
    LocalDate validUntil = licence.getValidUntil();
    if (validUntil != null && validUntil.isBefore(date))
    {
      throw new InvalidLicenceException("Licence has expired at " + validUntil);
    }
  }

  private static boolean isExpiredAt(Licence licence, LocalDate date)
  {
    try
    {
      verifyNotExpired(licence, date);
      return false;
    }
    catch (InvalidLicenceException ex)
    {
      return true;
    }
  }

  private static final class Installed
  {
    private final SignedLicence licence;
    private final boolean signatureValid;

    private Installed(SignedLicence licence, boolean signatureValid)
    {
      this.licence = licence;
      this.signatureValid = signatureValid;
    }
  }
}
