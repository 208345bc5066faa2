package ch.veltavan.ivy.blob.storage.spi;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

/**
 * Sealed, so BlobIdImpl is the only implementation and ids come from of(). A storage resolves
 * either path or legacyPath depending on its legacy flag.
 */
@Experimental
@ExtensionAPI
public sealed interface BlobId permits BlobIdImpl {

  /**
   * The path of a binary inside of a blob storage.
   * Based on the actual physical storage implementation, binaries will get segmented into sub directories.
   * 
   * @return the description of the path
   */
  String path();
  
  /**
   * The legacy path of a binary inside of the managed file storage.
   * 
   * @deprecated legacy path of the managed file storage, use {@link #path()} instead
   * @return the path
   */
  @Deprecated(since = "11.2", forRemoval=true)
  String legacyPath();
  
  /**
   * Both forms are carried together so the same id works whichever layout the storage uses.
   */
  static BlobId of(String path, String legacyPath) {
    return new BlobIdImpl(path, legacyPath);
  }
}
