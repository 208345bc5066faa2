/*
 * Wraps a zip file as a writable NIO file system through the jar: URI scheme. Entries are copied
 * in with the file APIs and written to disk when the Zipper is closed.
 */
package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class Zipper implements Closeable
{
  private final FileSystem zipFs;

  public Zipper(Path zipFile) throws IOException
  {
    URI zipUri = URI.create("jar:"+zipFile.toUri());
    // create=true makes a new archive when the file is absent.
    this.zipFs = FileSystems.newFileSystem(zipUri, Map.of("create", Boolean.TRUE.toString()));
  }

  public void addDir(Path dir) throws IOException
  {
    if (!Files.exists(dir))
    {
      return;
    }
    try (var walker = Files.walk(dir))
    {
      walker.forEach(src -> {
        // The walk starts at dir itself, whose empty relative path is skipped; parents come before
        // children, so every copy finds its directory already present.
        String relative = dir.relativize(src).toString();
        try
        {
          if (relative.isEmpty())
          {
            return;
          }
          Path zipPath = zipFs.getPath(relative);
          if (!Files.exists(zipPath))
          {
            Files.copy(src, zipPath);
          }
        }
        catch (Exception ex)
        {
          throw new RuntimeException("Failed to zip "+dir, ex);
        }
      });
    }
  }

  public Path getPath(String first, String... more)
  {
    return zipFs.getPath(first, more);
  }

  @Override
  public void close() throws IOException
  {
    zipFs.close();
  }
}
