/*
 * Folder node that resolves files, folders and resources by relative path. Each varargs overload
 * builds a FilePath with FilePath.of, which splits on '/' and drops null or blank segments, then
 * delegates to the FilePath variant, so findFile("a/b") and findFile("a", "b") resolve alike. file
 * and folder return a resource directly, while the find methods wrap their result in Optional.
 */
package ch.veltavan.util.io.resource;

import java.util.Optional;
import java.util.stream.Stream;

public interface FolderResource extends Resource
{
  default FileResource file(String... segments)
  {
    return file(FilePath.of(segments));
  }

  FileResource file(FilePath path);

  default FolderResource folder(String... segments)
  {
    return folder(FilePath.of(segments));
  }

  FolderResource folder(FilePath path);

  default Optional<FileResource> findFile(String... segments)
  {
    return findFile(FilePath.of(segments));
  }

  Optional<FileResource> findFile(FilePath path);

  default Optional<FolderResource> findFolder(String... segments)
  {
    return findFolder(FilePath.of(segments));
  }

  Optional<FolderResource> findFolder(FilePath path);

  default Optional<Resource> findResource(String... segments)
  {
    return findResource(FilePath.of(segments));
  }

  Optional<Resource> findResource(FilePath path);

  Stream<FileResource> files();

  Stream<FolderResource> folders();

  Stream<Resource> resources();

  FolderResource create();

  Stream<FileResource> allFiles();

  Stream<FolderResource> allFolders();
}
