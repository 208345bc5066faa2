package ch.veltavan.licence;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.config.NewLicenceFileInstaller;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.lang3.StringUtils;

public class LicenceInstaller
{
  /**
   * Resolved through the global injector so that the injected fileAccess field is populated; an
   * instance made with new would have it null.
   */
  public static void install()
  {
    instance().execute();
  }

  public static LicenceInstaller instance()
  {
    return DiCore.getGlobalInjector().getInstance(LicenceInstaller.class);
  }

  @Inject
  private IFileAccess fileAccess;

  private void execute()
  {
    SignedLicence licence = getLicence();
    // Neither source yielded a licence, so the currently installed system licence is left as it
    // is.
    if (licence == null)
    {
      return;
    }
    SystemLicence.install(licence);
  }

  /**
   * Reads the licence of this system without installing it. A licence in the 'Licence'
   * configuration property takes precedence; licence files are only scanned when that property is
   * absent.
   *
   * @return licence or null if no licence was found
   */
  public SignedLicence getLicence()
  {
    return getLicenceFromConfiguration().orElseGet(this::getLicenceFromFile);
  }

  private static Optional<SignedLicence> getLicenceFromConfiguration()
  {
    return IConfiguration.instance().get("Licence").map(LicenceInstaller::loadFromString);
  }

  private SignedLicence getLicenceFromFile()
  {
    return getLicenceFromFile(fileAccess);
  }

  /**
   * Finds and loads the first licence file found
   * 
   * @param configDir configuration directory of IvyEngine/designer
   * @return licence or null if no licence was found
   */
  public static SignedLicence getLicenceFromFile(Path configDir)
  {
    if (!Files.isDirectory(configDir))
    {
      return null;
    }
    // Same selection as for the configuration files of this system: *.lic files directly in the
    // directory, demo.lic excluded, the first one by name.
    try (Stream<Path> files = Files.list(configDir))
    {
      return files
              .filter(Files::isRegularFile)
              .map(Path::toFile)
              .filter(NewLicenceFileInstaller.LICENCE_FILE_FILTER::accept)
              .filter(file -> !StringUtils.equalsIgnoreCase(file.getName(), "demo.lic"))
              .sorted()
              .findFirst()
              .map(LicenceInstaller::loadFromFile)
              .orElse(null);
    }
    catch (IOException ex)
    {
      throw new RuntimeLicenceException("Fail to read licence directory " + configDir, ex);
    }
  }

  private static SignedLicence getLicenceFromFile(IFileAccess fileAccess)
  {
    // demo.lic is ignored in any letter case; if several licence files remain, only the first one
    // returned is loaded.
    return fileAccess.getConfigurationFiles(NewLicenceFileInstaller.LICENCE_FILE_FILTER, FalseFileFilter.INSTANCE).stream()
            .filter(file -> !StringUtils.equalsIgnoreCase(file.getName(), "demo.lic")).findFirst()
            .map(LicenceInstaller::loadFromFile)
            .orElse(null);
  }

  private static SignedLicence loadFromString(String licenceString)
  {
    try
    {
      return SignedLicence.load().fromAsciiOnlyString(licenceString);
    }
    catch (IOException ex)
    {
      // A malformed property value fails with an exception; it never falls back to a licence file.
      throw new RuntimeLicenceException("Fail to read licence from configuration property 'Licence'. "
              + "Configured value is " + licenceString, ex);
    }
  }

  private static SignedLicence loadFromFile(File file)
  {
    try
    {
      return SignedLicence.load().fromFile(file);
    }
    catch (IOException ex)
    {
      throw new RuntimeLicenceException("Fail to read licence file " + file.getAbsolutePath(), ex);
    }
  }
}
