package ch.veltavan.ivy.blob.storage.spi;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.util.Optional;

/**
 * A file storage configuration.
 */
@Experimental
@ExtensionAPI
public interface BlobStorageConfig {

  /**
   * Get a config value.
   * 
   * @param key for config value without the (folder separator) "." prefix.
   *
   * @return the value if present
   */
  Optional<String> get(String key);
}
