package ch.veltavan.ivy.project.internal.imprt.dir;

import ch.veltavan.ivy.project.internal.imprt.IvyProjectImportSource;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports a project directory where it is: the workspace project refers to the directory, nothing
 * is copied.
 */
public class LinkProjectDirectory extends IvyProjectImportSource
{
  public LinkProjectDirectory(Path source)
  {
    super(source, IvyProjectImportSource.SHORT_OPERATION, false);
  }

  @Override
  protected IProjectDescription readProjectDescription() throws CoreException
  {
    IProjectDescription description = super.readProjectDescription();
    description.setLocationURI(source.toAbsolutePath().toUri());
    return description;
  }

  @Override
  protected void importTo(IProject project, IProgressMonitor monitor) throws CoreException
  {
    // nothing to import: the project lives in the source directory
  }
}
