/*
 * Imports a project from a zip file by reading its description out of the archive and then
 * unpacking the whole archive into the workspace. The description is looked up first under the
 * nested project root folder, and otherwise under the folder named by the project name or at the
 * archive root. When a project name is given, the archive is unpacked into the parent of the
 * project location, so a folder of that name inside the archive lands at the project location.
 */
package ch.veltavan.ivy.project.internal.imprt;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExtractZipFile extends IvyProjectImportSource
{
  private final Optional<String> projectName;

  protected ExtractZipFile(Path source, Optional<String> projectName)
  {
    // Zip extraction reports LONG_OPERATION progress units and may import over an existing project
    // of the same name.
    super(source, IvyProjectImportSource.LONG_OPERATION, true);
    this.projectName = projectName;
  }

  @Override
  protected IProjectDescription readProjectDescription() throws CoreException
  {
    try
    {
      // The description is parsed while the zip file system is open, and both the stream and the
      // file system are closed afterwards.
      try (FileSystem fs = NioFileSystemProvider.createZipBased(source))
      {
        FileResource path = fs.root().folder(IvyArchiveConstants.NESTED_PROJECT_ROOT_DIR)
                .file(".project");
        if (!path.exists())
        {
          // Fallback: with the name "demo" this reads demo/.project, and without a name it reads
          // .project at the archive root.
          path = (projectName.isPresent() ? fs.root().folder(projectName.get()) : fs.root()).file(".project");
        }
        try (InputStream is = path.read().inputStream())
        {
          return readProjectDescription(is);
        }
      }
    }
    catch (IOException ex)
    {
      // I/O failures are wrapped so that callers only deal with CoreException.
      throw EclipseUtil.createCoreException(ex);
    }    
  }
  
  @Override
  protected void importTo(IProject project, IProgressMonitor monitor) throws CoreException
  {
    try
    {
      Path target = Path.of(project.getLocationURI());
      if (projectName.isPresent())
      {
        // For example, a project located at /ws/demo is unpacked into /ws, so the archive entries
        // demo/... fill the project folder.
        target = target.getParent();
      }
      IvyArchiveUtils.unpack(source, target);
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }    
  }
}
