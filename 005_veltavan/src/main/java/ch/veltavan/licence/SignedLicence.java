package ch.veltavan.licence;

import ch.veltavan.api.API;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A licence together with the signature of its maker. The licence text is a properties file
 * (ISO-8859-1 with unicode escapes, so ASCII only) that holds the licence parameters and the entry
 * <code>signature</code>: the Base64 encoded SHA256withRSA signature of the other entries, sorted by
 * name, each written as <code>name=value</code> and a line feed in UTF-8.
 * <p>
 * Loading a licence does not verify it; see {@link SystemLicence#verify(SignedLicence)}.
 * </p>
 */
public final class SignedLicence
{
  static final String SIGNATURE = "signature";

  private final Licence licence;
  private final String signature;

  private SignedLicence(Licence licence, String signature)
  {
    this.licence = licence;
    this.signature = signature;
  }

  /**
   * @return a loader that reads a signed licence
   */
  public static Loader load()
  {
    return new Loader();
  }

  /**
   * @return a writer that writes this signed licence
   */
  public Saver save()
  {
    return new Saver();
  }

  /**
   * @return the parameters of this licence
   */
  public Licence getLicence()
  {
    return licence;
  }

  /**
   * @return the signature or <code>null</code> if the licence has none
   */
  byte[] getSignature()
  {
    if (signature == null)
    {
      return null;
    }
    try
    {
      return Base64.getMimeDecoder().decode(signature);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }

  /**
   * @return the bytes the signature was made of
   */
  byte[] getSignedContent()
  {
    Properties parameters = licence.getParameters();
    StringBuilder content = new StringBuilder();
    for (String name : new TreeSet<>(parameters.stringPropertyNames()))
    {
      content.append(name).append('=').append(parameters.getProperty(name)).append('\n');
    }
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }

  /**
   * @return <code>true</code> if no licence is installed and the system runs in demo mode
   * @see SystemLicence#isDemo()
   */
  public static boolean isDemo()
  {
    return SystemLicence.isDemo();
  }

  /**
   * @return <code>true</code> if a licence is installed
   * @see SystemLicence#isInstalled()
   */
  public static boolean isInstalled()
  {
    return SystemLicence.isInstalled();
  }

  /**
   * @see SystemLicence#getParam(String)
   */
  public static String getParam(String name)
  {
    return SystemLicence.getParam(name);
  }

  /**
   * @see SystemLicence#getIntParam(String)
   */
  public static int getIntParam(String name)
  {
    return SystemLicence.getIntParam(name);
  }

  /**
   * @see SystemLicence#isParamDefined(String)
   */
  public static boolean isParamDefined(String name)
  {
    return SystemLicence.isParamDefined(name);
  }

  /**
   * Reads a signed licence.
   */
  public static final class Loader
  {
    private Loader()
    {
    }

    public SignedLicence fromFile(File file) throws IOException
    {
      API.checkParameterNotNull(file, "file");
      return fromByteArray(Files.readAllBytes(file.toPath()));
    }

    public SignedLicence fromAsciiOnlyString(String licence) throws IOException
    {
      API.checkParameterNotNull(licence, "licence");
      return fromByteArray(licence.getBytes(StandardCharsets.ISO_8859_1));
    }

    public SignedLicence fromByteArray(byte[] licence) throws IOException
    {
      API.checkParameterNotNull(licence, "licence");
      Properties parameters = new Properties();
      try
      {
        parameters.load(new ByteArrayInputStream(licence));
      }
      catch (IllegalArgumentException ex)
      {
        throw new IOException("Licence is not readable: " + ex.getMessage(), ex);
      }
      String signature = (String) parameters.remove(SIGNATURE);
      if (parameters.isEmpty())
      {
        throw new IOException("Licence contains no licence parameters");
      }
      return new SignedLicence(new Licence(parameters), signature);
    }
  }

  /**
   * Writes a signed licence.
   */
  public final class Saver
  {
    private Saver()
    {
    }

    public String toAsciiOnlyString() throws IOException
    {
      Properties content = licence.getParameters();
      if (signature != null)
      {
        content.setProperty(SIGNATURE, signature);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // the stream variant escapes every character outside of printable ASCII
      content.store(out, null);
      return out.toString(StandardCharsets.ISO_8859_1);
    }
  }
}
