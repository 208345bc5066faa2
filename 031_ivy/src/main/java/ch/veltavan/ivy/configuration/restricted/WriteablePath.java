/*
 * Picks a directory to write into: the given path when PathUtils reports it writeable, otherwise
 * an alternative location seeded with a copy of the path's files. Copying skips files already
 * present at the target, so changes made there survive repeated calls to make.
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.io.PathUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Provides a writeable location for a path: if the path itself is not writeable,
 * its files are copied to the alternative writeable location, which is used instead.
 */
public class WriteablePath
{
  private final Path path;
  private final Path writeable;

  public WriteablePath(Path file, Path writeable)
  {
    this.path = file;
    this.writeable = writeable;
  }

  public Path make()
  {
    if (PathUtils.isWriteable(path))
    {
      return path;
    }
    if (writeable == null)
    {
      throw new IllegalArgumentException("writeable is not specified, but " + path.toAbsolutePath() + " is not writeable");
    }
    // A missing source path is not copied; the alternative location is returned as is.
    if (Files.exists(path))
    {
      copyDirectory(path, writeable);
    }
    return writeable;
  }

  private void copyDirectory(Path source, Path target)
  {
    try (var stream = Files.walk(source))
    {
      stream.forEach(fileToCopy ->
              {
                // Example: source /conf and file /conf/a/b.txt give a/b.txt, copied to
                // target/a/b.txt; directories are skipped because copyFile creates parents on
                // demand.
                Path destination = source.relativize(fileToCopy);
                Path fileToMove = target.resolve(destination);
                if (!Files.isDirectory(fileToCopy))
                {
                  copyFile(fileToCopy, fileToMove);
                }
              });
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private void copyFile(Path source, Path target)
  {
    try
    {
      // An existing target is kept unchanged, so earlier writes in the alternative location are
      // never overwritten.
      if (Files.exists(target))
        return;

      var dir = target.getParent();
      if (!Files.exists(dir))
        Files.createDirectories(dir);

      Files.createFile(target);

      try(var in = Files.newInputStream(source);
              var out = Files.newOutputStream(target))
      {
        in.transferTo(out);
      }
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }
}
