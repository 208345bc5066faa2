package ch.veltavan.ivy.project.internal.imprt.dir;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.project.internal.imprt.IvyProjectImportSource;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports a project directory by moving its content into the workspace project. The source
 * directory is deleted once its content is in the project.
 */
public class MoveProjectDirectory extends IvyProjectImportSource
{
  public MoveProjectDirectory(Path source)
  {
    super(source, IvyProjectImportSource.LONG_OPERATION, false);
  }

  @Override
  protected void importTo(IProject project, IProgressMonitor monitor) throws CoreException
  {
    try
    {
      // The project directory exists already (it holds the .project file), so the content is
      // copied and the source removed afterwards.
      FileUtils.copyDirectory(source.toFile(), Path.of(project.getLocationURI()).toFile());
      FileUtils.deleteDirectory(source.toFile());
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
  }
}
