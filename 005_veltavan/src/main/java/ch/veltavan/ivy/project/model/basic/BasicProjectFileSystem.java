/*
 * Opens a project folder or an .iar archive as a resource file system. For an archive, root()
 * serves a ZIP-based view opened with META-INF/ivy/, while archiveRoot() lazily opens a second ZIP
 * view of the whole file; close releases both.
 */
package ch.veltavan.ivy.project.model.basic;

import ch.veltavan.ivy.project.model.ProjectFileSystem;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Path;

public class BasicProjectFileSystem implements ProjectFileSystem
{  
  private final Path rootPath;
  private final FileSystem fs;
  private final boolean isIar;
  /** lazy init since we might not always need this */
  private FileSystem archiveFs;

  BasicProjectFileSystem(Path rootPath)
  {
    this.rootPath = rootPath;
    // Only the path suffix decides; the file's content is not checked.
    this.isIar = rootPath.toString().endsWith(".iar");    
    // Must run after isIar is set, because createProjectFs reads that field.
    this.fs = createProjectFs(rootPath);
  }
  
  public static BasicProjectBuilder create()
  {
    return new BasicProjectBuilder();
  }
  
  public static BasicProjectFileSystem of(Path projectRootPath)
  {
    return new BasicProjectFileSystem(projectRootPath);
  }

  @Override
  public RootFolder root()
  {
    return fs.root();
  }
  
  @Override
  public synchronized FolderResource archiveRoot()
  {
    if (!isIar)
    {
      return root();
    }
    else if (archiveFs == null)
    {
      // Created on the first call only; synchronized keeps two threads from opening it twice.
      archiveFs = NioFileSystemProvider.createZipBased(rootPath);
    }
    return archiveFs.root();
  }

  @Override
  public boolean isIar()
  {
    return isIar;
  }
  
  @Override
  public void close()
  {
    fs.close();
    if (archiveFs != null)
    {
      archiveFs.close();
      // Reset so that a later archiveRoot call opens a fresh ZIP view.
      archiveFs = null;
    }
  }

  @Override
  public Path rootPath()
  {
    return rootPath;
  }

  private FileSystem createProjectFs(Path path)
  {
    return isIar
            ? NioFileSystemProvider.createZipBased(path, "META-INF/ivy/")
            : NioFileSystemProvider.create(path);
  }
}
