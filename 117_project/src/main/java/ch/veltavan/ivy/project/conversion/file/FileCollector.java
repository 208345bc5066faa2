package ch.veltavan.ivy.project.conversion.file;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.RootFolder;

import java.util.List;

public class FileCollector
{
  private final RootFolder root;
  private final String fileExtension;

  public FileCollector(RootFolder root, String fileExtension)
  {
    this.root = root;
    this.fileExtension = fileExtension;
  }

  public List<FileResource> collect()
  {
    return root.allFiles()
      .filter(f -> !f.readonly())
      .filter(f -> f.name().endsWith(fileExtension))
      .filter(f -> !isDerived(f))
      .toList();
  }

  private boolean isDerived(FileResource f)
  {
    String[] segments = f.path().segments();
    // A path with no segments cannot lie in a derived folder.
    if (segments.length == 0) {
      return false;
    }
    // Only the first segment is checked, so a derived folder name nested deeper does not exclude
    // the file.
    return IvyConstants.ProjectDir.DERIVED.contains(segments[0]);
  }
}
