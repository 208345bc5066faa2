/*
 * Reads blob storage settings from the global configuration, placing each requested key under the
 * prefix key given at construction.
 */
package ch.veltavan.ivy.blob.storage.spi.impl;

import ch.veltavan.ivy.blob.storage.spi.BlobStorageConfig;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.Optional;

public class BlobStorageConfigImpl implements BlobStorageConfig {

  private final ConfigKey prefix;

  public BlobStorageConfigImpl(ConfigKey prefix) {
    this.prefix = prefix;
  }

  @Override
  public Optional<String> get(String key) {
    // Appends the key to the prefix and looks it up in the shared configuration instance on every
    // call, so nothing is cached here.
    return IConfiguration.instance().get(prefix.append(key));
  }

}
