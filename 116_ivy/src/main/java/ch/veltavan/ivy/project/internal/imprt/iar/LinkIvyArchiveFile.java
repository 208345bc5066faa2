package ch.veltavan.ivy.project.internal.imprt.iar;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.persistence.ivyarchive.internal.IvyArchiveInternalUtils;
import ch.veltavan.ivy.project.internal.imprt.IvyProjectImportSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports an ivy archive where it is: the workspace project is the (read-only) content of the
 * archive, nothing is copied.
 */
public class LinkIvyArchiveFile extends IvyProjectImportSource
{
  public LinkIvyArchiveFile(Path source)
  {
    this(source, IvyProjectImportSource.SHORT_OPERATION);
  }

  LinkIvyArchiveFile(Path source, int importCost)
  {
    super(source, importCost, false);
  }

  /**
   * @return the archive the workspace project refers to
   */
  protected Path archive()
  {
    return source;
  }

  @Override
  protected IProjectDescription readProjectDescription() throws CoreException
  {
    try
    {
      IProjectDescription description = readProjectDescription(
              new ByteArrayInputStream(ImportCandidate.readProjectDescription(source)));
      description.setLocationURI(IvyArchiveInternalUtils.getIvyArchiveRootUri(archive().toAbsolutePath()));
      return description;
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
  }

  @Override
  protected void importTo(IProject project, IProgressMonitor monitor) throws CoreException
  {
    // nothing to import: the project is the content of the archive
  }
}
