package ch.veltavan.ivy.ulc;

import ch.veltavan.anything.Anything;

import java.io.File;
import java.io.IOException;

/**
 * An extension of the rich dialog client: a folder of libraries under the extensions folder of
 * the rich dialog libraries, described by its configuration file (extension.any) with its
 * "version", its "mainJar" (the file name of its main library without version and ".jar") and the
 * "information" of its JNLP file.
 */
public class UlcExtension
{
  static final String CONFIGURATION_FILE = "extension.any";

  private final String fName;
  private final Anything fConfiguration;

  private UlcExtension(String name, Anything configuration)
  {
    fName = name;
    fConfiguration = configuration;
  }

  /**
   * Reads the extension from its folder.
   * @throws IOException if its configuration can not be read
   */
  static UlcExtension read(File folder) throws IOException
  {
    return new UlcExtension(folder.getName(), Anything.read(new File(folder, CONFIGURATION_FILE)));
  }

  public String getName()
  {
    return fName;
  }

  public String getVersion()
  {
    return fConfiguration.safeGet("version").asString("");
  }

  /**
   * @return the file name of the main library without version and ".jar", by default the name of
   *         the extension
   */
  public String getMainJarWithoutExtension()
  {
    return fConfiguration.safeGet("mainJar").asString(fName);
  }

  /**
   * @return the file name of the main library: its name, "-", the version and ".jar"
   */
  public String getMainJarWithVersion()
  {
    return getMainJarWithoutExtension() + "-" + getVersion() + ".jar";
  }

  public Anything getConfiguration()
  {
    return fConfiguration;
  }
}
