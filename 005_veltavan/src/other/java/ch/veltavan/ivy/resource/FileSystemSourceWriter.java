package ch.veltavan.ivy.resource;

import ch.veltavan.ivy.project.model.ProjectFileSystem;
import ch.veltavan.util.io.generate.SourceWriter;
import ch.veltavan.util.io.resource.FileResource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link SourceWriter} implementation which writes the source text to a file in the {@link ProjectFileSystem}.
 * Written file paths are remembered for informational purpose.
 */
public class FileSystemSourceWriter implements SourceWriter {

  private final ProjectFileSystem fs;
  private final List<Path> writtenPaths = new ArrayList<>();

  public FileSystemSourceWriter(ProjectFileSystem fs) {
    this.fs = fs;
  }

  @Override
  public void write(String projectRelativePath, String content) {
    FileResource file = fs.root().file(projectRelativePath);
    // Content is written only when it differs, so unchanged files keep their timestamp and are not
    // added to writtenPaths.
    if (!file.read().string().equals(content)) {
      file.write().string(content);
      writtenPaths.add(Path.of(file.uri()));
    }
  }

  @Override
  public boolean exists(String projectRelativePath) {
    return fs.root().file(projectRelativePath).exists();
  }

  @Override
  public void delete(String projectRelativePath) {
    fs.root().file(projectRelativePath).delete();
  }

  /**
   * Returns the live list, not a copy, so it keeps growing with later writes.
   */
  public List<Path> writtenPaths() {
    return writtenPaths;
  }

}
