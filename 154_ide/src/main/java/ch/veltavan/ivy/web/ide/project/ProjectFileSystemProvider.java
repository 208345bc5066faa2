/*
 * Gives a resource FileSystem over a process model version's project directory. A plain folder is
 * served directly, while an IAR path is opened as a zip file system. Call fs() first and close()
 * when done, so that the zip opened for an IAR is released.
 */
package ch.veltavan.ivy.web.ide.project;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * This class is intended to provide a {@link FileSystem} for a give project.
 * It provides support handling IARs in a transparent way
 *
 */
public class ProjectFileSystemProvider implements AutoCloseable
{

  private final IProcessModelVersion pmv;
  private ZipFs zipFs;

  private ProjectFileSystemProvider(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
  }

  public static ProjectFileSystemProvider of(IProcessModelVersion pmv)
  {
    return new ProjectFileSystemProvider(pmv);
  }

  public FileSystem fs() throws IOException
  {
    var projectPath = Paths.get(pmv.getProjectDirectory());
    if (!ProjectService.isIar(projectPath))
    {
      return NioFileSystemProvider.create(projectPath);
    }
    // Kept in a field so close() can release it; plain folders open nothing that needs closing.
    zipFs = ZipFs.open(projectPath);
    return NioFileSystemProvider.createZipBased(zipFs.fileSystem());
  }

  @Override
  public void close() throws IOException
  {
    // Null when fs() was never called or the project is a plain folder, so close() then does
    // nothing.
    if (zipFs != null)
    {
      zipFs.close();
    }
  }

}
