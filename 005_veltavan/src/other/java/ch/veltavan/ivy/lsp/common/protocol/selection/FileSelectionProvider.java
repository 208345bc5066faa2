/*
 * Resolves the project for a file context by app and project name first. When those names do not
 * resolve, it searches for the deployed project whose root folder contains the absolute file path.
 * Roots inside zip files are mapped to the path part of their URI so they compare against plain
 * paths.
 */
package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;

import java.net.URI;
import java.nio.file.Path;

public interface FileSelectionProvider<C extends FileContextProvider> extends ProjectSelectionProvider<C>
{
  @Override
  C context();

  @Override
  default Project findProject(C context)
  {
    var project = ProjectSelectionProvider.super.findProject(context);
    if (project != null)
    {
      return project;
    }
    return findProjectFromPath(context);
  }
  
  private Project findProjectFromPath(C context)
  {
    Path path = Path.of(context.file());
    if (!path.isAbsolute())
    {
      // Only absolute paths can be compared with project locations, so a relative one fails at
      // once.
      throw new IllegalArgumentException("Given file path must be absolute but is '"+context.file()+"'");
    }
    // Scans every project of every app; if roots are nested, any matching project may be returned,
    // and no match throws.
    return ApplicationRepository.of(ISecurityContext.current()).all()
            .flatMap(app -> app.projects().all())
            .filter(project -> isPathOf(project.model(), path))
            .findAny()
            .orElseThrow(() -> new IllegalArgumentException("Cannot find project with given file path '"+context.file()+"'"));
  }

  static boolean isPathOf(ProjectModel project, Path filePath)
  {
    try
    {
      Path projectPath = getProjectPath(project);
      if (projectPath == null)
      {
        return false;
      }
      // startsWith compares whole name elements, so /a/proj matches /a/proj/x but not /a/project.
      return filePath.startsWith(projectPath);
    }
    catch (Exception ex)
    {
      // no project for this path
      return false;
    }
  }
  
  static Path getProjectPath(ProjectModel project)
  {
    RootFolder root = project.fs().root();
    if (root.exists())
    {
      return getLocation(Path.of(root.uri()));
    }
    return null;
  }    
  
  private static Path getLocation(Path nioPath)
  {
    if (ZipFs.isZipPath(nioPath))
    {
      // For a zip path the URI's scheme-specific part is itself a URI, whose path part becomes the
      // location.
      URI fileUri = URI.create(nioPath.toUri().getRawSchemeSpecificPart());
      String pathInZip = fileUri.getPath();
      return Path.of(pathInZip);
    }
    return nioPath.toAbsolutePath();
  }
}
