/*
 * Copies the content of a project directory into the folder of an already created workspace
 * project and leaves the source in place; an IO failure is rethrown as a CoreException.
 */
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
 * Imports a project directory by copying its content into the workspace project. The source stays
 * untouched.
 */
public class CopyProjectDirectory extends IvyProjectImportSource
{
  public CopyProjectDirectory(Path source)
  {
    super(source, IvyProjectImportSource.LONG_OPERATION, false);
  }

  @Override
  protected void importTo(IProject project, IProgressMonitor monitor) throws CoreException
  {
    try
    {
      // The project location URI must be a file URI for Path.of to accept it; copyDirectory merges
      // into the existing project folder, and files of the same name are overwritten by the
      // source.
      FileUtils.copyDirectory(source.toFile(), Path.of(project.getLocationURI()).toFile());
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
  }
}
