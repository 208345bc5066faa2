package ch.veltavan.ivy.blob.storage.spi;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

/**
 * Factory for creation of a file storage provider.
 */
@Experimental
@ExtensionAPI
public interface BlobStorageFactory {

  /**
   * The id of this storage, used for configuration.
   * Each application must max. register one file storage with this id.
   * 
   * @return some unique id for identification of storage
   */
  String id();

  /**
   * Create a file storage for given context.
   * Each application must max. register one file storage.
   * 
   * @param context of the file storage target
   * @return the created storage for the context
   */
  BlobStorage create(BlobStorageContext context);
}
