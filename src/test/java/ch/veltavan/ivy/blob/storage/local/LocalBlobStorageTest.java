/*
 * Writes one blob two folders below a storage root inside a temporary directory and then deletes
 * it. The root folder is expected to still exist as a directory afterwards.
 */
package ch.veltavan.ivy.blob.storage.local;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.blob.storage.spi.BlobIdImpl;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deleting the last blob prunes its empty folders but keeps the storage's root folder. */
class LocalBlobStorageTest
{
  @Test
  void deletingTheLastBlobKeepsTheRoot(@TempDir Path tmp)
  {
    var root = tmp.resolve("files");
    var storage = new LocalBlobStorage(root, false);
    // The key a/b/blob.txt places the blob in nested folders below the root, so the delete leaves
    // folders behind that could be emptied.
    var id = new BlobIdImpl("a/b/blob.txt", "a/b/blob.txt");
    storage.write(id, new ByteArrayInputStream(new byte[] {1}));
    storage.delete(id);
    assertTrue(Files.isDirectory(root));
  }
}
