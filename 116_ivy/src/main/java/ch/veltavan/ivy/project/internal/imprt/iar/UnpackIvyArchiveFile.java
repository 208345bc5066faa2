package ch.veltavan.ivy.project.internal.imprt.iar;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.project.internal.imprt.IvyProjectImportSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports an ivy archive by unpacking the project it holds into the workspace project, so that the
 * project can be changed (and converted, if it is of an older project version).
 */
public class UnpackIvyArchiveFile extends IvyProjectImportSource
{
  public UnpackIvyArchiveFile(Path source)
  {
    super(source, IvyProjectImportSource.LONG_OPERATION, false);
  }

  @Override
  protected IProjectDescription readProjectDescription() throws CoreException
  {
    try
    {
      return readProjectDescription(new ByteArrayInputStream(ImportCandidate.readProjectDescription(source)));
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
  }

  @Override
  protected void importTo(IProject project, IProgressMonitor monitor) throws CoreException
  {
    try
    {
      ImportCandidate.unpack(source, Path.of(project.getLocationURI()));
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
  }
}
