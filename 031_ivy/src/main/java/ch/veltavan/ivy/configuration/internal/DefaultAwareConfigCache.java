/*
 * Keeps the configuration of the last run in a properties file and reads it back. Both
 * getLastRunConfig and cache load the file at most once into lastRunConfig. The file path is
 * either given or resolved from the work directory on first use. cache writes every non-null
 * value, with password and hash values stored encrypted.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.internal.source.PropertiesFilePropertySource;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;
import ch.veltavan.log.Logger;
import ch.veltavan.util.crypto.CryptoUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class DefaultAwareConfigCache
{
  private static final Logger LOGGER = Logger.getPackageLogger(DefaultAwareConfigCache.class);

  private final String name;
  private Path configCachePropertiesFile;
  /**
   * Filled from the file on first access and then kept; writing the file later does not replace
   * it.
   */
  private DefaultAwareConfiguration lastRunConfig;

  public DefaultAwareConfigCache(String name)
  {
    this.name = name;
  }

  public DefaultAwareConfigCache(Path configCachePropertiesFile)
  {
    this("");
    this.configCachePropertiesFile = configCachePropertiesFile;
  }

  public DefaultAwareConfiguration getLastRunConfig()
  {
    loadLastRunConfig();
    return lastRunConfig;
  }

  private void loadLastRunConfig()
  {
    if (lastRunConfig == null)
    {
      lastRunConfig = loadFromFile();
    }
  }

  /**
   * Resolved lazily through the global injector as "<name>.properties" in the work directory.
   */
  private Path getConfigCachePropertiesFile()
  {
    if (configCachePropertiesFile == null)
    {
      var fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
      configCachePropertiesFile = fileAccess.work().resolve(name + ".properties");
    }
    return configCachePropertiesFile;
  }

  public void cache(DefaultAwareConfiguration config)
  {
    // Loading before the write makes lastRunConfig hold the file content from before this call, so
    // getLastRunConfig keeps returning the previous run's values rather than the ones just cached.
    loadLastRunConfig();
    var cachePropertiesFile = getConfigCachePropertiesFile();
    try
    {
      var dir = cachePropertiesFile.getParent();
      if (!Files.isDirectory(dir))
      {
        Files.createDirectories(dir);
      }
    }
    catch (IOException ex)
    {
      // A directory that cannot be created aborts the call, while a failed write below is only
      // logged.
      throw new RuntimeException(ex);
    }
    try (var outputStream = Files.newOutputStream(cachePropertiesFile))
    {
      toProperties(config).store(outputStream, "Cached Configuration");
    }
    catch (IOException ex)
    {
      LOGGER.warn("Could not cache configuration to: {0}", ex, cachePropertiesFile);
    }
  }

  private static Properties toProperties(DefaultAwareConfiguration config)
  {
    var properties = new Properties();
    for (var property : config.properties().values())
    {
      var key = property.key();
      var value = property.value();
      if (value == null)
      {
        // Null values are skipped because Properties, being a Hashtable, throws on null values.
        continue;
      }
      if (config.meta().isPassword(key) || config.meta().isHash(key))
      {
        try
        {
          // Written as a ${decrypt:...} expression, which the decryption resolver reverses on load.
          value = "${decrypt:" + CryptoUtil.encrypt(value) + "}";
        }
        catch (CryptoUtil.EncryptionFailedException ex)
        {
          // If encryption fails, a mask is stored, so the clear value does not reach the file; the
          // key then reads as the mask on the next load.
          value = "*****";
          LOGGER.warn("Could not encrypt password for key {0}, replace value with ***** in last run config cache", ex, key);
        }
      }
      properties.put(key, value);
    }
    return properties;
  }

  private DefaultAwareConfiguration loadFromFile()
  {
    var context = ConfigurationContext.create();
    var cachePropertiesFile = getConfigCachePropertiesFile();
    // A missing file yields an empty config rather than an error.
    if (Files.exists(cachePropertiesFile))
    {
      context.source(new PropertiesFilePropertySource("", cachePropertiesFile, false, "last run"));
    }
    // Built with empty metadata, so nothing read from the cache is treated as a password or hash.
    return new DefaultAwareConfiguration(new ConfigurationMetadata(), context.build());
  }
}
