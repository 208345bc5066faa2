/*
 * Imports an ivy archive by copying the file into the workspace root folder and pointing the
 * project at that copy: prepareImport copies the file, and archive() hands the copy to the
 * inherited description step, which reads .project from the source.
 */
package ch.veltavan.ivy.project.internal.imprt.iar;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.project.internal.imprt.IvyProjectImportSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports an ivy archive by copying it into the workspace directory; the workspace project refers
 * to the copy.
 */
public class CopyIvyArchiveFile extends LinkIvyArchiveFile
{
  private final Path target;

  public CopyIvyArchiveFile(Path source)
  {
    super(source, IvyProjectImportSource.LONG_OPERATION);
    // The copy keeps the source file name, so /a/b/demo.iar becomes demo.iar in the workspace
    // root, and two sources with the same name share one target.
    this.target = workspaceDirectory().resolve(source.getFileName().toString());
  }

  static Path workspaceDirectory()
  {
    return Path.of(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
  }

  @Override
  protected Path archive()
  {
    return target;
  }

  @Override
  protected void prepareImport(IProgressMonitor monitor) throws CoreException
  {
    try
    {
      transfer(source, target);
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
  }

  protected void transfer(Path from, Path to) throws IOException
  {
    // REPLACE_EXISTING lets a later import of the same name overwrite an earlier copy instead of
    // failing.
    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
