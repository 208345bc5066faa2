/*
 * Stores blobs as plain files under one root directory and maps each BlobId to a file by resolving
 * either its legacy path or its regular path against that root. The choice between the two is
 * fixed at construction. read, write, delete and move first resolve the path with toPath. Except
 * when delete finds no file, each then rejects any path that, once made absolute and normalized,
 * falls outside the root. write and move create missing parent directories before touching the
 * file, and delete afterwards removes directories the deletion left empty. IOExceptions are
 * rethrown wrapped in a RuntimeException.
 */
package ch.veltavan.ivy.blob.storage.local;

import ch.veltavan.ivy.blob.storage.spi.BlobId;
import ch.veltavan.ivy.blob.storage.spi.BlobStorage;
import ch.veltavan.ivy.blob.storage.spi.PathResult;
import ch.veltavan.ivy.blob.storage.spi.WriteResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class LocalBlobStorage implements BlobStorage {

  private final Path root;
  /**
   * Decides which BlobId string toPath resolves, and usingLegacyPath reports it unchanged.
   */
  private final boolean useLegacyPath;

  public LocalBlobStorage(Path root, boolean useLegacyPath) {
    this.root = root;
    this.useLegacyPath = useLegacyPath;
  }

  @Override
  public boolean usingLegacyPath() {
    return useLegacyPath;
  }

  @Override
  public InputStream read(BlobId id) {
    try {
      Path path = toPath(id);
      verifyTargetPathIsUnderRoot(path);
      return Files.newInputStream(path);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public PathResult readAsPath(BlobId id) {
    return new PathResult(root, toPath(id));
  }

  @Override
  public WriteResult write(BlobId id, InputStream in) {
    Path path = toPath(id);
    verifyTargetPathIsUnderRoot(path);

    Path dir = path.getParent();
    try {
      // Parent directories are created first so that the copy also works for an id whose directory
      // does not exist yet; createDirectories builds every missing level.
      if (!Files.exists(dir)) {
        Files.createDirectories(dir);
      }
      // REPLACE_EXISTING makes a second write to the same id overwrite the file, and the size
      // returned is read back from disk after the copy.
      Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
      return WriteResult.of(Files.size(path));
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void delete(BlobId id) {
    try {
      Path path = toPath(id);
      // Deleting an id that has no file is a no-op rather than an error.
      if (!Files.exists(path)) {
        return; // no action
      }
      verifyTargetPathIsUnderRoot(path);
      Files.delete(path);
      // Removes the directories that became empty, so deleting the last blob in a directory also
      // removes that directory.
      deleteEmptyParentDirs(path.getParent());
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void move(BlobId from, BlobId to) {
    Path source = toPath(from);
    Path target = toPath(to);

    verifyTargetPathIsUnderRoot(source);
    verifyTargetPathIsUnderRoot(target);
    try {
      if (!Files.exists(target.getParent())) {
        Files.createDirectories(target.getParent());
      }
      // No copy options are passed, so Files.move throws FileAlreadyExistsException when the
      // target file already exists.
      Files.move(source, target);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private Path toPath(BlobId id) {
    if (useLegacyPath) {
      return root.resolve(id.legacyPath());
    }
    return root.resolve(id.path());
  }

  /**
   * Walks upward and deletes each directory while it has no entries. It stops at the first
   * directory that still has any, or at the root directory, which is never deleted.
   */
  private void deleteEmptyParentDirs(Path directory) {
    // Both sides are made absolute and normalized, so the comparison also holds when root was
    // given as a relative path; null ends the walk at the top of the filesystem.
    if (directory == null
        || directory.toAbsolutePath().normalize().equals(root.toAbsolutePath().normalize())) {
      return;
    }
    try {
      try (Stream<Path> list = Files.list(directory)) {
        var count = list.count();
        if (count > 0) {
          // stop clean up
          return;
        }
      }
      Files.delete(directory);
      deleteEmptyParentDirs(directory.getParent());
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private void verifyTargetPathIsUnderRoot(Path target) {
    var normalizedRoot = root.toAbsolutePath().normalize();
    var normalizedTarget = target.toAbsolutePath().normalize();
    // Path.startsWith compares whole name elements, so root /data/documents rejects
    // /data/documents2/x, and root/a/../../x normalizes to a path outside root and is rejected.
    if (!normalizedTarget.startsWith(normalizedRoot)) {
      throw new IllegalArgumentException("Files outside of root directory cannot be handled '" + root + "'");
    }
  }

}
