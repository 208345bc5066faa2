/*
 * Finds the workspace file behind a decorator URI by treating the URI path as a path inside a
 * project. The lookup tries the Eclipse project of the given project's process model version
 * first, then those of its required versions. It returns the first file that exists, or null when
 * no project has it.
 */
package ch.veltavan.ivy.designer.decorator;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.model.Project;

import java.net.URI;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ImageFileResolver {

  public static IFile resolveImage(Project project, URI uri) {
    IProject eclipse = EclipseProjectMapper.from(project);
    return resolveImageFile(eclipse, new Path(uri.getPath()));
  }

  private static IFile resolveImageFile(IProject project, IPath projectRelativePath) {
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(project);
    return Stream.concat(
              Stream.of(pmv),
              pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).stream())
            .map(p -> IProcessModelVersionInternal.of(p).getEclipseProject())
            .map(p -> getFile(p, projectRelativePath))
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
  }

  /**
   * Returns null instead of a handle for a missing file, so the stream filter skips on to the next
   * project.
   */
  private static IFile getFile(IProject project, IPath projectRelativePath) {
    var f = project.getFile(projectRelativePath);
    if (f.exists()) {
      return f;
    }
    return null;
  }
}
