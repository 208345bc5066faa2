package ch.veltavan.ivy.blob.storage.spi;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.nio.file.Path;

/**
 * @param root the root directory of the storage
 * @param path the physical path inside of storage for the binary data
 */
@Experimental
@ExtensionAPI
public record PathResult(Path root, Path path) {
  
}
