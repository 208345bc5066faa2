/*
 * Exposes the trust store and key store files from the SSL client settings as configuration files.
 * Each entry pairs the store's current path with its original path, and the list is returned at
 * priority 10.
 */
package ch.veltavan.ivy.ssl.config;

import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;

import java.util.List;

public class SslConfigFileProvider implements ConfigFileProvider
{
  @Override
  public List<ConfigFile> configs()
  {
    var settings = SslClientSettings.instance();
    var keyStore = settings.getKeyStore();
    var keyStoreFile = ConfigFile.create()
            .file(keyStore.getPath())
            .originalFile(keyStore.getOriginalPath())
            .toConfigFile();
    var trustStore = settings.getTrustStore();
    var trustStoreFile = ConfigFile.create()
          .file(trustStore.getPath())
          .originalFile(trustStore.getOriginalPath())
          .toConfigFile();
    // The trust store always comes first in the list, then the key store.
    return List.of(trustStoreFile, keyStoreFile);
  }

  @Override
  public int getPriority()
  {
    return 10;
  }
}
