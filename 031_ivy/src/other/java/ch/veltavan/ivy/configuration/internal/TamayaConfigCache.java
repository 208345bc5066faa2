/*
 * Keeps the configuration of the previous run in a properties file and reads it back as a
 * TamayaConfig. The file path is either given directly or derived lazily from the global
 * injector's temp-file access, using the name plus ".properties". The last-run config is loaded
 * from that file at most once per instance. cache() forces that load before overwriting the file,
 * so getLastRunConfig keeps returning the earlier run's values. Password properties are written as
 * ${decrypt:...} expressions, which the expression resolution filter added on load is meant to
 * resolve.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.ConfigurationMeta;
import ch.veltavan.ivy.configuration.restricted.resolver.IvyExpressionResolutionFilter;
import ch.veltavan.log.Logger;
import ch.veltavan.util.crypto.CryptoUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.tamaya.ConfigurationProvider;
import org.apache.tamaya.core.propertysource.SimplePropertySource;
import org.apache.tamaya.events.FrozenPropertySource;

public class TamayaConfigCache {
  private static final Logger LOGGER = Logger.getPackageLogger(TamayaConfigCache.class);

  private final String name;
  private Path configCachePropertiesFile;
  /**
   * Lazily filled by loadLastRunConfig. Once set, it is never reloaded, even after cache()
   * rewrites the file.
   */
  private TamayaConfig lastRunConfig;

  public TamayaConfigCache(String name) {
    this.name = name;
  }

  public TamayaConfigCache(Path configCachePropertiesFile) {
    // The name stays empty because the given path means the name-based temp file is never derived.
    this("");
    this.configCachePropertiesFile = configCachePropertiesFile;
  }

  public TamayaConfig getLastRunConfig() {
    loadLastRunConfig();
    return lastRunConfig;
  }

  private void loadLastRunConfig() {
    if (lastRunConfig == null) {
      lastRunConfig = loadFromFile();
    }
  }

  private Path getConfigChachePropertiesFile() {
    if (configCachePropertiesFile == null) {
      var fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
      configCachePropertiesFile = fileAccess.getTempFile(name + ".properties").toPath();
    }
    return configCachePropertiesFile;
  }

  public void cache(TamayaConfig tamayaConfig) {
    // Must run before the file is written; otherwise the last-run config would be read from the
    // new contents.
    loadLastRunConfig();
    var chachePropertiesFile = getConfigChachePropertiesFile();
    try {
      var config = chachePropertiesFile.getParent();
      // A failure to create the directory is rethrown unchecked, but a failure to write the file
      // below is only logged.
      if (!Files.isDirectory(config)) {
        Files.createDirectories(config);
      }
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    try (var outputStream = Files.newOutputStream(chachePropertiesFile)) {
      var properties = encryptPasswordProperties(tamayaConfig);
      properties.store(outputStream, "Cached Configuration");
    } catch (IOException ex) {
      LOGGER.warn("Could not cache configuration to: {0}", ex, chachePropertiesFile);
    }
  }

  private static Properties encryptPasswordProperties(TamayaConfig tamayaConfig) {
    var tamayaProperties = tamayaConfig.getProperties();
    for (var key : tamayaProperties.keySet()) {
      if (tamayaConfig.isPassword(key)) {
        var propertyValue = tamayaProperties.get(key);
        try {
          tamayaProperties.put(key, encryptValue(propertyValue));
        } catch (CryptoUtil.EncryptionFailedException ex) {
          // If encryption fails, the password is masked rather than written in clear text, so that
          // value cannot be restored from the cache.
          tamayaProperties.put(key, "*****");
          LOGGER.warn("Could not encrypt password for key {0}, replace value with ***** in last run config cache", ex, key);
        }
      }
    }
    var properties = new Properties();
    properties.putAll(tamayaProperties);
    return properties;
  }

  private static String encryptValue(String propertyValue) throws CryptoUtil.EncryptionFailedException {
    // An encrypted value X is stored as "${decrypt:X}".
    return "${decrypt:" + CryptoUtil.encrypt(propertyValue) + "}";
  }

  private TamayaConfig loadFromFile() {
    // Loading runs inside the Tamaya class loader context returned by Configuration.
    return Configuration.createTamayaClassLoaderContext()
            .callUncheckedInContext(() -> loadTamayaConfig());
  }

  private TamayaConfig loadTamayaConfig() {
    var builder = ConfigurationProvider.getConfigurationContextBuilder()
            .addPropertyFilters(new IvyExpressionResolutionFilter());
    var chachePropertiesFile = getConfigChachePropertiesFile();
    // A missing file gives a configuration with no property sources, and so no values.
    if (Files.exists(chachePropertiesFile)) {
      // The file's properties are frozen at load time, so later writes to the file do not change
      // this config.
      builder.addPropertySources(FrozenPropertySource.of(new SimplePropertySource(chachePropertiesFile.toFile())));
    }
    return new TamayaConfig(new ConfigurationMeta(), ConfigurationProvider.createConfiguration(builder.build()), null,
            null);
  }
}
