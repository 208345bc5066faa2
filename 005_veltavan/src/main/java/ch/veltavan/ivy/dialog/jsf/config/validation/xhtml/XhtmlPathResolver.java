/*
 * Finds the file an xhtml path points to. A path starting with "/" is looked up in the project's
 * webContent folder. Any other path is looked up in the folder that holds the referencing file,
 * which is located through its path relative to the project root. resolve() returns empty if that
 * file cannot be found.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.RootFolder;

import java.util.Optional;

/**
 * Resolves an xhtml path either against the webContent folder of the project
 * (absolute paths) or against the folder of the referencing file.
 */
public class XhtmlPathResolver
{
  private final String path;
  private final String filePath;
  private final ProjectModel project;

  public XhtmlPathResolver(String path, ProjectModel project, String filePath)
  {
    this.path = path;
    this.filePath = filePath;
    this.project = project;
  }

  public Optional<FileResource> resolve()
  {
    Optional<FolderResource> baseFolder = getBase();
    if (baseFolder.isEmpty())
    {
      return Optional.empty();
    }

    return baseFolder.get().findFile(path);
  }

  private Optional<FolderResource> getBase()
  {
    RootFolder projectRoot = this.project.fs().root();
    if (path.startsWith("/"))
    {
      // Absolute paths keep their leading "/" when passed to findFile on webContent.
      return Optional.of(projectRoot.folder("webContent"));
    }
    // If the referencing file is not in the project tree, there is no base folder and resolve()
    // returns empty.
    var file = projectRoot.findFile(getPathRelativeToProjectRoot());
    if (file.isPresent())
    {
      return Optional.of(file.get().parent());
    }

    return Optional.empty();
  }

  private String getPathRelativeToProjectRoot()
  {
    var rootPath = this.project.fs().root().uri().getPath();
    // For root path /ws/p and file path /ws/p/dialog/a.xhtml this yields "/" + "/dialog/a.xhtml".
    // Replace removes every occurrence of the root path, not only the leading one.
    return "/" + filePath.replace(rootPath, "");
  }
}
