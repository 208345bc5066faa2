/*
 * Common node of the resource tree; name() defaults to the last segment of path(), which is empty
 * when the path has no segments.
 */
package ch.veltavan.util.io.resource;

import java.net.URI;
import java.time.Instant;

public interface Resource
{

  default String name()
  {
    return path().name();
  }

  FilePath path();

  FileSystem system();

  FolderResource parent();

  FolderResource root();

  boolean exists();

  boolean delete();

  URI uri();

  Instant lastModifiedTime();

  boolean readonly();

}
