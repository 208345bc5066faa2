package ch.veltavan.lib.logging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.composite.CompositeConfiguration;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * Builds the Log4j configuration from a default XML configuration and, if the file exists, a
 * customization XML configuration that is merged over it (as Log4j's composite configuration does:
 * what the customization declares wins).
 */
public class Log4jConfigurationFactory extends ConfigurationFactory
{
  private final URL defaultConfiguration;
  private final Path customizationFile;

  /**
   * @param defaultConfiguration the default XML configuration
   * @param customizationFile an XML configuration that customizes the default; may be missing
   */
  public Log4jConfigurationFactory(URL defaultConfiguration, Path customizationFile)
  {
    this.defaultConfiguration = defaultConfiguration;
    this.customizationFile = customizationFile;
  }

  @Override
  protected String[] getSupportedTypes()
  {
    return new String[] {".xml", "*"};
  }

  /**
   * The given source is not used; the default and the customization files are read.
   */
  @Override
  public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source)
  {
    List<AbstractConfiguration> configurations = new ArrayList<>();
    try
    {
      if (defaultConfiguration != null)
      {
        try (InputStream in = defaultConfiguration.openStream())
        {
          configurations.add(new XmlConfiguration(loggerContext, new ConfigurationSource(in, defaultConfiguration)));
        }
      }
      if (customizationFile != null && Files.isRegularFile(customizationFile))
      {
        try (InputStream in = Files.newInputStream(customizationFile))
        {
          configurations.add(new XmlConfiguration(loggerContext,
                  new ConfigurationSource(in, customizationFile.toFile())));
        }
      }
    }
    catch (IOException ex)
    {
      StatusLogger.getLogger().error("Could not read logging configuration", ex);
    }
    if (configurations.isEmpty())
    {
      return null;
    }
    if (configurations.size() == 1)
    {
      return configurations.get(0);
    }
    return new CompositeConfiguration(configurations);
  }
}
