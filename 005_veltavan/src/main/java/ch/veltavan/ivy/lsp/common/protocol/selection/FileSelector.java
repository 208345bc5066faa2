package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.Resource;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Finds a project {@link Resource} from a target
 */
public class FileSelector
{
  /**
   * Find a resource assuming its relative to the given project found at
   * the project absolute instructed file path.
   *
   * @param project the resolved project of the instructed file
   * @param file an absolute file name or a file name relative to the
   * project root dir
   * @return the found resource or NULL if the file for the resource was
   * not found.
   */
  public static Resource find(ProjectModel project, String file)
  {
    Path path = Path.of(file);
    Path relativize = null;
    // Only existing files are relativized against the project root; other paths are taken as
    // already project-relative.
    if (Files.exists(path)) {
      try
      {
        relativize = Path.of(project.fs().root().uri()).relativize(path);
      }
      catch (IllegalArgumentException ex)
      {
        // not the same FileSystemProvider -- may happen on zip files
        relativize = path;
      }
    }

    // Fallback to path
    if (relativize == null)
    {
      relativize = path;
    }

    // Returns null rather than an empty Optional when nothing is found.
    return project.fs().root().findResource(FilePath.of(relativize))
      .orElse(null);
  }
}
