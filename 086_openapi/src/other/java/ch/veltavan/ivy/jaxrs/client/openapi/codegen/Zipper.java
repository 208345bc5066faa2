/*
 * Wraps a zip or jar file as a Java NIO zip filesystem, so that directory trees and single files
 * can be written into it with ordinary Files calls. The archive is written to disk when the Zipper
 * is closed.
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
import java.util.stream.Stream;

import lombok.SneakyThrows;

public class Zipper implements Closeable {

  private final FileSystem zipFs;

  public Zipper(Path zipFile) throws IOException {
    URI zipUri = URI.create("jar:" + zipFile.toUri());
    // The create option makes the filesystem build a new archive when the file does not exist yet.
    this.zipFs = FileSystems.newFileSystem(zipUri, Map.of("create", Boolean.TRUE.toString()));
  }

  @SneakyThrows
  public void addDir(Path dir) throws IOException {
    if (!Files.exists(dir)) {
      return;
    }
    try (Stream<Path> walk = Files.walk(dir)) {
      walk.forEach(p -> {
        var relativizedPath = dir.relativize(p).toString();
        try {
          // The first element of the walk is dir itself; its relative path is empty and it gets no
          // entry of its own.
          if (relativizedPath.isEmpty()) {
            return;
          }
          var pathInZipFile = zipFs.getPath(relativizedPath);
          // Files.walk lists a directory before its contents, so parent entries exist before their
          // files are copied; entries that already exist are left untouched.
          if (!Files.exists(pathInZipFile)) {
            Files.copy(p, pathInZipFile);            
          }
        } catch (Exception ex) {
          throw new RuntimeException("Failed to zip " + dir, ex);
        }
      });
    }
  }

  public Path getPath(String first, String... more) {
    return zipFs.getPath(first, more);
  }

  @Override
  public void close() throws IOException {
    this.zipFs.close();
  }

}
