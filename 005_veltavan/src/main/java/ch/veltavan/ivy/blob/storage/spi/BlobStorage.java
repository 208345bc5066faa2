package ch.veltavan.ivy.blob.storage.spi;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.io.InputStream;

/**
 * The physical storage facade for blobs.
 */
@Experimental
@ExtensionAPI
public interface BlobStorage {

  /**
   * Read the binary data from storage as stream.
   * <p>
   * If the caller cannot handle input streams, use {@link #readAsPath(BlobId)} instead.
   * 
   * @param id of the blob to read
   * @return the binary stream
   */
  InputStream read(BlobId id);

  /**
   * Read the binary as physical path.
   * 
   * @param id of the blob to read
   * @return the result
   */
  PathResult readAsPath(BlobId id);

  /**
   * Stores binary data into storage.
   * <p>
   * There is no guarantee that this call ends up writing the binary twice (e.g. deduplication).
   * The caller should not expect the same binary data on two different object ids.
   * 
   * @param id of the blob to write
   * @param in the input stream will get read for persistence
   * @return the binary file size which is stored
   */
  WriteResult write(BlobId id, InputStream in);

  /**
   * Deletes the binary data from storage.
   * 
   * @param id of the blob to delete
   */
  void delete(BlobId id);

  /**
   * Makes a move operation to re-align a binary in the physical storage.
   * 
   * @param from source id
   * @param to target id where the data must end up after move
   */
  void move(BlobId from, BlobId to);

  /**
   * @return <code>true</code> if storage uses legacy (managed file storage,
   *         data/files) path format
   */
  default boolean usingLegacyPath() {
    // Storages that keep no legacy layout rely on this default. LocalBlobStorage overrides it to
    // return its configured UseLegacyPath flag, which also decides whether blob ids resolve
    // through legacyPath() or path().
    return false;
  }
}
