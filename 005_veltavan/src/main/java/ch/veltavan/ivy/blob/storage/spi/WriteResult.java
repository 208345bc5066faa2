package ch.veltavan.ivy.blob.storage.spi;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

/**
 * Wrapper for attributes from a {@link BlobStorage#write(BlobId, java.io.InputStream)}
 */
@Experimental
@ExtensionAPI
public sealed interface WriteResult permits WriteResultImpl{

  /**
   * The physical size of the stored data.
   * 
   * @return accessing the same physical content via different IDs must return the same size.
   */
  long size();

  /**
   * Sole way to create a WriteResult, since the interface is sealed to WriteResultImpl.
   * LocalBlobStorage passes the on-disk file size.
   */
  static WriteResult of(long size) {
    return new WriteResultImpl(size);
  }
}
