/*
 * Named resource tree exposing a root folder; close() throws no checked IOException.
 */
package ch.veltavan.util.io.resource;

import java.io.Closeable;

public interface FileSystem extends Closeable
{
  String name();

  RootFolder root();

  FileSystemProvider provider();

  @Override
  void close();
}
