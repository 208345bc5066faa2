/*
 * Implements SourceWriter over a FileSystem, resolving every project-relative path from the file
 * system's root. write compares the stored text with the new content and writes only when they
 * differ, recording the written file's path.
 */
package ch.veltavan.ivy.resource;

import ch.veltavan.util.io.generate.SourceWriter;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes source files using the utility FileSystem.
 */
public class FileSystemSourceWriter implements SourceWriter
{
  private final FileSystem fs;
  private final List<Path> writtenPaths = new ArrayList<>();

  public FileSystemSourceWriter(FileSystem fs)
  {
    this.fs = fs;
  }

  @Override
  public void write(String projectRelativePath, String content)
  {
    FileResource file = fs.root().file(projectRelativePath);
    // Unchanged files are left untouched; writing new content to the same path twice records it
    // twice.
    if (!file.read().string().equals(content))
    {
      file.write().string(content);
      writtenPaths.add(Path.of(file.uri()));
    }
  }

  @Override
  public boolean exists(String projectRelativePath)
  {
    return fs.root().file(projectRelativePath).exists();
  }

  @Override
  public void delete(String projectRelativePath)
  {
    fs.root().file(projectRelativePath).delete();
  }

  public List<Path> writtenPaths()
  {
    // The live list is returned, so callers also see later writes.
    return writtenPaths;
  }
}
